/*
 * Shows and controls a fresh-air unit's fan speed and power switch. initView collects the device
 * from the view model, parses its actions JSON into viewModel.acAction, and maps fanSpeed
 * LOW/MID/HIGH onto seek bar positions 0/90/180 with a matching label and triangle. It also copies
 * switchState "01" into viewModel.switch and the switch widget. bindListener sends speed and power
 * commands through the view model, and a speed command goes out only while viewModel.switch is
 * true. Each of the three Job fields is cancelled before its next launch.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.freshair

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.NewArcSeekBar

class AcControllerFreshAirFragment(device: Device) :
    BaseDeviceDetailFragment<AcControllerFreshAirViewModel>(device) {

    /**
     * Speed-command coroutine, cancelled and replaced on every seek bar change so a command still
     * suspended from an earlier change is dropped.
     */
    var job: Job? = null
    /**
     * Power-command coroutine, replaced on each accepted toggle in the same way.
     */
    var jobControl: Job? = null
    /**
     * Device-observation coroutine; cancelled first in initView so calling initView again does not
     * leave two collectors updating the views.
     */
    var jobObserve: Job? = null

    companion object {
        fun newInstance(device: Device) = AcControllerFreshAirFragment(device)
    }

    override fun getLayoutId() = R.layout.ac_controller_fresh_air_fragment

    override fun initView() {
        jobObserve?.cancel()
        jobObserve = safeLaunch(this) {
            // Every emission replaces mDevice, so later commands in bindListener are sent with the
            // most recently observed device.
            viewModel.observeDevice(mDevice.id)
                .catch {
                    // errors from the device flow are ignored
                }
                .collect { device ->
                    mDevice = device
                    Log.d("initView: ", "${device.name}")
                    Log.d("initView: ", "${device.actions}")


                    // If actions is null or Gson returns null, acAction keeps its previous value
                    // and the UI below is redrawn from that older state.
                    device.actions?.let {
                        Gson().fromJson(it, NtelligentAirConditionerAction::class.java)
                            ?.let { action -> viewModel.acAction = action }
                    }
                    Log.d("initView: ", "${viewModel.acAction.fanSpeed}")
                    // Any fanSpeed other than the three strings leaves the seek bar and mode label
                    // as they were.
                    when (viewModel.acAction.fanSpeed) {
                        "LOW" -> {
                            requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp)
                                .currentValue = 0F
                            lOWStyle()
                        }

                        "MID" -> {
                            requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp)
                                .currentValue = 90F
                            mIDStyle()
                        }

                        "HIGH" -> {
                            requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp)
                                .currentValue = 180F
                            hIGHStyle()
                        }

                    }
                    // viewModel.switch is set only here, so it follows the device flow rather than
                    // the switch widget directly.
                    viewModel.switch = viewModel.acAction.switchState == "01"
                    requireView().findViewById<TextView>(R.id.tv_switch).text =
                        if (viewModel.acAction.switchState == "01") "开启" else "关闭"
                    // The no-event setter keeps the listener in bindListener from firing, so a
                    // device update does not send a power command back to the device.
                    requireView().findViewById<SwitchButton>(R.id.sb_heat_switch)
                        .setCheckedImmediatelyNoEvent(viewModel.acAction.switchState == "01")

                }
        }
    }

    override fun bindListener() {
        requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp)
            .setOnProgressChangeListener { progress, _ ->
                job?.cancel()
                job = safeLaunch(this) {
                    Log.d("bindListener: ", progress.toString())
                    // Only the positions 0, 90 and 180 send a command. Any other value goes to the
                    // else branch, which stores it in numberProgress. A later rejected change then
                    // snaps back to that stored value.
                    when (progress) {
                        0 -> {
                            // The style is applied before the power check and is overwritten by
                            // the snap-back branch when the unit is off.
                            lOWStyle()
                            if (viewModel.switch) {
                                val result =
                                    viewModel.freshAirMode(mDevice, "LOW")
                                // A toast appears only on success, but numberProgress is updated
                                // whatever the result, so it records the requested position.
                                if (result.success)
                                    ToastUtils.showToast(result.msg)
                                viewModel.numberProgress=progress

                            } else {
                                ToastUtils.showToast("请先将新风设备打开，在进行操作")
                                // While the unit is off, the bar returns to the last stored
                                // position. For example, with numberProgress 90, dragging to 0
                                // shows the toast, moves the bar back to 90 and applies the MID
                                // style.
                                requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp)
                                    .currentValue = viewModel.numberProgress.toFloat()
                                when (viewModel.numberProgress) {
                                    0 -> {
                                        lOWStyle()
                                    }

                                    90 -> {
                                        mIDStyle()
                                    }

                                    180 -> {
                                        hIGHStyle()
                                    }
                                }
                            }
                        }

                        // Same flow as the 0 branch, sending "MID".
                        90 -> {
                            mIDStyle()
                            if (viewModel.switch) {
                                val result =
                                    viewModel.freshAirMode(mDevice, "MID")
                                if (result.success)
                                    ToastUtils.showToast(result.msg)
                                viewModel.numberProgress=progress
                            } else {
                                ToastUtils.showToast("请先将新风设备打开，在进行操作")
                                requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp)
                                    .currentValue = viewModel.numberProgress.toFloat()
                                when (viewModel.numberProgress) {
                                    0 -> {
                                        lOWStyle()
                                    }

                                    90 -> {
                                        mIDStyle()
                                    }

                                    180 -> {
                                        hIGHStyle()
                                    }
                                }
                            }
                        }

                        // Same flow as the 0 branch, sending "HIGH".
                        180 -> {
                            hIGHStyle()
                            if (viewModel.switch) {
                                val result =
                                    viewModel.freshAirMode(mDevice, "HIGH")
                                if (result.success)
                                    ToastUtils.showToast(result.msg)
                                viewModel.numberProgress=progress
                            } else {
                                ToastUtils.showToast("请先将新风设备打开，在进行操作")
                                requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp)
                                    .currentValue = viewModel.numberProgress.toFloat()
                                when (viewModel.numberProgress) {
                                    0 -> {
                                        lOWStyle()
                                    }

                                    90 -> {
                                        mIDStyle()
                                    }

                                    180 -> {
                                        hIGHStyle()
                                    }
                                }

                            }
                        }

                        else -> {
                            viewModel.numberProgress=progress
                        }
                    }
                }
            }
        // Also fires on user taps, because initView's updates use the no-event setter.
        requireView().findViewById<SwitchButton>(R.id.sb_heat_switch)
            .setOnCheckedChangeListener { _, isChecked ->
                vibrate()
                // The command is sent only when IdsUtils.isFastClick() returns true; otherwise the
                // widget toggles but neither the label nor the device changes.
                if (IdsUtils.isFastClick()) {
                    jobControl?.cancel()
                    jobControl = safeLaunch(this) {
                        // The label is updated before the command and is not reverted if
                        // freshAirSwitch reports failure.
                        requireView().findViewById<TextView>(R.id.tv_switch).text =
                            if (isChecked) "开启" else "关闭"
                        // viewModel.switch is not changed here; speed commands stay blocked or
                        // allowed until the observed device reports the new switchState.
                        val result = viewModel.freshAirSwitch(mDevice, isChecked)
                        if (result.success)
                            ToastUtils.showToast(result.msg)
                    }
                }
            }

    }


    /**
     * Sets the mode label and shows only the low triangle. mIDStyle and hIGHStyle do the same for
     * their own speed, and all three assume the view exists because requireView throws otherwise.
     */
    fun lOWStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "低速"
        requireView().findViewById<ImageView>(R.id.img_triangle_high).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_triangle_in).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_triangle_low).visibility = View.VISIBLE
    }

    /**
     * Shows only the middle triangle.
     */
    fun mIDStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "中速"
        requireView().findViewById<ImageView>(R.id.img_triangle_high).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_triangle_in).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_triangle_low).visibility = View.GONE
    }

    /**
     * Shows only the high triangle.
     */
    fun hIGHStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "高速"
        requireView().findViewById<ImageView>(R.id.img_triangle_high).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_triangle_in).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_triangle_low).visibility = View.GONE
    }

    /**
     * Nothing is loaded here; all device data arrives through the flow collected in initView.
     */
    override fun initData() {
    }
}
