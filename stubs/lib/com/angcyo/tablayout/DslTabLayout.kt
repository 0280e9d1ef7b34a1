// Stand-in for DslTabLayout (com.angcyo.tablayout, JitPack angcyo:DslTabLayout), not served by the registry here.
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** A row of tab views: a tap selects one; the selected tab's text is highlighted. */
class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var currentItemIndex = -1
        private set
    /** Called with the newly selected index. */
    var onSelectIndexChange: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { setCurrentItem(indexOfChild(child)) }
        if (currentItemIndex < 0) setCurrentItem(0) else paint()
    }

    fun setCurrentItem(index: Int) {
        if (index == currentItemIndex || index !in 0 until childCount) return
        currentItemIndex = index
        paint()
        onSelectIndexChange?.invoke(index)
    }

    private fun paint() {
        for (i in 0 until childCount) {
            (getChildAt(i) as? TextView)?.setTextColor(if (i == currentItemIndex) Color.parseColor("#FF2F7CF6") else Color.parseColor("#FF333333"))
            getChildAt(i).isSelected = i == currentItemIndex
        }
    }
}
