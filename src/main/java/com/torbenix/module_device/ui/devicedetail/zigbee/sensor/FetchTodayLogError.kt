/*
 * Handles a failed log fetch for the sensor screen by logging the throwable's message and
 * dismissing the shared loading dialog; it emits nothing into the collector.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.sensor

import android.util.Log

import com.torbenix.service_device.db.entity.DeviceLog

import kotlinx.coroutines.flow.FlowCollector

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.net.BaseResponse

internal suspend fun FlowCollector<BaseResponse<List<DeviceLog>>>.fetchTodayLogError(throwable: Throwable) {
    Log.d("fetchDeviceTodayLog: ", throwable.message.toString())
    CommonLoadingDialog.dismiss()
}
