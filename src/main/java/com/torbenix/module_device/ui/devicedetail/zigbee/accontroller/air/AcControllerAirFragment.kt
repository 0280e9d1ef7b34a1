/*
 * Shows the air-conditioner controls for one device and keeps them in step with the device's
 * stored state. initView starts collecting a flow of device updates from the view model. Each
 * update parses the device's JSON actions into the view model's acAction and repaints fan speed,
 * mode, power and temperature. The click handlers in bindListener read viewModel.switch and
 * acAction, update the highlight at once, and send a command through the view model. The real
 * state comes back later through the observed flow, which repaints the screen again.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.air

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class AcControllerAirFragment(device: Device) :
    BaseDeviceDetailFragment<AcControllerAirViewModel>(device) {
    /**
     * Holds the collector started by initView so that a repeated initView can cancel it first;
     * otherwise two collectors would both repaint the same views.
     */
    private var jobObserve: Job? = null

    companion object {
        /**
         * Passes the device straight to the constructor, which hands it to the base class as
         * mDevice.
         */
        fun newInstance(device: Device) = AcControllerAirFragment(device)
    }

    /**
     * Every view looked up below with requireView().findViewById must exist in this layout.
     */
    override fun getLayoutId(): Int = R.layout.ac_controller_air_fragment

    override fun initView() {
        // Cancels any earlier collector before starting a new one, so the fragment has at most one
        // active collector.
        jobObserve?.cancel()
        jobObserve = safeLaunch {
            // The empty catch swallows any upstream error, so a failing flow stops repainting
            // without surfacing anything to the user.
            viewModel.observeDevice(mDevice.id)
                .catch { }
                .collect { device ->
                    mDevice = device
                    // If actions is null, or Gson returns null for it, the previous acAction is
                    // kept and the screen is repainted from the old values.
                    device.actions?.let { actions ->
                        Gson().fromJson(actions, NtelligentAirConditionerAction::class.java)
                            ?.let { action -> viewModel.acAction = action }
                    }
                    val acAction = viewModel.acAction
                    Log.d("initView空调: ", "${acAction.fanSpeed}")
                    // A fan speed outside these four strings matches no branch, so the fan-speed
                    // buttons keep whatever highlight they had.
                    when (acAction.fanSpeed) {
                        "LOW" -> lowStyle()
                        "MID" -> mediumStyle()
                        "AUTO" -> autoStyle()
                        "HIGH" -> highStyle()
                    }
                    // As with fan speed, an unknown mode leaves the mode label and selection
                    // unchanged.
                    when (acAction.mode) {
                        "DEHUMIDIFICATION" -> dehumidificationStyle()
                        "FAN" -> freshStyle()
                        "COLD" -> refrigerationStyle()
                        "HEAT" -> heatingStyle()
                    }
                    // Only the string "01" counts as on; any other value, including null, sets
                    // switch to false and blocks every handler that checks it.
                    viewModel.switch = acAction.switchState == "01"
                    // The power button and both temperature buttons share the power state as their
                    // selected state, so their look follows it.
                    requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected =
                        acAction.switchState == "01"
                    requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected =
                        acAction.switchState == "01"
                    requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected =
                        acAction.switchState == "01"
                    // This is the only place the temperature text is set, so a change sent by plus
                    // or minus appears only after the next device update arrives.
                    requireView().findViewById<TextView>(R.id.tv_temperature).text =
                        acAction.temperature
                }
        }
    }

    override fun initData() {
    }

    override fun bindListener() {
        // The four fan-speed handlers share one pattern: refuse with a toast while switch is
        // false, vibrate, highlight the chosen button at once, then send the speed string. A toast
        // appears only on success. A failure leaves the new highlight until the next update
        // repaints it.
        requireView().findViewById<TextView>(R.id.tv_automatic).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            autoStyle()
            safeLaunch {
                val response =
                    viewModel.airConditioningWindSpeed(mDevice, "AUTO")
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }


        // Sends "LOW", the same string initView maps back to lowStyle.
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            lowStyle()
            safeLaunch {
                val response =
                    viewModel.airConditioningWindSpeed(mDevice, "LOW")
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }


        // Sends "MID", which initView maps back to mediumStyle.
        requireView().findViewById<TextView>(R.id.tv_mediumspeed).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            mediumStyle()
            safeLaunch {
                val response =
                    viewModel.airConditioningWindSpeed(mDevice, "MID")
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        // Sends "HIGH", which initView maps back to highStyle.
        requireView().findViewById<TextView>(R.id.tv_highspeed).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            highStyle()
            safeLaunch {
                val response =
                    viewModel.airConditioningWindSpeed(mDevice, "HIGH")
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        // The four mode handlers follow the fan-speed pattern, but call airConditioningMode. Each
        // one sends one of the four mode strings that initView recognises.
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            refrigerationStyle()
            safeLaunch {
                val response =
                    viewModel.airConditioningMode(mDevice, "COLD")
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        // "DEHUMIDIFICATION" matches the string initView turns back into dehumidificationStyle.
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            dehumidificationStyle()
            safeLaunch {
                val response =
                    viewModel.airConditioningMode(mDevice, "DEHUMIDIFICATION")
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        // The ll_fresh button sends "FAN", and initView maps "FAN" back to freshStyle.
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            freshStyle()
            safeLaunch {
                val response =
                    viewModel.airConditioningMode(mDevice, "FAN")
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        // Sends "HEAT", which initView maps back to heatingStyle.
        requireView().findViewById<LinearLayout>(R.id.ll_heating).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            heatingStyle()

            safeLaunch {
                val response =
                    viewModel.airConditioningMode(mDevice, "HEAT")
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        // Lowers the target by 0.5 from the last observed temperature, but only while it is above
        // 16. For example, 16.5 becomes 16.0, while 16 stays 16 and is still sent unchanged.
        requireView().findViewById<LinearLayout>(R.id.ll_reduce).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            safeLaunch {
                // The value comes from acAction rather than the text view, so repeated quick taps
                // before an update arrives all start from the same observed value.
                var reduceNum = viewModel.acAction.temperature!!.toDouble()
                if (reduceNum > 16) {
                    reduceNum -= 0.5
                }
                viewModel.airAdditionAndSubtraction(mDevice, reduceNum)
            }
        }
        // This handler has no switch guard, so the device can be turned on from the off state. It
        // flips the three selected flags before sending.
        requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).setOnClickListener {
            vibrate()
            safeLaunch {
                requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected =
                    !requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected
                requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected =
                    !requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected
                requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected =
                    !requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected
                // The new on/off value is read back from the just-flipped selection, so the
                // command always matches what the button now shows. viewModel.switch itself
                // changes only when the observed device reports it.
                val isOnOff = requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected
                val response = viewModel.airConditionerSwitch(mDevice, isOnOff)
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }

        }

        // Mirrors ll_reduce with an upper bound: the target rises by 0.5 only while below 30. For
        // example, 29.5 becomes 30.0, while 30 is sent unchanged.
        requireView().findViewById<LinearLayout>(R.id.ll_plus).setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            vibrate()
            safeLaunch {
                var reduceNum = viewModel.acAction.temperature!!.toDouble()
                if (reduceNum < 30) {
                    reduceNum += 0.5
                }
                viewModel.airAdditionAndSubtraction(mDevice, reduceNum)
            }
        }
    }


    /**
     * 自动风格
     */
    fun autoStyle() {
        // Exactly one of the four segments gets a drawable containing 4d92fc, and the rest get
        // d4e5ff ones. The outer segments always use the _left and _right variants so the group's
        // rounded ends stay in place.
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**
     * 低风风格
     */
    fun lowStyle() {
        // Highlights only the low segment; the left and right ends keep their rounded variants.
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**
     * 中风风格
     */
    fun mediumStyle() {
        // Highlights only the medium segment, with the same end drawables as lowStyle.
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }


    /**
     * 高风风格
     */
    fun highStyle() {
        // Highlights the right-hand end segment, using the right-rounded 4d92fc variant instead of
        // the plain one.
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_right)
    }


    /**
     * 制冷风格
     */
    fun refrigerationStyle() {
        // Each mode style sets the mode label and selects exactly one of the four mode layouts,
        // clearing the other three, so the mode selection stays exclusive.
        requireView().findViewById<TextView>(R.id.tv_mode).text =
            "制冷"
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected =
            true
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected =
            false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected =
            false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected =
            false
    }

    /**
     * 除湿风格
     */
    fun dehumidificationStyle() {
        // Selects dehumidification and deselects the other three mode layouts.
        requireView().findViewById<TextView>(R.id.tv_mode).text =
            "除湿"
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected =
            true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected =
            false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected =
            false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected =
            false
    }

    /**
     * 新风风格
     */
    fun freshStyle() {
        // The order of these four assignments differs from the other styles, but the result is the
        // same: only ll_fresh is left selected.
        requireView().findViewById<TextView>(R.id.tv_mode).text =
            "新风"
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = true
    }

    /**
     * 制热风格
     */
    fun heatingStyle() {
        // Selects heating and deselects the other three mode layouts.
        requireView().findViewById<TextView>(R.id.tv_mode).text = "制热"
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected =
            true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected =
            false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected =
            false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected =
            false
    }

    /**
     * 清除模式风格
     */
    fun clearModeStyle() {
        // Blanks the mode label and deselects all four mode layouts, which leaves no mode shown as
        // active.
        requireView().findViewById<TextView>(R.id.tv_mode).text = ""
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected =
            false
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
    }

}
