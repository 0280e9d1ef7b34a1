/*
 * Lets the user pick a mode, fan speed and temperature for a central air conditioner and turns
 * that choice into scene execute entries. Click listeners set up in bindListener change the temp,
 * mode and airSpeed fields and restyle the matching buttons. getExecutesList then reads those
 * fields, looks up the gateway and the device through the view model, and builds one entry per
 * target device. Between onStart and onStop, a sticky EventBus event can replace the fragment's
 * own device with a list of selected devices. getModes and getSpeeds map the field codes to
 * indices into the modes and windSpeeds label arrays for the status text.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.acfunctiondetail

import android.widget.LinearLayout
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.util.ToastUtils

//中央空调功能详情
class NewCenterACFunctionDetailFragment(device: Device) :
    BaseFunctionDetailFragment<SelectFunctionDetailViewModel>(device) {

    /**
     * Temperature in degrees; the plus and minus handlers keep it within 16..30, and the default
     * sits at the lower bound.
     */
    var temp = 16
    /**
     * Mode code sent to the view model: one of COLD, DEHUMIDIFICATION, WIND or HEAT as set by the
     * mode listeners, and also mapped by getModes for the label.
     */
    var mode = "COLD"
    /**
     * Fan speed code LOW, MID or HIGH, as set by the speed listeners and mapped by getSpeeds.
     */
    var airSpeed = "LOW"
    /**
     * Stays null until a non-empty sticky event arrives; when set, getExecutesList builds one
     * entry per device in it instead of one for the fragment's own device.
     */
    var selectedDevices: ArrayList<Device>? = null
    /**
     * The order must match the indices from getSpeeds: 0 LOW, 1 MID, 2 HIGH.
     */
    private val windSpeeds: Array<String> = arrayOf("低速", "中速", "高速")
    /**
     * The order must match the indices from getModes: 0 COLD, 1 DEHUMIDIFICATION, 2 FAN or WIND, 3
     * HEAT.
     */
    private val modes: Array<String> = arrayOf("制冷", "除湿", "新风", "制热")

    companion object {
        /** 创建中央空调功能详情界面 */
        fun newInstance(device: Device): NewCenterACFunctionDetailFragment {
            return NewCenterACFunctionDetailFragment(device)
        }
    }

    override suspend fun getExecutes(): SmartExecuteDevice? {
        TODO("Not yet implemented")
    }

    override fun onStart() {
        super.onStart()
        // Because the subscriber is sticky, the last posted ArrayList<Device> is delivered as soon
        // as this registration runs.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the register call in onStart, so no events arrive while the fragment is
        // stopped and the next onStart can register again.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread and also receives the last sticky event when the fragment registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(newSelectedDevices: ArrayList<Device>?) {
        // A null or empty list is ignored, so an earlier selection is kept; nothing in this
        // handler clears selectedDevices.
        if (!newSelectedDevices.isNullOrEmpty()) {
            selectedDevices = newSelectedDevices
        }
    }

    override suspend fun getExecutesList(): ArrayList<SmartExecuteDevice>? {
        // The lookups run on the IO dispatcher. The result is null when the gateway or the device
        // is missing, and otherwise a list of entries.
        return withContext(Dispatchers.IO) {
            val gateway = viewModel.getGateway()
            // A null deviceId yields null here, which leads to the device-not-found toast.
            val centralAirConditioning = device.deviceId?.let { viewModel.getDevice(it) }
            // The gateway is checked first, so if both lookups fail, only the gateway toast is
            // shown.
            if (null == gateway) {
                ToastUtils.showToast("找不到当前家庭下的网关信息")
                null
            } else {
                if (null == centralAirConditioning) {
                    ToastUtils.showToast("找不到当前设备下的信息")
                    null
                } else {
                    val list = arrayListOf<SmartExecuteDevice>()
                    // With no selection, exactly one entry is built, for the fragment's own
                    // device.
                    if (selectedDevices.isNullOrEmpty()) {
                        val result = viewModel.centerAirConditionerSwitchOrModeOrSpeed(
                            device, centralAirConditioning,
                            mode, airSpeed, temp.toString()
                        )
                        val eData = viewModel.getEmptyExecuteDevice(device, gateway.zigbeeMac!!, 1)
                        // The command is whatever the view model put in dataObject; a value that
                        // is not a String throws ClassCastException here.
                        eData.cmd = result.dataObject as String
                        eData.state = 1
                        // Status text, for example mode WIND, airSpeed HIGH and temp 24 give index
                        // 2 and index 2, so "新风 | 高速 | 24℃".
                        eData.stateDes =
                            modes[getModes(mode)] + " | " + windSpeeds[getSpeeds(airSpeed)] + " | " + temp + "℃"
                        list.add(eData)
                        list
                    } else {
                        // Each selected device gets its own command and entry, but every command
                        // uses the same centralAirConditioning looked up from this fragment's
                        // device.
                        selectedDevices?.forEach {
                            val result = viewModel.centerAirConditionerSwitchOrModeOrSpeed(
                                it, centralAirConditioning,
                                mode, airSpeed, temp.toString()
                            )
                            val eData =
                                viewModel.getEmptyExecuteDevice(it, gateway.zigbeeMac!!, 1)
                            eData.cmd = result.dataObject as String
                            eData.state = 1
                            eData.stateDes =
                                modes[getModes(mode)] + " | " + windSpeeds[getSpeeds(
                                    airSpeed
                                )] + " | " + temp + "℃"
                            list.add(eData)
                        }
                        list
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.new_center_a_c_function_detail_fragment
    }

    override fun initData() {
    }

    override fun initView() {
        // Both temperature buttons start out selected, and no code in this file clears that state.
        requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected = true
        // These initial styles match the field defaults COLD and LOW, so the screen and the state
        // agree on first display.
        refrigerationStyle()
        lowStyle()
    }

    override fun bindListener() {
        //设置风速最小状态
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setOnClickListener {
            lowStyle()
            // Any code assigned here must be one that getSpeeds knows, or the label falls back to
            // index 0.
            airSpeed = "LOW"
        }
        //设置风速中间状态
        requireView().findViewById<TextView>(R.id.tv_mediumspeed).setOnClickListener {
            mediumStyle()
            airSpeed = "MID"
        }
        //设置风速最大状态
        requireView().findViewById<TextView>(R.id.tv_highspeed).setOnClickListener {
            highStyle()
            airSpeed = "HIGH"
        }
        //设置工作模式制冷
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).setOnClickListener {
            refrigerationStyle()
            mode = "COLD"
        }
        //设置工作模式除湿
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).setOnClickListener {
            dehumidificationStyle()
            mode = "DEHUMIDIFICATION"
        }
        //设置工作模式新风
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).setOnClickListener {
            freshStyle()
            // The fresh-air mode is sent as WIND; getModes also accepts FAN for the same index 2.
            mode = "WIND"
        }
        //设置工作模式制热
        requireView().findViewById<LinearLayout>(R.id.ll_heating).setOnClickListener {
            heatingStyle()
            mode = "HEAT"
        }
        //温度降低
        requireView().findViewById<LinearLayout>(R.id.ll_reduce).setOnClickListener {
            // Lowering is allowed only from 17 up to 30, so the temperature never drops below 16.
            if (temp in 17..30) {
                // The field is changed first and then shown, so the text always reflects the
                // stored value.
                temp--
                requireView().findViewById<TextView>(R.id.tv_temperature).text = temp.toString()
            }
        }
        //温度升高
        requireView().findViewById<LinearLayout>(R.id.ll_plus).setOnClickListener {
            // Raising is allowed only from 16 up to 29, so the temperature never goes above 30.
            if (temp in 16..29) {
                temp++
                requireView().findViewById<TextView>(R.id.tv_temperature).text = temp.toString()
            }
        }
    }

    /**
     * Gives the chosen left segment the 4d92fc drawable and the other two segments their d4e5ff
     * drawables; mediumStyle and highStyle do the same for their own segments.
     */
    private fun lowStyle() {
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_4d92fc_left)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun mediumStyle() {
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_4d92fc)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun highStyle() {
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_4d92fc_right)
    }

    private fun refrigerationStyle() {
        // Sets the mode label and leaves exactly one of the four mode layouts selected; the other
        // three style methods follow the same pattern.
        requireView().findViewById<TextView>(R.id.tv_mode).text = "制冷"
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
    }

    private fun dehumidificationStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "除湿"
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
    }

    private fun freshStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "新风"
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = true
    }

    private fun heatingStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "制热"
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
    }

    private fun getModes(mode: String): Int {
        when (mode) {
            "COLD" -> return 0
            "DEHUMIDIFICATION" -> return 1
            "FAN", "WIND" -> return 2
            "HEAT" -> return 3
        }
        // Any unknown code falls back to 0, so the status text shows 制冷.
        return 0
    }


    private fun getSpeeds(fanSpeed: String): Int {
        when (fanSpeed) {
            "LOW" -> return 0
            "MID" -> return 1
            "HIGH" -> return 2
        }
        // Any unknown code falls back to 0, so the status text shows 低速.
        return 0
    }
}
