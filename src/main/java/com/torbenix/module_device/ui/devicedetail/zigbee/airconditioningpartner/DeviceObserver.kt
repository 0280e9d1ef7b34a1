/*
 * Collects device updates from the view model and mirrors each one into the fragment: it stores
 * the device, parses its actions and property JSON into the view model, then sets the controls,
 * temperature, styles and brand label. The switch flag it writes is the one CoolModeClickListener
 * checks, and requireView() means it must run while the fragment has a view.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.service_device.deviceaction.AirConditioningPartnerAction
import com.torbenix.service_device.deviceaction.AirConditioningPartnerProperty
import com.example.penn.jz_core.util.DataTypeUtil
import com.google.gson.Gson
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class DeviceObserver(private val fragment: AirConditioningPartnerFragment)
{
    /**
     * 观察设备状态
     */
    suspend fun observe()
    {
        // The empty catch drops flow errors, which ends collection without a crash, and no later
        // updates arrive after that.
        fragment.viewModel.observeDevice(fragment.mDevice.id).catch {
        }.collect {
            Log.d("initChildView: ", it.toString())
            fragment.mDevice = it;
            // If actions is null or parses to null, the previous acpAction stays, so the UI below
            // is rendered from the last parsed state.
            it.actions?.let { action ->
                Gson().fromJson(action, AirConditioningPartnerAction::class.java)?.let { parsed ->
                    fragment.viewModel.acpAction = parsed
                }
            }
            it.property?.let { property ->
                Gson().fromJson(property, AirConditioningPartnerProperty::class.java)?.let { parsed ->
                    fragment.viewModel.acpProperty = parsed
                }
            }
            val bean = fragment.viewModel.acpAction;
            // Any switchState other than "02" counts as on, and the three controls below use the
            // same test.
            fragment.viewModel.switch = bean.switchState != "02"
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected =
                !(bean.switchState == "02")
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected =
                !(bean.switchState == "02")
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected =
                !(bean.switchState == "02")
            fragment.requireView().findViewById<TextView>(R.id.tv_temperature).text = bean.temperature
            // Codes not listed in either when leave the current style unchanged.
            when (bean.windSpeed)
            {
                "02" -> fragment.lowStyle();
                "03" -> fragment.mediumStyle();
                "04" -> fragment.highStyle();
                "05" -> fragment.autoStyle();
            }
            when (bean.mode)
            {
                "03" -> fragment.refrigerationStyle(); //制冷
                "04" -> fragment.heatingStyle(); //制热
                "05" -> fragment.dehumidificationStyle(); //除湿
                "06" -> fragment.freshStyle(); //新风
            }
            val bean1 = fragment.viewModel.acpProperty;
            bean1.let {
                // A non-empty brand is shown with acCode formatted by DataTypeUtil.decimal4bits,
                // and an empty one shows a fixed prompt.
                if (it.brand.isNotEmpty())
                {
                    fragment.requireView().findViewById<TextView>(R.id.tv_wenshidu).text =
                        "${it.brand}(${DataTypeUtil.decimal4bits(it.acCode)})";
                } else
                {
                    fragment.requireView().findViewById<TextView>(R.id.tv_wenshidu).text =
                        "您未设置品牌";
                }
            }
        }
    }
}
