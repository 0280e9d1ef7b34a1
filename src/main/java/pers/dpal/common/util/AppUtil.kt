package pers.dpal.common.util

import pers.dpal.common.app.AppHelper

object AppUtil {

    /** The app's versionName, "" when it cannot be read. */
    fun getAppVersion(): String {
        val context = AppHelper.getContext()
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
