/*
 * Smart bed page: hides all three buttons and shows only the device's name. The name follows the
 * stored device, with no controls bound.
 */
package com.torbenix.module_device.ui.devicedetail.wifi.bed

import android.view.View
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.fragment_device_buttons_page.*
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch

/**
 * WiFi 智能床 (deviceType smartBed): its name as last stored.
 */
class WiFiBedFragment(device: Device) : BaseDeviceDetailFragment<DeviceDetailViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = WiFiBedFragment(device)
    }

    override fun getLayoutId(): Int = R.layout.fragment_device_buttons_page

    override fun initView() {
        // All three buttons are hidden, so only the state text is left.
        tv_button_left.visibility = View.GONE
        tv_button_middle.visibility = View.GONE
        tv_button_right.visibility = View.GONE
        // Shows the constructor's device at once, before the flow's first value arrives.
        showState(mDevice)
    }

    override fun initData() {
        safeLaunch {
            viewModel.observeDevice(mDevice.id).collect {
                // Keeps mDevice current for anything that reads it later.
                mDevice = it
                showState(it)
            }
        }
    }

    /**
     * Nothing to bind: the page has no controls.
     */
    override fun bindListener() {
    }

    private fun showState(device: Device) {
        // A null name shows as empty text.
        tv_device_state.text = device.name ?: ""
    }
}
