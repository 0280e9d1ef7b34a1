package pers.dpal.common.base.rv.itemdecoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import pers.dpal.common.util.DensityUtil

/**
 * A gap of [space] dp between the items of a vertical list (none after the last).
 */
class SpaceItemDecoration(space: Float) : RecyclerView.ItemDecoration() {

    private val spacePx = DensityUtil.dp2px(space)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.bottom = if (position == (parent.adapter?.itemCount ?: 0) - 1) 0 else spacePx
    }
}
