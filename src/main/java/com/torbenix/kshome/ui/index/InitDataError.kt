/*
 * Handles a failed home-list load by stopping the refresh animation, closing the loading dialog
 * and logging the error.
 */
package com.torbenix.kshome.ui.index

import android.util.Log
import com.torbenix.kshome.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import pers.dpal.common.dialog.CommonLoadingDialog

internal suspend fun IndexFragment.onInitDataError() {
    // view!! throws if the fragment has no view when the error arrives.
    val swipeRefreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
    swipeRefreshLayout.finishRefresh()
    CommonLoadingDialog.dismiss()
    Log.d("TAG--", "家庭列表获取异常")
}
