/*
 * Lets the user pick an air-conditioner mode, fan speed and temperature for a scene action, then
 * turns that choice into a tree of execute records. The click handlers in bindListener repaint the
 * selection styles and store the choice in three fields. initView paints automatic mode and
 * automatic speed first, to match the fields' defaults. getExecutes reads those fields on the main
 * dispatcher, asks the view model for the gateway and builds four commands through AcCommand. It
 * returns a parent record holding the switch command, with three child records for mode, speed and
 * temperature.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.acfunctiondetail

import android.widget.LinearLayout
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.example.penn.jz_core.command.device.AcCommand

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pers.dpal.common.util.ToastUtils

/**
 * 新空调功能选择页面
 */
class NewACFunctionDetailFragment(device: Device) :
    BaseFunctionDetailFragment<SelectFunctionDetailViewModel>(device) {

    /**
     * Kept between 16 and 30 by the minus and plus handlers only; it starts at the lower bound, so
     * a first minus press leaves it at 16.
     */
    var temp: Int = 16//温度
    /**
     * Index 0..3 into windSpeeds and the value passed to getACWindSpeedCmd; only the four speed
     * handlers assign it.
     */
    var airSpeed = 0//风速
    /**
     * Index 0..4 into modes and the value passed to getACModeCmd; only the five mode handlers
     * assign it.
     */
    var mode = 0//模式

    /**
     * Shared command builder; every command below is built from the gateway's and this device's
     * zigbeeMac.
     */
    private val acCommand = AcCommand.getInstance()

    /**
     * Positions must match the airSpeed values the handlers assign (0 自动 … 3 高速), because
     * getExecutes builds stateDes text as windSpeeds[airSpeed].
     */
    private val windSpeeds = arrayOf("自动", "低速", "中速", "高速")
    /**
     * Positions must match the mode values the handlers assign (0 自动 … 4 制热), because stateDes
     * text is built as modes[mode].
     */
    private val modes = arrayOf("自动", "制冷", "除湿", "新风", "制热")

    /**
     * The layout must contain every view id looked up below, since each lookup is dereferenced
     * with view!!.
     */
    override fun getLayoutId(): Int {
        return R.layout.new_a_c_function_detail_fragment
    }

    /**
     * Paints mode 0 and speed 0 so the screen agrees with the defaults of mode and airSpeed; it
     * relies on view being non-null, so it must run after the view is created.
     */
    override fun initView() {
        autoAutomaticStyle()
        autoStyle()
    }

    /**
     * Each handler repaints first and then stores the value, so the highlighted item and the
     * stored field change together on one click.
     */
    override fun bindListener() {
        view!!.findViewById<TextView>(R.id.tv_automatic).setOnClickListener {
            autoStyle()
            airSpeed = 0
        }
        view!!.findViewById<TextView>(R.id.tv_lowspeed).setOnClickListener {
            lowStyle()
            airSpeed = 1
        }
        view!!.findViewById<TextView>(R.id.tv_mediumspeed).setOnClickListener {
            mediumStyle()
            airSpeed = 2
        }
        view!!.findViewById<TextView>(R.id.tv_highspeed).setOnClickListener {
            highStyle()
            airSpeed = 3
        }
        view!!.findViewById<LinearLayout>(R.id.ll_automatic).setOnClickListener {
            autoAutomaticStyle()
            mode = 0
        }
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).setOnClickListener {
            refrigerationStyle()
            mode = 1
        }
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).setOnClickListener {
            dehumidificationStyle()
            mode = 2
        }
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).setOnClickListener {
            freshStyle()
            mode = 3
        }
        view!!.findViewById<LinearLayout>(R.id.ll_heating).setOnClickListener {
            heatingStyle()
            mode = 4
        }
        // The local copy shadows the field, is clamped and then written back. Example: 17 becomes
        // 16 and the text shows "16"; at 16 the value stays and the text is rewritten as "16".
        view!!.findViewById<LinearLayout>(R.id.ll_reduce).setOnClickListener {
            var temp = temp
            if (temp > 16) {
                temp--
            }
            view!!.findViewById<TextView>(R.id.tv_temperature).text = temp.toString()
            this.temp = temp
        }
        // Same pattern with an upper bound of 30: 29 becomes 30, and a press at 30 leaves 30.
        view!!.findViewById<LinearLayout>(R.id.ll_plus).setOnClickListener {
            var temp = temp
            if (temp < 30) {
                temp++
            }
            view!!.findViewById<TextView>(R.id.tv_temperature).text = temp.toString()
            this.temp = temp
        }
    }


    /**
     * 风速样式
     */
    private fun autoStyle() {
        // Each speed style gives the chosen button its 4d92fc drawable and the others their d4e5ff
        // drawables, keeping the _left and _right variants on the first and last buttons.
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_4d92fc_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun lowStyle() {
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_4d92fc)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun mediumStyle() {
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_4d92fc)
        view!!.findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun highStyle() {
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_4d92fc_right)
    }

    /**
     * Sets every speed button to its d4e5ff drawable but leaves airSpeed unchanged, so the stored
     * speed still goes into getExecutes.
     */
    fun clearStyle() {
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(com.torbenix.module_device.R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**
     * 模式样式
     */
    private fun autoAutomaticStyle() {
        // Every mode style writes the label shown in tv_mode (same text as the matching modes
        // entry) and sets isSelected on all five layouts, true for just one, so the earlier choice
        // is cleared.
        view!!.findViewById<TextView>(R.id.tv_mode).text = "自动"
        view!!.findViewById<LinearLayout>(R.id.ll_automatic).isSelected = true
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
    }

    private fun refrigerationStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = "制冷"
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = true
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    private fun dehumidificationStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = "除湿"
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = true
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    private fun freshStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = "新风"
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = true
        view!!.findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    private fun heatingStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = "制热"
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = true
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    /**
     * Empties the label and deselects all five layouts; mode keeps its value.
     */
    fun clearModeStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = ""
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    override fun initData() {

    }

    /**
     * Runs on Dispatchers.Main so the toast can be shown from here; the result is null only when
     * the view model has no gateway.
     */
    override suspend fun getExecutes(): SmartExecuteDevice? {
        return withContext(Dispatchers.Main) {
            val gateway = viewModel.getGateway()
            // Without a gateway no command can be addressed, so the user is told and null is
            // returned before any command is built.
            if (null == gateway) {
                ToastUtils.showToast("找不到当前家庭下的网关信息")
                return@withContext null
            }
            //是否开启
            val acSwitchCmd =
                acCommand.getAcSwitchCmd(
                    gateway.zigbeeMac,
                    device.zigbeeMac,
                    true
                )
            //模式
            val acModeCmd =
                acCommand.getACModeCmd(
                    gateway.zigbeeMac,
                    device.zigbeeMac,
                    mode
                )
            //风速
            val acWindSpeedCmd =
                acCommand.getACWindSpeedCmd(
                    gateway.zigbeeMac,
                    device.zigbeeMac,
                    airSpeed
                )
            //温度
            val acTempCmd =
                acCommand.getACTempCmd(
                    gateway.zigbeeMac,
                    device.zigbeeMac,
                    temp
                )

            // Parent record: state 1 and a one-line summary. Example: mode 1, airSpeed 2, temp 24
            // gives "制冷 | 中速 | 24℃". gateway.zigbeeMac!! throws a NullPointerException if the
            // gateway has no MAC.
            val smartExecuteDevice =
                viewModel.getEmptyExecuteDevice(
                    device,
                    gateway.zigbeeMac!!,
                    1
                ).apply {
                    cmd = acSwitchCmd
                    state = 1
                    stateDes =
                        modes[mode] + " | " + windSpeeds[airSpeed] + " | ${temp}℃"
                }

            // Each child has state 3 and its own deleyTimeSecond; the values "1", "2", "3" rise in
            // the order mode, speed, temperature.
            val smartExecuteDevice1 = viewModel.getEmptyExecuteDevice(
                device,
                gateway.zigbeeMac!!,
                1
            ).apply {
                cmd = acModeCmd
                state = 3
                stateDes = "空调模式-" + modes[mode]
                deleyTimeSecond = "1"
            }
            val smartExecuteDevice2 = viewModel.getEmptyExecuteDevice(
                device,
                gateway.zigbeeMac!!,
                1
            ).apply {
                cmd = acWindSpeedCmd
                state = 3
                stateDes = "空调风速-" + windSpeeds[airSpeed]
                deleyTimeSecond = "2"
            }
            val smartExecuteDevice3 = viewModel.getEmptyExecuteDevice(
                device,
                gateway.zigbeeMac!!,
                1
            ).apply {
                cmd = acTempCmd
                state = 3
                stateDes = "空调温度-${temp}℃"
                deleyTimeSecond = "3"
            }

            // The children are added in the same order as their delays, mode then speed then
            // temperature.
            val executeDevices = arrayListOf<SmartExecuteDevice>()
            executeDevices.add(smartExecuteDevice1)
            executeDevices.add(smartExecuteDevice2)
            executeDevices.add(smartExecuteDevice3)
            // Only the parent is returned; the three children reach the caller through
            // childExecuteDevices.
            smartExecuteDevice.childExecuteDevices = executeDevices

            return@withContext smartExecuteDevice
        }
    }

    override suspend fun getExecutesList(): ArrayList<SmartExecuteDevice> {
        TODO("Not yet implemented")
    }

    companion object {
        /**
         * Passes the device straight to the constructor, which hands it to
         * BaseFunctionDetailFragment.
         */
        fun newInstance(device: Device): NewACFunctionDetailFragment {
            return NewACFunctionDetailFragment(device)
        }
    }
}
