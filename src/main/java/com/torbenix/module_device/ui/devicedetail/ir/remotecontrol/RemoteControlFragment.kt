/*
 * IR remote page: the device's name on top and its learned buttons below. The list follows the
 * local store while a cloud fetch runs in parallel; tapping a row sends that button's code for
 * this device.
 */
package com.torbenix.module_device.ui.devicedetail.ir.remotecontrol

import androidx.recyclerview.widget.LinearLayoutManager
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.fragment_ir_buttons_page.*
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch

/**
 * 红外遥控器 (type 5): the device's learned IR buttons; a tap sends that button's code through the gateway.
 */
class RemoteControlFragment(device: Device) : BaseDeviceDetailFragment<RemoteControlViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = RemoteControlFragment(device)
    }

    /**
     * Its rows are replaced as a whole on each emission.
     */
    private val buttonsAdapter = IRCodeBtnRVAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_ir_buttons_page

    override fun initView() {
        // Set once from the constructor's device; later renames do not reach this label.
        tv_device_state.text = mDevice.name
        rv_ir_buttons.layoutManager = LinearLayoutManager(context)
        rv_ir_buttons.adapter = buttonsAdapter
    }

    override fun initData() {
        safeLaunch {
            // Collects for as long as the fragment's scope lives, so stored changes refresh the
            // list.
            viewModel.observeIRCodeBtns(mDevice.id).collect { buttonsAdapter.setList(it) }
        }
        // Kept apart from the collector above so both run at the same time.
        safeLaunch { viewModel.fetchIRCodeBtns(mDevice.id) }
    }

    override fun bindListener() {
        buttonsAdapter.setOnItemClickListener { _, position ->
            vibrate()
            // A row whose code is null is skipped after the vibration.
            val code = buttonsAdapter.getItem(position).code ?: return@setOnItemClickListener
            safeLaunch { viewModel.sendIRCode(mDevice, code) }
        }
    }
}
