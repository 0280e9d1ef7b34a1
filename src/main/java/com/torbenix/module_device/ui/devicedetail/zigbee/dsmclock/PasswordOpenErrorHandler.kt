/*
 * Handles an error thrown in the password-open flow. It calls NumPasswordDialog.fail() and toasts
 * the error message, or an empty text when the throwable has none.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.dialog.NumPasswordDialog
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

/**
 * A failed password-open request marks the password dialog as failed.
 */
class PasswordOpenErrorHandler : suspend FlowCollector<BaseResponse<String>>.(Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<BaseResponse<String>>, error: Throwable) {
        NumPasswordDialog.fail()
        ToastUtils.showToast(error.message ?: "")
    }
}
