/*
 * Supplies the divider spec for each item of a single-column list through
 * Y_DividerItemDecoration's getDivider. Every item gets a bottom line of the given size. A top
 * line appears only on the first item, and only when showTop is true. Left and right lines appear
 * only when the four-argument constructor was used.
 */
package pers.dpal.common.base.rv.itemdecoration

import android.content.Context

import androidx.annotation.ColorInt

import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class LinearItemDecoration : Y_DividerItemDecoration {

    //是否需要头部
    var showTop = false
        /**
         * The setter is renamed for JVM callers so that it does not clash with the explicit
         * setShowTop method that follows.
         */
        @JvmName("showTop") set
    fun setShowTop(show: Boolean) { showTop = show }

    //分割线的大小
    var size = 0f

    @ColorInt
    var color = 0

    /**
     * Only the four-argument constructor turns this on. While it is false, the left and right
     * lines are disabled regardless of leftRightSize.
     */
    var showLeftRight = false
    var leftRightSize = 0f

    private constructor(context: Context) : super(context)
    constructor(context: Context, size: Float, color: Int) : this(context) {
        this.size = size
        this.color = color
    }

    constructor(context: Context, size: Float, color: Int, leftRightSize: Float) : this(context) {
        this.size = size
        this.color = color
        showLeftRight = true
        this.leftRightSize = leftRightSize
    }

    /**
     * Top and bottom both use size. With showTop set, item 0 therefore has one size-thick line
     * above it, and every item has one below. The left and right lines use the full leftRightSize,
     * not half of it as the grid decoration does.
     */
    override fun getDivider(itemPosition: Int): Y_Divider {
        //只有第一个才可能显示顶部分割线
        return Y_DividerBuilder()
            .setTopSideLine(
                if (itemPosition == 0) {
                    showTop
                } else {
                    false
                }, color, size, 0f, 0f
            )
            .setLeftSideLine(showLeftRight, color, leftRightSize, 0f, 0f)
            .setRightSideLine(showLeftRight, color, leftRightSize, 0f, 0f)
            .setBottomSideLine(
                true, color, size, 0f,
                0f
            )
            .create()
    }

}
