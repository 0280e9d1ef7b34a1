// Stand-in for DslTabLayout (com.angcyo.tablayout, JitPack angcyo:DslTabLayout), not served by the registry here.
package com.angcyo.tablayout.delegate2

import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout

/** Keeps the pager's page and the tab layout's selected tab in step, both ways. */
class ViewPager2Delegate(val viewPager: ViewPager2, val dslTabLayout: DslTabLayout?) {
    init {
        dslTabLayout?.onSelectIndexChange = { if (viewPager.currentItem != it) viewPager.setCurrentItem(it, false) }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                dslTabLayout?.setCurrentItem(position)
            }
        })
    }
}
