package pers.dpal.common.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Offsets (px) for a vertical list that snaps items to its centre: [space] under every item but
 * the last, [firstTop] above the first and [lastBottom] below the last, so the ends can reach the
 * centre too.
 */
class NewLinearItemDecoration(private val space: Int, private val firstTop: Int, private val lastBottom: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.top = if (position == 0) firstTop else 0
        outRect.bottom = if (position == last) lastBottom else space
    }
}
