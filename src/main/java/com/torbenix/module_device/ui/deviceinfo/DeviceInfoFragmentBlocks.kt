package com.torbenix.module_device.ui.deviceinfo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

/**
 * The device shown by the info page, from the local database (refreshed after each modify).
 */
fun initViewBlock(fragment: DeviceInfoFragment<*>): Flow<Device> =
    fragment.viewModel.observeDevice(fragment.mDevice.id)

fun modifyDeviceCatch(): suspend FlowCollector<BaseResponse<Device>>.(Throwable) -> Unit = {
    ToastUtils.showToast(it.message ?: "")
}

fun wifiModifyCatch(): suspend FlowCollector<BaseResponse<Device>>.(Throwable) -> Unit = {
    ToastUtils.showToast(it.message ?: "")
}

fun irModifyCatch(): suspend FlowCollector<BaseResponse<Device>>.(Throwable) -> Unit = {
    ToastUtils.showToast(it.message ?: "")
}

/**
 * On success the page keeps the device the server returned.
 */
class ModifyDeviceCollector(private val fragment: DeviceInfoFragment<*>) : FlowCollector<BaseResponse<Device>> {
    override suspend fun emit(value: BaseResponse<Device>) {
        if (value.success) {
            value.dataObject?.let { fragment.mDevice = it }
        }
        ToastUtils.showToast(value.msg)
    }
}

fun modifyDeviceCollector(fragment: DeviceInfoFragment<*>): FlowCollector<BaseResponse<Device>> = ModifyDeviceCollector(fragment)

fun wifiModifyCollector(fragment: DeviceInfoFragment<*>): FlowCollector<BaseResponse<Device>> = ModifyDeviceCollector(fragment)

fun irModifyCollector(fragment: DeviceInfoFragment<*>): FlowCollector<BaseResponse<Device>> = ModifyDeviceCollector(fragment)

/**
 * 修改设备名称: the dialog's text becomes the device's name, then the device is saved.
 */
fun modifyNameListener(dialog: SimpleEditDialog, fragment: DeviceInfoFragment<*>): (String) -> Unit = { content ->
    dialog.content = content
    fragment.mDevice.name = content
    fragment.modifyDevice()
}
