/*
 * Handles a modify-home response by calling the listener's neweditComplete and toasting the
 * message, whether or not the request succeeded.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils
import kotlinx.coroutines.flow.FlowCollector

internal class ModifyHomeCollector(private val fragment: SharedUserListFragment) :
    FlowCollector<BaseResponse<String>> {
    override suspend fun emit(value: BaseResponse<String>) {
        fragment.listener?.neweditComplete()
        ToastUtils.showToast(value.msg)
    }
}
