package com.torbenix.module_oblatix.util

import android.app.ActivityManager
import android.content.Context

object ServiceUtil {
    /** Whether the service of class [className] is running in this app. */
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }
}
