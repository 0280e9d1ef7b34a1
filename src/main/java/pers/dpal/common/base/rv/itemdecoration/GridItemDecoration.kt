/*
 * Supplies the divider spec for each item of a grid list through the Y_DividerItemDecoration base,
 * which asks getDivider for every adapter position. The constructors fix the sizes and the color.
 * The column and showTop values are set separately and are read on every getDivider call, so
 * changing them changes which positions count as the first row.
 */
package pers.dpal.common.base.rv.itemdecoration

import android.content.Context

import androidx.annotation.ColorInt

import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class GridItemDecoration : Y_DividerItemDecoration {

    //是否需要头部
    var showTop = false
        /**
         * The setter is renamed for JVM callers so that it does not clash with the explicit
         * setShowTop method below, which has the same JVM signature.
         */
        @JvmName("showTop") set
    fun setShowTop(show: Boolean) { showTop = show }

    /**
     * This is the number of items per row, and getDivider compares positions against it. With the
     * default of 1, only position 0 counts as the first row.
     */
    var column = 1
        @JvmName("column") set
    fun setColumn(column: Int) { this.column = column }

    var verticalSize = 0f

    var horizontalSize = 0f

    @ColorInt
    var color = 0

    private constructor(context: Context) : super(context)
    constructor(
        context: Context,
        verticalSize: Float,
        horizontalSize: Float,
        color: Int
    ) : this(context) {
        this.verticalSize = verticalSize
        this.horizontalSize = horizontalSize
        this.color = color
    }

    constructor(context: Context, size: Float, color: Int) : this(
        context,
        size,
        size,
        color
    )

    /**
     * Left and right each get half of horizontalSize, so two neighbouring cells together leave one
     * full gap; for example, horizontalSize 8f gives 4f on each side and 8f between cells. The
     * bottom line is always verticalSize, and the top line uses the same thickness when it is
     * shown.
     */
    override fun getDivider(itemPosition: Int): Y_Divider {
        //第一行才可能显示顶部分割线
        return Y_DividerBuilder()
            .setTopSideLine(
                if (itemPosition < column) {
                    showTop
                } else {
                    false
                }, color, verticalSize, 0f, 0f
            )
            .setLeftSideLine(true, color, horizontalSize / 2, 0f, 0f)
            .setRightSideLine(true, color, horizontalSize / 2, 0f, 0f)
            .setBottomSideLine(
                true, color, verticalSize, 0f,
                0f
            )
            .create()
    }

}
