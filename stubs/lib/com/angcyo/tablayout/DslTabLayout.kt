// Stand-in for DslTabLayout (com.angcyo.tablayout, JitPack angcyo:DslTabLayout), not served by the registry here.
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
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

    class TabLayoutConfig {
        var tabSelectColor: Int = Color.parseColor("#FF2F7CF6")
        var tabDeselectColor: Int = Color.parseColor("#FF333333")
    }

    class DslTabIndicator {
        private var indicatorDrawable: Drawable? = null
        fun setIndicatorDrawable(drawable: Drawable?) {
            indicatorDrawable = drawable
        }
    }

    var tabLayoutConfig: TabLayoutConfig? = TabLayoutConfig()
    val tabIndicator = DslTabIndicator()
    private var itemAutoEquWidth = false

    init {
        orientation = HORIZONTAL
    }

    /** Tabs added afterwards share the width equally. */
    fun setItemAutoEquWidth(equal: Boolean) {
        itemAutoEquWidth = equal
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (itemAutoEquWidth) child.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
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
            (getChildAt(i) as? TextView)?.setTextColor(tabLayoutConfig.let { c -> if (i == currentItemIndex) c?.tabSelectColor ?: Color.parseColor("#FF2F7CF6") else c?.tabDeselectColor ?: Color.parseColor("#FF333333") })
            getChildAt(i).isSelected = i == currentItemIndex
        }
    }
}
