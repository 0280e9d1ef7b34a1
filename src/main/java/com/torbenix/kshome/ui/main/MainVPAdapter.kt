/*
 * Serves a fixed, caller-supplied list of fragments to a ViewPager2, with one page for each list
 * element, looked up by position.
 */
package com.torbenix.kshome.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainVPAdapter(fragmentActivity: FragmentActivity, val fragments : List<Fragment>) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * Returns the stored instance rather than building a new fragment.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
