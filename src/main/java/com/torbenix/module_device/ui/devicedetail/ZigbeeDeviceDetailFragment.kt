package com.torbenix.module_device.ui.devicedetail

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch

/**
 * Zigbee 设备详情页: the page's own layout and steps, plus the device re-read from the local
 * database; each stored change is handed to [onDeviceChanged].
 */
abstract class ZigbeeDeviceDetailFragment<VM : DeviceDetailViewModel>(device: Device) : BaseDeviceDetailFragment<VM>(device) {

    abstract fun getChildLayoutId(): Int

    protected abstract fun initChildView()

    protected abstract fun initChildData()

    protected abstract fun bindChildListener()

    override fun getLayoutId(): Int = getChildLayoutId()

    override fun initView() {
        initChildView()
    }

    override fun initData() {
        initChildData()
        safeLaunch {
            viewModel.observeDevice(mDevice.id).collect {
                onDeviceChanged(it)
            }
        }
    }

    override fun bindListener() {
        bindChildListener()
    }

    open fun onDeviceChanged(device: Device) {
        mDevice = device
        viewModel.mDevice = device
    }
}
