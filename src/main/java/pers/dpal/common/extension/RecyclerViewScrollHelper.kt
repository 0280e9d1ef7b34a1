/*
 * Smooth-scrolls to a position with a chosen snap mode: -1 picks TopSmoothScroller, 1 picks
 * BottomSmoothScroller, and any other value picks a plain LinearSmoothScroller. When the layout
 * manager is not a LinearLayoutManager, the call does nothing.
 */
package pers.dpal.common.extension

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 滚动到指定位置
 * @param position 目的位置
 * @param snapMode 吸附方式， -1:向下吸附(目标项在视图顶部)，0:默认(进入视图即可)，1:向上吸附(目标项在视图底部)
 */
fun RecyclerView.smoothScrollToPosition(snapMode: Int, position: Int) {
    val lm = layoutManager
    if (lm is LinearLayoutManager) {
        val smoothScroller = when (snapMode) {
            -1 -> TopSmoothScroller(context)
            1 -> BottomSmoothScroller(context)
            else -> LinearSmoothScroller(context)
        }
        smoothScroller.targetPosition = position
        lm.startSmoothScroll(smoothScroller)
    }
}
