/*
 * ViewPager2 adapter that returns pre-built fragments by position. It is tied to an activity's or
 * a fragment's lifecycle, depending on the constructor used.
 */
package pers.dpal.common.base.vp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 adapter over a fixed list of fragments, one page each.
 */
class SimpleVPAdapter : FragmentStateAdapter {

    private val fragments: List<Fragment>

    constructor(activity: FragmentActivity, fragments: List<Fragment>) : super(activity) {
        this.fragments = fragments
    }

    constructor(fragment: Fragment, fragments: List<Fragment>) : super(fragment) {
        this.fragments = fragments
    }

    override fun getItemCount() = fragments.size

    /**
     * Returns the stored instance itself, so each page position is the list index.
     */
    override fun createFragment(position: Int) = fragments[position]
}
