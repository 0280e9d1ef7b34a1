/*
 * Handles a status-change response. On success it clears the selected ids, leaves edit mode, calls
 * editComplete on the listener and dismisses the dialog. On failure it toasts the message and
 * dismisses the dialog, and the selection stays as it was.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

internal class ModifySharedUsersStatusCollector(private val fragment: SharedUserListFragment) :
    FlowCollector<BaseResponse<String>> {
    override suspend fun emit(value: BaseResponse<String>) {
        if(value.success){
            fragment.viewModel.wxsharedList.clear()
            fragment.cancelEditState()
            fragment.listener?.editComplete()
            CommonLoadingDialog.dismiss()
        }else{
            ToastUtils.showToast(value.msg)
            CommonLoadingDialog.dismiss()

        }

    }
}
