// Stand-in for the JShare SDK (cn.jiguang.share; not served by the registry here): the called members only.
// Authorising through WeChat or QQ needs their client apps on the device; none is installed here, so getUserInfo
// reports that to the listener's onError, as the SDK does when the client app is missing.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class JShareInterface {

    public static final int ERROR_CLIENT_NOT_INSTALLED = 40009;

    private static Context context;
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void getUserInfo(String platformName, AuthListener listener) {
        Platform platform = new Platform(platformName);
        if (context == null) {
            listener.onError(platform, Platform.ACTION_USER_INFO, ERROR_CLIENT_NOT_INSTALLED,
                    new IllegalStateException("JShare is not initialised"));
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(platform.getClientPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (debug) android.util.Log.d("JShare", platformName + " client not installed");
            listener.onError(platform, Platform.ACTION_USER_INFO, ERROR_CLIENT_NOT_INSTALLED, e);
            return;
        }
        listener.onCancel(platform, Platform.ACTION_USER_INFO);
    }
}
