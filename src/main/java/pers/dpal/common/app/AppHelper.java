package pers.dpal.common.app;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds the application for code that has no Context of its own, and the foreground state that
 * {@link AppHelperLifecycleCallbacks} keeps. A Java class, so that callers can read both
 * {@code AppHelper.context} and {@code AppHelper.getContext()}.
 */
public class AppHelper {

    public static Application app;
    public static Context context;

    /** True while an activity of the app is resumed and not yet stopped. */
    public static boolean foreground = false;

    /** Activities created and not yet destroyed. */
    public static int activityCount = 0;

    /** Unread message count shown as a badge. */
    public static MutableLiveData<Integer> unreadMsgCount = new MutableLiveData<>();

    /**
     * The signed-in account's gateway session as the group screens read it: {@code topic} is a JSON object whose
     * "exclude" flag sends group unbinding over MQTT, {@code data.model} the gateway model. Null until set.
     */
    public static Users users;

    public static class Users {
        public String topic;
        public Data data;

        public static class Data {
            public String model;
        }
    }

    public static void init(Application application) {
        app = application;
        context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new AppHelperLifecycleCallbacks());
    }

    public static Application getApp() {
        return app;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isForeground() {
        return foreground;
    }
}
