/*
 * Drives a delayed-switch screen for one Zigbee device: the user picks a duration on a clock dial,
 * sends it, watches a live countdown and can cancel it. All flow hangs on the `status` field,
 * which `timeStyle` sets together with the button text, icon and dial touch flag, and the click
 * handler branches on it. Each request goes through the view model, then the 6-second `uptimer`
 * watchdog runs until the device flow collected in `initData` reports a matching mode, after which
 * `closeTimer` counts down. On entry `getCountdownDelayed` restores a countdown already stored for
 * the device's Zigbee MAC.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.delayed

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.ClockSwitchView

class SwitchControlCoreDelayedFragment(device: Device) :
    BaseDeviceDetail1Fragment<SwitchControlCoreDelayedViewModel>(device) {
    companion object {

        fun newInstance(device: Device) = SwitchControlCoreDelayedFragment(device)

    }

    override fun getLayoutId(): Int {
        return R.layout.switch_control_core_delayed_fragment
    }

    /**
     * Angle in degrees pushed to the dial on each countdown tick; derived from the remaining
     * seconds in `startTimer`.
     */
    var _mrealAngle: Double = 0.0
    /**
     * Duration picked on the dial, in seconds; zero means nothing picked, and `timeStyle(-1)` sets
     * it back to zero.
     */
    var _totalSecond: Int = 0

    //目标时间戳
    var delayedTime: Long = 0

    //当前时间戳
    var nowTime: Long = 0

    /**
     * Remaining countdown in milliseconds, always computed as `delayedTime - nowTime` before being
     * handed to `startTimer`.
     */
    var nowDelayedTime: Long = 0

    var closeTimer: CountDownTimer? = null
    /**
     * Read only by the watchdog's `onFinish` to pick the state to fall back to after a timeout.
     */
    var type = 0   //1为取消发送
    var status = -1 //0-已设置延时待发送，1-已发送等待响应，2-倒计时中可取消，3-已发送取消等待响应
    var mode = ""
    override fun initView() {
        getCountdownDelayed()
    }

    fun getCountdownDelayed() {
        safeLaunch {
            // Without a Zigbee MAC the coroutine returns before any `timeStyle` call, so the
            // screen keeps its layout defaults.
            val zigbeeMac = mDevice.zigbeeMac ?: return@safeLaunch
            val bean: DelayedDeviceBean? = viewModel.queryDevicedelaytime(zigbeeMac)
            if (bean != null) {
                delayedTime = bean.delayTime
                nowTime = bean.nowTime
                // Example: delayTime 1000120000 and nowTime 1000000000 give 120000 ms, a
                // two-minute countdown.
                nowDelayedTime = delayedTime - nowTime
                timeStyle(2)
                startTimer(nowDelayedTime)
            } else {
                // No stored delay, so the screen starts idle.
                timeStyle(-1)
            }
        }
    }

    var jobCanle: Job? = null
    override fun initData() {
        // Cancelling the previous collector keeps a repeated `initData` call from stacking two
        // observers on the same device.
        jobCanle?.cancel()
        jobCanle = safeLaunch {
            viewModel.observeDevice(mDevice.id).collect {
                // Each emission replaces `mDevice`, so later set or cancel requests send the
                // latest device data.
                mDevice = it
                // When parsing the actions JSON yields null, a default action is used so the mode
                // checks below still run.
                val colorTempAction: DoubleColorTempAction = Gson().fromJson(
                    mDevice.actions, DoubleColorTempAction::class.java
                ) ?: DoubleColorTempAction()

                // A matching response below stops the watchdog and closes the loading dialog.
                // Mode "82" while waiting on a set request (status 1) starts the countdown. The
                // remaining time is taken from the target and start stamps stored when the time
                // was picked, so any time spent waiting for the response is not subtracted.
                if (colorTempAction.mode == "82" && status == 1) {
                    uptimer.cancel()
                    CommonLoadingDialog.dismiss()
                    timeStyle(2)
                    nowDelayedTime = delayedTime - nowTime
                    startTimer(nowDelayedTime)
                }
                // Mode "8D" while waiting on a cancel request (status 3) confirms the cancel:
                // watchdog and countdown both stop and the screen returns to idle.
                if (colorTempAction.mode == "8D" && status == 3) {
                    uptimer.cancel()
                    CommonLoadingDialog.dismiss()
                    closeTimer?.cancel()
                    timeStyle(-1)
                    ToastUtils.showToast("取消成功")
                }
                // A switch state of "02" during a countdown ends it early; the dial listener
                // refuses new picks in the same state.
                if (mDevice.switchState == "02" && status == 2) {
                    closeTimer?.cancel()
                    timeStyle(-1)
                }
            }
        }

    }

    override fun bindListener() {
        requireView().findViewById<LinearLayout>(R.id.delayed_click).setOnClickListener {
            if (status == 0) {
                // Sends whole seconds between target and pick time, for example 90000 ms becomes
                // 90, then shows the waiting state before any reply.
                modifyRemoteDatabaseModifyDelayTime(((delayedTime - nowTime) / 1000).toInt())
                timeStyle(1)
            } else if (status == 2) {
                cancelSendingDelay()
            } else if (_totalSecond == 0) {
                ToastUtils.showToast("请设置延时关的时间")
            }
        }
        requireView().findViewById<ClockSwitchView>(R.id.csv_switch_time)
            .setListener(object : ClockSwitchView.onTouchListener {
                // Called when the finger lifts; records the pick and arms sending with state 0.
                override fun OnUpListener(totalSecond: Int) {
                    _totalSecond = totalSecond
                    if (mDevice.switchState == "02") {
                        ToastUtils.showToast("请在开灯时操作")
                        timeStyle(-1)
                    } else {
                        // Scaled by 1000 so both stamps are in milliseconds, the unit
                        // `CountDownTimer` uses; a 300-second pick sets `delayedTime` 300000 ms
                        // ahead.
                        nowTime = DateUtils.timeStamp().toLong() * 1000
                        delayedTime = nowTime + _totalSecond * 1000
                        timeStyle(0)
                    }

                }


                // Updates the time text live while dragging, from hour, minute and second joined
                // with colons.
                override fun OnMoveListener(hour: Int, minute: Int, second: Int) {
                    requireView().findViewById<TextView>(R.id.tv_time).text =
                        "${DateUtils.generateSerialNo(hour)}:${
                            DateUtils.generateSerialNo(minute)
                        }:${DateUtils.generateSerialNo(second)}"

                }

            })
    }

    fun startTimer(delayTimes: Long) {
        // Ticks once per second; each tick rewrites the time text and the dial angle.
        closeTimer = object : CountDownTimer(delayTimes, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished / 1000)
                requireView().findViewById<TextView>(R.id.tv_time).text =
                    DateUtils.cal(seconds.toInt())
                // Integer division keeps whole minutes at 6 degrees each, for example 150 s gives
                // 2 * 6 = 12, and the step below raises it to 18.
                _mrealAngle = (seconds / 60 * 6).toDouble()
                if (seconds % 60 >= 0)
                    _mrealAngle += 6
                requireView().findViewById<ClockSwitchView>(R.id.csv_switch_time).setAngleing(
                    _mrealAngle
                )
            }

            override fun onFinish() {

                // When the countdown runs out the screen returns to idle.
                timeStyle(-1);
            }


        }
        closeTimer?.start()
    }


    /**
     * 0--开始点击
     * @param delatedState 1--发送数据变色
     * 2---开始点击
     * 3----发送数据变色
     * -1 初始画面
     */
    fun timeStyle(delatedState: Int) {
        // Each state sets the action text, icon and `status`; the dial touch flag is true in -1
        // and 0 and false while a request or countdown is in progress, and -1 also clears the
        // picked duration.
        when (delatedState) {
            -1 -> {
                requireView().findViewById<TextView>(R.id.tv_time).text = "00:00:00"
                requireView().findViewById<ClockSwitchView>(R.id.csv_switch_time)
                    .setProhibitonTouchEvent(true)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.alarmclock)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = ""
                status = -1
                _totalSecond = 0
                requireView().findViewById<ClockSwitchView>(R.id.csv_switch_time).makeHourMinute()


            }
            0 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_switch_time)
                    .setProhibitonTouchEvent(true)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.alarmclock_select)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = "点击发送"
                status = 0
            }
            1 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_switch_time)
                    .setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.alarmclock)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = "等待中"
                status = 1

            }
            2 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_switch_time)
                    .setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.delete)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = "点击取消"
                status = 2

            }
            3 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_switch_time)
                    .setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.alarmclock)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = "等待中"
                status = 3


            }
        }
    }

    private fun modifyRemoteDatabaseModifyDelayTime(delayTime: Int) {
        // The dialog is shown before launching so it covers the request; it is dismissed by a
        // matching device update, the watchdog timeout or a failed request.
        CommonLoadingDialog("").show(childFragmentManager, "modifyremote")

        safeLaunch {
            viewModel.switchControlRequestDelayInterface(mDevice, delayTime).also {
                if (it.success) {
                    type = 0
                    // Success only means the request was accepted; the watchdog then gives the
                    // device flow 6 seconds to report mode "82".
                    uptimer.start()
                    ToastUtils.showToast("发送成功")
                } else {
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast("请求失败,请重试")
                    // Falling back to state 0 keeps the same pick so the user can resend it.
                    timeStyle(0)
                }
            }
        }
    }

    private fun cancelSendingDelay() {
        CommonLoadingDialog("").show(childFragmentManager, "cancelsend")

        safeLaunch {
            viewModel.switchControlCancelSendingDelay(mDevice).also {
                if (it.success) {
                    type = 1
                    uptimer.start()
                    // State 3 is what lets the "8D" branch in `initData` recognise the
                    // confirmation.
                    timeStyle(3)
                } else {
                    CommonLoadingDialog.dismiss()
                    // On failure `status` stays 2 and the running countdown keeps going, so cancel
                    // can be retried.
                    ToastUtils.showToast("请求失败,请重试")
                }
            }
        }
    }

    /**
     * Interval equals duration, so the timer acts as a single 6-second timeout; calling `start`
     * again restarts it from full.
     */
    var uptimer: CountDownTimer = object : CountDownTimer(6000, 6000) {
        override fun onTick(millisUntilFinished: Long) {


        }

        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("请求超时,请重试")
            // A timed-out send returns to state 0 for resending; a timed-out cancel returns to
            // state 2 with the countdown still running.
            if (type == 0) {
                timeStyle(0)
            } else {
                timeStyle(2)
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both timers are stopped so their callbacks cannot reach `requireView`, which throws once
        // the view is gone.
        closeTimer?.cancel()
        uptimer.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        closeTimer?.cancel()
        uptimer.cancel()
    }

}
