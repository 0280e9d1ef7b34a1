/*
 * Applies each device report from a Flow to the delay-off fragment held by owner.fragment,
 * ignoring reports whose id differs from the fragment's device. A matching report replaces mDevice
 * and is parsed as a DoubleColorTempAction. It then stops the request timeout and dismisses the
 * loading dialog. After that, an off switch state ends a confirmed countdown, and controlType
 * confirms a pending set or cancel request.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.delayoff

import android.util.Log

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson

import kotlinx.coroutines.flow.FlowCollector

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.util.ToastUtils

class DelayOffDeviceCollector(private val owner: InitDataBlock) : FlowCollector<Device> {
    override suspend fun emit(value: Device) {
        owner.fragment.let {
            if (value.id == it.mDevice.id) {
                it.mDevice = value
                // Gson returns null when actions is null, so a default action is used and the
                // checks below still run.
                val action = Gson().fromJson(
                    it.mDevice.actions,
                    DoubleColorTempAction::class.java
                ) ?: DoubleColorTempAction()
                it.upTimer.cancel()
                CommonLoadingDialog.dismiss()
                // Only a confirmed countdown (status 2) is cleared here; an off report while
                // editing or sending leaves the UI unchanged.
                if (action.switchState.isNotEmpty() && action.switchState == "02") {
                    if (it.status == 2) {//灯已关闭，结束倒计时
                        it.closeTimer?.cancel()
                        it.timeStyle(-1)
                    }
                }
                if (action.controlType.isNotEmpty()) {
                    when {
                        action.controlType == "SET_DELAY_CLOSE" -> {
                            if (it.status == 1) {//发送成功
                                it.timeStyle(2)

                                // Remaining time comes from the times stored when the dial was
                                // released. For example, delayedTime 1,000,600,000 and nowTime
                                // 1,000,000,000 give a 600,000 ms (ten-minute) countdown.
                                it.nowDelayedTime = it.delayedTime - it.nowTime///剩余时间
                                it.startTimer(it.nowDelayedTime)
                            }
                        }
                        action.controlType == "CANCEL_DELAY_CLOSE" -> {
                            // Acted on only while a cancel is pending; a cancel report in any
                            // other state is ignored.
                            if (it.status == 3) {
                                it.closeTimer?.cancel()
                                it.timeStyle(-1)
                                ToastUtils.showToast("取消成功")
                                Log.d("initData: ", "4")
                            }
                        }
                    }
                }
            }
        }
    }
}
