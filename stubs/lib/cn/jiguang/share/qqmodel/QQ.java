// Stand-in for JShare's QQ platform (see JShareInterface).
package cn.jiguang.share.qqmodel;

public class QQ {
    public static final String Name = "QQ";
}
