package pers.dpal.common.base.manager

import android.app.Activity

/**
 * Keeps the open activities, so that all of them can be finished at once (logout, forced exit).
 */
class ActivityManager private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every activity that is still open.
     */
    fun exit() {
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val manager by lazy { ActivityManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
