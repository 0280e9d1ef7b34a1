/*
 * On an unread-count flow failure, logs a fixed debug message and dismisses the loading dialog,
 * ignoring the throwable's details.
 */
package com.torbenix.kshome.ui.index

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.net.BaseResponse

internal suspend fun FlowCollector<BaseResponse<String>>.unreadMsgCountError(e: Throwable) {
    Log.d("TAG--", "获取未读消息数量异常")
    CommonLoadingDialog.dismiss()
}
