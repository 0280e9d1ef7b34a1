/*
 * Screen and date helpers in a companion object, all reading Resources.getSystem(), so no Context
 * is needed. obtainDisplayHeight starts from the display height and subtracts the status bar and
 * navigation bar heights, which it looks up as "android" dimension resources. isToday compares
 * year, month and day in a fixed GMT+8 zone.
 */
package pers.dpal.common.util

import android.content.res.Resources
import android.text.format.Time

class DisplayUtil {

    companion object {
        /**
         * 屏幕可显示高度
         *
         * @param containStatusBar 包含状态栏的高度
         * @param containNavBar    包含底部虚拟按键的高度
         */
        fun obtainDisplayHeight(containStatusBar: Boolean = false, containNavBar: Boolean = false): Int {
            val resources = Resources.getSystem()
            val height = resources.displayMetrics.heightPixels
            // Example with height 2000, status bar 60 and nav bar 120: (false,false) gives 1820,
            // (true,false) gives 1880, (false,true) gives 1940 and (true,true) gives 2000.
            return if (containNavBar)
                if (containStatusBar) height else height - obtainStatusBarHeight()
            else if (containStatusBar) height - obtainNavBarHeight() else height - obtainStatusBarHeight() - obtainNavBarHeight()
        }

        private fun obtainStatusBarHeight(): Int {
            val res = Resources.getSystem()
            val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
            return res.getDimensionPixelSize(resourceId)
        }

        private fun obtainNavBarHeight(): Int {
            var result = 0
            val res = Resources.getSystem()
            val resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the resource is absent, so the height then stays 0.
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId)
            }
            return result
        }

        /**
         * 判断当前日期是否在今日
         * @param timeMillis 当前日期毫秒数
         * @return 是否是今天
         */
        fun isToday(timeMillis: Long): Boolean {
            // Both timestamps are read in GMT+8 whatever the device zone is, so a day here starts
            // at midnight GMT+8.
            val time = Time("GMT+8")
            time.set(timeMillis)
            val thenYear = time.year
            val thenMonth = time.month
            val thenMonthDay = time.monthDay
            time.set(System.currentTimeMillis())
            return (thenYear == time.year && thenMonth == time.month && thenMonthDay == time.monthDay)
        }
    }

}
