// Stand-in for DslTabLayout (com.github.angcyo.DslTablayout, JitPack), not served by the registry here.
package com.angcyo.tablayout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A row of tabs: each child view is one tab; tapping it selects it. */
open class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var currentItemIndex = -1
        private set

    internal var onTabSelected: ((Int) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) getChildAt(i).setOnClickListener { setCurrentItem(i) }
        if (childCount > 0 && currentItemIndex < 0) setCurrentItem(0, notify = false)
    }

    fun setCurrentItem(index: Int, notify: Boolean = true) {
        if (index !in 0 until childCount) return
        currentItemIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        if (notify) onTabSelected?.invoke(index)
    }
}
