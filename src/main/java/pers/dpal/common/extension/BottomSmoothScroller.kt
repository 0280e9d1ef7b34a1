package pers.dpal.common.extension

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroller that stops with the target item at the bottom (end) of the list.
 */
class BottomSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference() = SNAP_TO_END
    override fun getHorizontalSnapPreference() = SNAP_TO_END
}
