/*
 * Shared click listener that calls MainActivity.setCurrentFragment, but only when
 * IdsUtils.isFastClick returns true.
 */
package com.torbenix.kshome.ui.commonlyused

import android.view.View
import com.torbenix.kshome.ui.main.MainActivity
import pers.dpal.common.util.IdsUtils

internal object CurrentFragmentClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!IdsUtils.isFastClick()) return
        MainActivity.setCurrentFragment()
    }
}
