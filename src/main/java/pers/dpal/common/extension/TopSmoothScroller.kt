package pers.dpal.common.extension

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroller that stops with the target item at the top (start) of the list.
 */
class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference() = SNAP_TO_START
    override fun getHorizontalSnapPreference() = SNAP_TO_START
}
