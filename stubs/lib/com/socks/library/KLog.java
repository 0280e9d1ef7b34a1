// Stand-in for KLog (com.socks.library, not served by the Maven registry reachable here): the two members the speech
// bridge calls, logging through android.util.Log.
package com.socks.library;

import android.util.Log;

public final class KLog {
    private static boolean enabled = true;
    private static String tag = "KLog";

    public static void init(boolean isShowLog, String defaultTag) {
        enabled = isShowLog;
        if (defaultTag != null) tag = defaultTag;
    }

    public static void i(Object msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }
}
