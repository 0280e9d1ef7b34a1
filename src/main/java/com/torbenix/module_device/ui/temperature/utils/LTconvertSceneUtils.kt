package com.torbenix.module_device.ui.temperature.utils

import android.content.Context

/**
 * State texts of the two-colour-temperature lamp, in the form the group screen uses, and a dp helper.
 */
object LTconvertSceneUtils {

    /** "亮度80% 色温40%" while on ("01"), else "已关闭". */
    @JvmStatic
    fun setLTdelayedTwo(brightness: Int, colorTemperature: Int, switchState: String?): String =
        if (switchState == "01") "亮度$brightness% 色温$colorTemperature%" else "已关闭"

    /** "亮度80%" while on ("01"), else "已关闭". */
    @JvmStatic
    fun setLTdelayedOne(brightness: Int, switchState: String?): String =
        if (switchState == "01") "亮度$brightness%" else "已关闭"

    @JvmStatic
    fun dip2px(context: Context?, dpValue: Int): Int =
        (dpValue * (context?.resources?.displayMetrics?.density ?: 1f) + 0.5f).toInt()
}
