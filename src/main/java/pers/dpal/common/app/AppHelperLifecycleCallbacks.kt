package pers.dpal.common.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 在app 后台检测
 */
class AppHelperLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Counts starts minus stops, so switching between two activities never drops it to zero, and a
     * pause and resume behind a dialog-style activity leave it unchanged; zero or below marks the
     * app as background.
     */
    var resumeCount: Int = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Created minus destroyed activities, independent of visibility.
        AppHelper.activityCount++
    }

    override fun onActivityStarted(activity: Activity) {
        resumeCount++
    }

    override fun onActivityResumed(activity: Activity) {
        AppHelper.foreground = true
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Stopping the last visible activity takes the count to zero and clears foreground.
        resumeCount--
        if (resumeCount <= 0) {
            AppHelper.foreground = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        AppHelper.activityCount--
    }

}
