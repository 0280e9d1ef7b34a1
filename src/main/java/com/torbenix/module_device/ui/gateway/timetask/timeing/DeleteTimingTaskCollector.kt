/*
 * Handles the response to a delete request for a timed task: it toasts the server message and, on
 * success, starts the activity's `uptimer` and shows a loading dialog until the gateway confirms.
 */
package com.torbenix.module_device.ui.gateway.timetask.timeing

import kotlinx.coroutines.flow.FlowCollector

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

class DeleteTimingTaskCollector(private val activity: TimingTaskDetailsActivity) :
    FlowCollector<BaseResponse<String>> {
    override suspend fun emit(value: BaseResponse<String>) {
        ToastUtils.showToast(value.msg)
        if (value.success) {
            activity.uptimer.start()
            CommonLoadingDialog("").show(activity.supportFragmentManager,"timingtask")
        }
    }
}
