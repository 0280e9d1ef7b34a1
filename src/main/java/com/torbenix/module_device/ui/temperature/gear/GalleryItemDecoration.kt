package com.torbenix.module_device.ui.temperature.gear

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal gallery spacing: [space] px between items, [firstPadding] before the first item and
 * [lastPadding] after the last, so the end items can scroll to the centre.
 */
class GalleryItemDecoration(private val space: Int, private val firstPadding: Int, private val lastPadding: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) firstPadding else space / 2
        outRect.right = if (position == count - 1) lastPadding else space / 2
    }
}
