// Stand-in for the JPush Android SDK (not served by the registry here): the result of an SDK command.
package cn.jpush.android.api;

public class CmdMessage {
    public int cmd;
    public String msg;
}
