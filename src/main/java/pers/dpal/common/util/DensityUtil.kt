package pers.dpal.common.util

import pers.dpal.common.app.AppHelper

/**
 * dp to pixel conversion at the screen density of the application context.
 */
class DensityUtil {
    companion object {
        fun dp2px(dp: Float): Int = (dp2pxF(dp) + 0.5f).toInt()

        fun dp2pxF(dp: Float): Float = dp * AppHelper.getContext().resources.displayMetrics.density
    }
}
