// Stand-in for JShare's Platform (see JShareInterface): a platform by its name.
package cn.jiguang.share.android.api;

public class Platform {
    public static final int ACTION_USER_INFO = 8;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The client app that authorises for this platform. */
    String getClientPackage() {
        return "Wechat".equals(name) ? "com.tencent.mm" : "com.tencent.mobileqq";
    }
}
