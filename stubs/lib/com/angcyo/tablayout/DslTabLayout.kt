// Stand-in for com.github.angcyo:DslTabLayout (JitPack, not served): a horizontal row of tab views; a tap
// selects a tab (selected state and colours) and tells the listeners. Only the members the app calls.
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

open class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    class TabLayoutConfig {
        var tabSelectColor: Int = Color.parseColor("#2D77FB")
        var tabDeselectColor: Int = Color.parseColor("#999999")
    }

    class DslTabIndicator {
        var indicatorDrawable: Drawable? = null
            private set

        fun setIndicatorDrawable(drawable: Drawable?) {
            indicatorDrawable = drawable
        }
    }

    var tabLayoutConfig: TabLayoutConfig? = TabLayoutConfig()
    val tabIndicator = DslTabIndicator()
    var itemAutoEquWidth = false
        private set
    var currentItemIndex = -1
        private set
    internal val selectListeners = arrayListOf<(Int) -> Unit>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setItemAutoEquWidth(equal: Boolean) {
        itemAutoEquWidth = equal
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        val lp = if (itemAutoEquWidth) LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        else LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        super.addView(child, index, lp)
        child.setOnClickListener { setCurrentItem(indexOfChild(it)) }
        updateTabs()
    }

    fun setCurrentItem(index: Int, notify: Boolean = true) {
        if (index < 0 || index >= childCount) return
        val changed = index != currentItemIndex
        currentItemIndex = index
        updateTabs()
        if (changed && notify) selectListeners.forEach { it(index) }
    }

    private fun updateTabs() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.isSelected = i == currentItemIndex
            val config = tabLayoutConfig ?: continue
            (child as? TextView)?.setTextColor(if (child.isSelected) config.tabSelectColor else config.tabDeselectColor)
        }
    }
}
