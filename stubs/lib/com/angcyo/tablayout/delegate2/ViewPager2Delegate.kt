// Stand-in for com.github.angcyo:DslTabLayout's ViewPager2Delegate (not served): keeps a DslTabLayout and a
// ViewPager2 on the same page both ways.
package com.angcyo.tablayout.delegate2

import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout

class ViewPager2Delegate(val viewPager: ViewPager2, val dslTabLayout: DslTabLayout?) {
    init {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                dslTabLayout?.setCurrentItem(position, false)
            }
        })
        dslTabLayout?.selectListeners?.add { viewPager.setCurrentItem(it, false) }
    }
}
