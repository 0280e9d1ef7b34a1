/*
 * Lets the user pick a brightness on a slider and, on save, turns it into a dimming action for the
 * lamp through the shared SelectFunctionDetailViewModel.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.lampfunctiondetail

import android.widget.SeekBar
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.example.penn.jz_core.command.device.LampCommand

/**
 * Turning an RGB lamp on in a scene: the brightness it is dimmed to.
 */
class LampFunctionDetailFragment(device: Device) :
    BaseFunctionDetailFragment<SelectFunctionDetailViewModel>(device) {
    companion object {
        fun newInstance(device: Device) = LampFunctionDetailFragment(device)
    }

    /**
     * Starts at 100 and follows the slider from then on.
     */
    var brightness = 100

    override fun getLayoutId(): Int {
        return R.layout.lamp_function_detail_fragment
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun bindListener() {
        requireView().findViewById<SeekBar>(R.id.sb_lamp_detail_brightness).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label follows every change, including ones not made by the user.
                brightness = progress
                requireView().findViewById<TextView>(R.id.tv_lamp_detail_brightness).text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    override suspend fun getExecutes(): SmartExecuteDevice? {
        // No action is built when the gateway has no ZigBee mac.
        val gatewayMac = viewModel.getGateway().zigbeeMac ?: return null
        // The view model's base on-action (state 1) gets the dimming command, the brightness and a
        // description such as 开启 | 亮度60% for 60.
        return viewModel.getEmptyExecuteDevice(device, gatewayMac, 1).apply {
            cmd = LampCommand.getInstance().getDimmingCmd(gatewayMac, device.zigbeeMac, 0, brightness)
            controlParam.actions.setBrightness = brightness
            stateDes = "开启 | 亮度$brightness%"
        }
    }
}
