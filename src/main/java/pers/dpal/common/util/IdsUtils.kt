package pers.dpal.common.util

/**
 * Click throttles: each check returns true, and records the time, only when enough time has passed
 * since the last accepted one.
 */
object IdsUtils {

    private const val CLICK_INTERVAL = 500L
    private const val REPORT_INTERVAL = 30_000L

    private var lastClickTime = 0L
    private var lastReportTime = 0L

    /** True when the last accepted tap is at least half a second ago. */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < CLICK_INTERVAL) return false
        lastClickTime = now
        return true
    }

    /** True when the last accepted call is at least 30 seconds ago. */
    fun canClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastReportTime < REPORT_INTERVAL) return false
        lastReportTime = now
        return true
    }
}
