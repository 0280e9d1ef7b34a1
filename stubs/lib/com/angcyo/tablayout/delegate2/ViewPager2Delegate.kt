// Stand-in for DslTabLayout's ViewPager2Delegate (com.github.angcyo.DslTablayout, JitPack), not served by the registry here.
package com.angcyo.tablayout.delegate2

import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout

/** Keeps a [DslTabLayout] and a [ViewPager2] on the same page. */
class ViewPager2Delegate(val viewPager: ViewPager2, val dslTabLayout: DslTabLayout?) {
    init {
        dslTabLayout?.onTabSelected = { viewPager.setCurrentItem(it, false) }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                dslTabLayout?.setCurrentItem(position, notify = false)
            }
        })
    }
}
