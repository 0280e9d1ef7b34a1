/*
 * Builds the scene action for an air-conditioner device: the user picks a mode, a fan speed and a
 * temperature on this screen, and getExecutes turns them into one parent execute item with three
 * timed child items. Each click handler both updates a field (mode, fanSpeed or temp) and restyles
 * the matching views, so the fields and the screen stay in step only if they are changed through
 * those handlers. getExecutes later reads the three fields, asks the view model for a command per
 * setting, and fills empty execute items from the view model with the commands and display text.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.airconditioningscene

import android.widget.LinearLayout
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.module_device.R as DeviceR

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pers.dpal.common.util.ToastUtils

/**
 * @Description:     功能详情 - 空调界面
 */
class AirConditioningSceneFragment(device: Device) :
    BaseFunctionDetailFragment<SelectFunctionDetailViewModel>(device) {

    /**
     * Target temperature shown in tv_temperature; the plus and minus handlers keep it between 16.0
     * and 30.0 in 0.5 steps.
     */
    var temp: Double = 16.0
    /**
     * Mode code passed to the view model; the style methods set it to COLD, DEHUMIDIFICATION, FAN
     * or HEAT, and getModes maps it to an index into modes.
     */
    var mode = "COLD"
    /**
     * Fan speed code passed to the view model; the speed style methods set AUTO, LOW, MID or HIGH,
     * and getSpeeds maps it to an index into windSpeeds.
     */
    var fanSpeed = "AUTO"

    /**
     * Display labels indexed by getModes; index 0 is never returned by getModes, so it is never
     * read by the shown code.
     */
    private val modes = arrayOf("自动", "制冷", "除湿", "新风", "制热")
    /**
     * Display labels indexed by getSpeeds, in the order AUTO, LOW, MID, HIGH.
     */
    private val windSpeeds = arrayOf("自动", "低速", "中速", "高速")

    companion object {

        fun newInstance(device: Device): AirConditioningSceneFragment {
            return AirConditioningSceneFragment(device)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.air_conditioning_scene_fragment
    }

    /**
     * Both style calls use requireView, so this must run after the fragment's view exists; they
     * put the screen in line with the field defaults COLD and AUTO.
     */
    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected = true

        refrigerationStyle()
        autoStyle()
    }

    override fun initData() {
    }

    override fun bindListener() {

        requireView().findViewById<TextView>(R.id.tv_automatic).setOnClickListener {
            autoStyle()
        }
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setOnClickListener {
            lowStyle()
        }
        requireView().findViewById<TextView>(R.id.tv_mediumspeed).setOnClickListener {
            mediumStyle()
        }
        requireView().findViewById<TextView>(R.id.tv_highspeed).setOnClickListener {
            highStyle()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).setOnClickListener {
            refrigerationStyle()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).setOnClickListener {
            dehumidificationStyle()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).setOnClickListener {
            freshStyle()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_heating).setOnClickListener {
            heatingStyle()
        }

        // Lowers by 0.5 only while temp is above 16, so 16.5 becomes 16.0 and a further click does
        // nothing; the text is set from Double.toString, giving values such as "16.0".
        requireView().findViewById<LinearLayout>(R.id.ll_reduce).setOnClickListener {
            if (temp <= 30 && temp > 16) {
                temp -= 0.5
                val view: TextView = requireView().findViewById(R.id.tv_temperature)
                view.setText(temp.toString())
            }
        }

        // Raises by 0.5 only while temp is below 30, so 29.5 becomes 30.0 and a further click does
        // nothing.
        requireView().findViewById<LinearLayout>(R.id.ll_plus).setOnClickListener {
            if (temp < 30 && temp >= 16) {
                temp += 0.5
                val view: TextView = requireView().findViewById(R.id.tv_temperature)
                view.setText(temp.toString())
            }
        }

    }

    /**
     * Each speed method sets fanSpeed and gives exactly one of the four speed views the
     * highlighted background, with rounded left and right drawables on the end views.
     */
    private fun autoStyle() {
        fanSpeed = "AUTO"
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_4d92fc_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun lowStyle() {
        fanSpeed = "LOW"
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_4d92fc)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun mediumStyle() {
        fanSpeed = "MID"
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_4d92fc)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun highStyle() {
        fanSpeed = "HIGH"
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_4d92fc_right)
    }

    /**
     * Resets all four speed views to the unhighlighted backgrounds without changing fanSpeed, so
     * the screen and the field can then disagree.
     */
    fun clearStyle() {
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(DeviceR.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**
     * Each mode method sets mode, writes the label to tv_mode and selects exactly one of the four
     * mode layouts while clearing the other three.
     */
    private fun refrigerationStyle() {
        mode = "COLD"
        requireView().findViewById<TextView>(R.id.tv_mode).setText("制冷")
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false

    }

    private fun dehumidificationStyle() {
        mode = "DEHUMIDIFICATION"
        requireView().findViewById<TextView>(R.id.tv_mode).setText("除湿")
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
    }

    private fun freshStyle() {
        mode = "FAN"
        requireView().findViewById<TextView>(R.id.tv_mode).setText("新风")
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = true
    }

    private fun heatingStyle() {
        mode = "HEAT"
        requireView().findViewById<TextView>(R.id.tv_mode).setText("制热")
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
    }

    /**
     * Returns null, after a toast, when the view model finds no gateway; otherwise the parent item
     * carries the power-on command, and its children carry the mode, fan-speed and temperature
     * commands. Example: HEAT, MID and 26.0 give the parent text modes[4] | windSpeeds[2] | 26.0℃.
     */
    override suspend fun getExecutes(): SmartExecuteDevice? {
        return withContext(Dispatchers.Main) {
            val gateway: Gateway? = viewModel.getGateway()
            if (gateway == null) {
                ToastUtils.showToast("找不到当前家庭下的网关信息")
                return@withContext null
            }

            // All four commands are requested before any execute item is built, and each result's
            // dataObject is later cast to String as the item's cmd.
            val airConditionerSwitch = viewModel.airConditionerSwitch(
                device, true
            )
            val airConditioningMode = viewModel.airConditioningMode(
                device, mode
            )
            val airConditioningWindSpeed = viewModel.airConditioningWindSpeed(
                device, fanSpeed
            )
            val airAdditionAndSubtraction = viewModel.airAdditionAndSubtraction(
                device, temp
            )

            // Every item, parent and children, is created for the same device with the gateway's
            // zigbeeMac and the value 1.
            val smartExecuteDevice = viewModel.getEmptyExecuteDevice(
                device, gateway.zigbeeMac!!, 1
            )
            smartExecuteDevice.cmd = airConditionerSwitch.dataObject as String
            smartExecuteDevice.state = 1
            smartExecuteDevice.stateDes = "${modes[getModes(mode)]} | ${windSpeeds[getSpeeds(fanSpeed)]} | ${temp}℃"

            val children = ArrayList<SmartExecuteDevice>()

            val children1 = viewModel.getEmptyExecuteDevice(
                device, gateway.zigbeeMac!!, 1
            )
            children1.cmd = airConditioningMode.dataObject as String
            children1.state = 3
            children1.stateDes = "空调模式-${modes[getModes(mode)]}"
            // The children get delays of "1", "2" and "3" in the order they are added, spacing the
            // mode, speed and temperature commands one second apart after the parent's command.
            children1.deleyTimeSecond = "1"
            children.add(children1)

            val children2 = viewModel.getEmptyExecuteDevice(
                device, gateway.zigbeeMac!!, 1
            )
            children2.cmd = airConditioningWindSpeed.dataObject as String
            children2.state = 3
            children2.stateDes = "空调风速-${windSpeeds[getSpeeds(fanSpeed)]}"
            children2.deleyTimeSecond = "2"
            children.add(children2)

            val children3 = viewModel.getEmptyExecuteDevice(
                device, gateway.zigbeeMac!!, 1
            )
            children3.cmd = airAdditionAndSubtraction.dataObject as String
            children3.state = 3
            children3.stateDes = "空调温度-${temp}℃"
            children3.deleyTimeSecond = "3"
            children.add(children3)

            smartExecuteDevice.childExecuteDevices = (children)

            return@withContext smartExecuteDevice
        }
    }

    /**
     * Unknown codes fall back to 1, the same index as COLD, so the result is always between 1 and
     * 4.
     */
    private fun getModes(mode: String): Int {
        return when (mode) {
            "COLD" -> 1
            "DEHUMIDIFICATION" -> 2
            "FAN" -> 3
            "HEAT" -> 4
            else -> 1
        }
    }

    /**
     * Unknown codes fall back to 0, the same index as AUTO, so the result is always between 0 and
     * 3.
     */
    private fun getSpeeds(fanSpeed: String): Int {
        return when (fanSpeed) {
            "AUTO" -> 0
            "LOW" -> 1
            "MID" -> 2
            "HIGH" -> 3
            else -> 0
        }
    }

    override suspend fun getExecutesList(): ArrayList<SmartExecuteDevice> {
        TODO("Not yet implemented")
    }

}
