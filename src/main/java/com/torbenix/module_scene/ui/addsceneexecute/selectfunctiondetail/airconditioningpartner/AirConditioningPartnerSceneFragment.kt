/*
 * Collects an air-conditioner setting (run mode, fan speed and a temperature from 16 to 30) for a
 * scene action and turns it into a SmartExecuteDevice. The fields mode, fanSpeed and temp hold the
 * current choice. The style methods both update a field and restyle the matching views, so the
 * screen and the fields stay in step. initView sets the starting choice and bindListener wires
 * each button to its style method or to a temperature step. getExecutes later reads the three
 * fields to ask the view model for a command string and a readable summary.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.airconditioningpartner

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device

import java.util.ArrayList

import kotlinx.android.synthetic.main.air_conditioning_partner_scene_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pers.dpal.common.util.ToastUtils

class AirConditioningPartnerSceneFragment(device: Device) :
    BaseFunctionDetailFragment<SelectFunctionDetailViewModel>(device) {
    /**
     * Mode code sent to the view model; each mode style method writes one of COLD,
     * DEHUMIDIFICATION, FAN or HEAT here.
     */
    var mode = "COLD"//运行模式
    /**
     * Held between 16 and 30 by the guards in the plus and reduce listeners.
     */
    var temp = 16
    var fanSpeed = "AUTO"
    /**
     * Display labels, indexed by getModes; index 0 is never chosen by getModes.
     */
    private val modes = arrayOf("自动", "制冷", "除湿", "新风", "制热")
    /**
     * Display labels, indexed by getSpeeds in the order AUTO, LOW, MID, HIGH.
     */
    private val windSpeeds = arrayOf("自动", "低速", "中速", "高速")

    /**
     * Puts all four fan buttons back to their unselected drawables but leaves fanSpeed unchanged.
     */
    fun clearStyle() {
        //清除样式
        tv_automatic.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**
     * Each fan style method sets fanSpeed and gives only its own button the 4d92fc drawable. The
     * outer buttons keep their left and right rounded shapes in both states.
     */
    private fun autoStyle() {
        fanSpeed = "AUTO"
        tv_automatic.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_4d92fc_left)
        tv_lowspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun lowStyle() {
        fanSpeed = "LOW"
        tv_automatic.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_4d92fc)
        tv_mediumspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun mediumStyle() {
        fanSpeed = "MID"
        tv_automatic.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_4d92fc)
        tv_highspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun highStyle() {
        fanSpeed = "HIGH"
        tv_automatic.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_4d92fc_right)
    }

    /**
     * Each mode style method sets mode and the tv_mode label, and marks exactly one of the four
     * mode layouts as selected.
     */
    private fun refrigerationStyle() {
        mode = "COLD"
        tv_mode.text = "制冷"

        ll_refrigeration.isSelected = true
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
    }

    private fun dehumidificationStyle() {
        mode = "DEHUMIDIFICATION"
        tv_mode.text = "除湿"

        ll_dehumidification.isSelected = true
        ll_refrigeration.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
    }

    private fun freshStyle() {
        mode = "FAN"
        tv_mode.text = "新风"

        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_heating.isSelected = false
        ll_fresh.isSelected = true
    }

    private fun heatingStyle() {
        mode = "HEAT"
        tv_mode.text = "制热"

        ll_heating.isSelected = true
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
    }

    override fun getLayoutId() = R.layout.air_conditioning_partner_scene_fragment

    override fun initView() {
        // Both step buttons are marked selected here and nothing in this class clears that.
        ll_reduce.isSelected = true
        ll_plus.isSelected = true
        // Sets the cooling and AUTO styles so the screen matches the field defaults COLD and AUTO.
        refrigerationStyle()//初始化选择制冷模式
        autoStyle()
    }

    override fun initData() {

    }

    override fun bindListener() {

        tv_automatic.setOnClickListener {
            autoStyle()
        }

        tv_lowspeed.setOnClickListener {
            lowStyle()
        }

        tv_mediumspeed.setOnClickListener {
            mediumStyle()
        }

        tv_highspeed.setOnClickListener {
            highStyle()
        }

        ll_refrigeration.setOnClickListener {
            refrigerationStyle()
        }

        ll_dehumidification.setOnClickListener {
            dehumidificationStyle()
        }

        ll_fresh.setOnClickListener {
            freshStyle()
        }

        ll_heating.setOnClickListener {
            heatingStyle()
        }

        ll_reduce.setOnClickListener {
            // Reduce acts only from 17 up to 30, so temp never drops below 16. For example, at 17
            // it becomes 16, and a further press at 16 does nothing.
            if (temp in 17..30) {
                temp--
                tv_temperature.text = temp.toString()
            }
        }

        ll_plus.setOnClickListener {
            // Plus acts only from 16 up to 29, so the highest value reached is 30.
            if (temp in 16..29) {
                temp++
                tv_temperature.text = temp.toString()
            }
        }
    }

    // Index of the mode's label in modes
    private fun getModes(mode: String): Int {
        // Any code not listed falls back to 1, the same index as COLD. For example, "FAN" gives 3,
        // which picks the fresh-air label.
        return when (mode) {
            "COLD" -> 1
            "DEHUMIDIFICATION" -> 2
            "FAN" -> 3
            "HEAT" -> 4
            else -> 1
        }
    }

    // Index of the fan speed's label in windSpeeds
    private fun getSpeeds(fanSpeed: String): Int {
        // Any code not listed falls back to 0, the AUTO label.
        return when (fanSpeed) {
            "LOW" -> 1
            "MID" -> 2
            "HIGH" -> 3
            "AUTO" -> 0
            else -> 0
        }
    }

    override suspend fun getExecutes(): SmartExecuteDevice? {
        // The whole body runs on the main dispatcher, so the toast and any reads of view-backed
        // state happen on the UI thread.
        return withContext(Dispatchers.Main){
            val gateway = viewModel.getGateway()
            // If there is no gateway, the user sees a toast and the caller gets null instead of an
            // execute device.
            if (gateway == null) {
                ToastUtils.showToast("找不到当前家庭下的网关信息")
                return@withContext null
            }

            // Sends the current mode, fanSpeed and temp (as a string) to build the command. Its
            // dataObject is cast to String, and the cast throws if it holds another type.
            val baseResponse = viewModel.airConditioningPartnerAll(device, true, mode, fanSpeed, temp.toString())
            // The !! throws if the gateway has no zigbeeMac.
            val smartExecute = viewModel.getEmptyExecuteDevice(device, gateway.zigbeeMac!!, 1)
            smartExecute.cmd = baseResponse.dataObject as String
            smartExecute.state = 1
            // For example, with COLD, AUTO and 16 this gives "制冷 | 自动 | 16℃".
            smartExecute.stateDes = modes[getModes(mode)] + " | " + windSpeeds[getSpeeds(fanSpeed)] + " | " + "$temp℃"
            smartExecute.childExecuteDevices = arrayListOf()
            return@withContext smartExecute
        }
    }

    override suspend fun getExecutesList(): ArrayList<SmartExecuteDevice> {
        TODO("Not yet implemented")
    }

    companion object {
        fun newInstance(device: Device) = AirConditioningPartnerSceneFragment(device)
    }
}
