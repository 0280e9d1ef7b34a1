// Stand-in for the JPush Android SDK (not served by the registry here): the result of a tag or alias operation.
package cn.jpush.android.api;

public class JPushMessage {
    public int errorCode;
}
