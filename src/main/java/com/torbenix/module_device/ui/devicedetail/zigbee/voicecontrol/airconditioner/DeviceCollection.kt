/*
 * Collects the flow of the fragment's current device and, for each emitted device, stores it,
 * parses its actions and property JSON into the view model, and redraws the air-conditioner panel.
 * The parsed action sets the switch flag that click listeners check before sending commands, along
 * with the temperature, wind and mode styles. The parsed property sets the brand label. Because it
 * suspends while collecting, it must be called from a coroutine while the fragment's view exists.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.service_device.deviceaction.AirConditioningPartnerProperty
import com.torbenix.service_device.deviceaction.VoiceAirConditionerAction
import com.example.penn.jz_core.util.DataTypeUtil
import com.google.gson.Gson
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * 采集设备信息
 */
internal suspend fun VoiceAirConditionerFragment.collectDevice() {
    viewModel.observeDevice(mDevice.id)
        .catch { e -> }.collect { device ->
            Log.d("initChildView: ", device.toString())
            // The device is kept on the fragment so that later button clicks send commands for the
            // latest emitted device.
            mDevice = device
            // When actions or property are null, the view model keeps its earlier parsed value,
            // and the panel is redrawn from that.
            device.actions?.let {
                viewModel.acpAction = Gson()
                    .fromJson(it, VoiceAirConditionerAction::class.java)

            }
            device.property?.let {
                viewModel.acpProperty = Gson()
                    .fromJson(it, AirConditioningPartnerProperty::class.java)

            }
            viewModel.acpAction.let {
                // Any state code other than "02" counts as on, and the same test marks the switch,
                // minus and plus buttons as selected.
                viewModel.switch = it.switchStateAc != "02"
                requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected =
                    it.switchStateAc != "02"
                requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected =
                    it.switchStateAc != "02"
                requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected =
                    it.switchStateAc != "02"
                requireView().findViewById<TextView>(R.id.tv_temperature).text = it.templateAc
                // Codes outside these lists call no style function, so the earlier wind or mode
                // highlight stays.
                when (it.windAc) {
                    "02" -> lowStyle()
                    "03" -> mediumStyle()
                    "04" -> highStyle()
                    "05" -> autoStyle()
                }
                when (it.modeAc) {
                    "03" -> refrigerationStyle()
                    "04" -> heatingStyle()
                    "05" -> dehumidificationStyle()
                    "06" -> freshStyle()
                }

            }
            viewModel.acpProperty?.let {
                // A non-empty brand is shown with acCode formatted by DataTypeUtil.decimal4bits in
                // parentheses, so a 4-digit pattern suggests zero padding. An empty brand or a
                // null property shows the unset-brand text.
                if (!it.brand.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_wenshidu).text =
                        it.brand + "(${DataTypeUtil.decimal4bits(it.acCode)})"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_wenshidu).text = "您未设置品牌"
                }
            } ?: kotlin.run {
                requireView().findViewById<TextView>(R.id.tv_wenshidu).text = "您未设置品牌"
            }
        }
}
