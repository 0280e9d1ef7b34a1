/*
 * Runs a delay-off countdown for a lamp: the user drags a ClockSwitchView to pick a duration, then
 * taps to send or cancel it. timeStyle keeps the views and the integer status in step. Request
 * success only starts upTimer. Confirmation comes from device reports collected through
 * InitDataBlock, which move status on and start or stop closeTimer. On start, a delay already
 * stored for the device's zigbeeMac is fetched and resumed. If no report arrives in time, upTimer
 * rolls the UI back.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.delayoff

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.NewLampViewModel
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.Job

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.ClockSwitchView

class DelayOffLampFragment(device: Device) : BaseDeviceDetail1Fragment<NewLampViewModel>(device) {
    /**
     * Holds the report-collecting coroutine so initData can replace it rather than run two
     * collectors.
     */
    var job_canle: Job? = null
    var _totalSecond = 0
    var _mrealAngle = 0.0
    var type = 0// 0新增 1，取消
    var status = -1// -1未设置 0去发送 1发送中 2发送成功 3取消中
    var nowTime: Long = 0//当前时间
    var delayedTime: Long = 0//延时时间
    var nowDelayedTime: Long = 0//当前剩余延时时间

    var mode: String = ""

    /**
     * Drives the on-screen countdown; it is replaced by each startTimer call and cancelled when
     * the delay ends or is cancelled.
     */
    var closeTimer: CountDownTimer? = null

    // 请求发出后6秒内未收到设备回报则视为超时
    var upTimer: CountDownTimer = object : CountDownTimer(6 * 1000, 6 * 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("请求超时,请重试")
            // type records which request is pending. A timed-out send (0) returns to the
            // ready-to-send state, and a timed-out cancel (1) returns to the confirmed state.
            if (type == 0)
                timeStyle(0)
            else
                timeStyle(2)
        }
    }

    override fun getLayoutId() = R.layout.delay_off_lamp_fragment

    override fun initView() {

        getCountdownDelayed()
    }

    override fun initData() {
        // Cancelling first ensures repeated initData calls leave a single collector updating this
        // fragment.
        job_canle?.cancel()
        job_canle = safeLaunch(InitDataBlock(this))
    }

    override fun bindListener() {
        requireView().findViewById<LinearLayout>(R.id.delayed_click).setOnClickListener {
            // The same button sends, cancels or prompts, depending on status; taps while sending
            // or cancelling (1 or 3) do nothing.
            if (status == 0) {//发送
                // Converts the chosen delay from milliseconds to whole seconds; for example,
                // 90,000 ms is sent as 90.
                modifyRemoteDatabaseModifyDelayTime(((delayedTime - nowTime) / 1000).toInt())
                timeStyle(1)
            } else if (status == 2) {//取消
                cancelSendingDelay()
            } else {
                if (_totalSecond == 0) {
                    ToastUtils.showToast("请设置延时关的时间")
                    return@setOnClickListener
                }
            }

        }
        requireView().findViewById<ClockSwitchView>(R.id.csv_delay_off_time)
            .setListener(object : ClockSwitchView.onTouchListener {
                override fun OnMoveListener(
                    hour: Int,
                    minute: Int,
                    second: Int
                ) {
                    requireView().findViewById<TextView>(R.id.tv_time).text =
                        DateUtils.generateSerialNo(hour) + ":" + DateUtils.generateSerialNo(
                            minute
                        ) + ":" + DateUtils.generateSerialNo(second)
                }

                override fun OnUpListener(totalSecond: Int) {
                    _totalSecond = totalSecond
                    // A lamp reporting switch state "02" is treated as off, so no delay can be
                    // prepared and the dial resets.
                    if (mDevice.switchState == "02") {
                        ToastUtils.showToast("请在开灯时操作")
                        timeStyle(-1)
                        return
                    }
                    // The timestamp is multiplied by 1000 to give milliseconds, matching
                    // delayedTime and the CountDownTimer durations.
                    nowTime = DateUtils.timeStamp().toLong() * 1000
                    delayedTime = nowTime + _totalSecond * 1000//设置的延时时间
                    timeStyle(0)

                }
            })

    }


    fun startTimer(delayTimes: Long) {
        closeTimer = object : CountDownTimer(delayTimes, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var miao = millisUntilFinished / 1000
                requireView().findViewById<TextView>(R.id.tv_time).text = DateUtils.cal(miao.toInt())
                //angle为一个圆的份数
                miao %= 60
                // Dial angle is 6 degrees per whole remaining minute, plus 6 because miao is never
                // negative here. For example, 125 s left gives 2 minutes, so 12 plus 6 is 18
                // degrees.
                _mrealAngle = 360.0 / 60 * (millisUntilFinished / 1000 / 60)
                if (miao >= 0)
                    _mrealAngle += (360.0 / 60)
                requireView().findViewById<ClockSwitchView>(R.id.csv_delay_off_time)
                    .setAngleing(_mrealAngle)
            }

            // When the countdown ends on its own, the UI returns to the unset state.
            override fun onFinish() {
                timeStyle(-1)
            }

        }.start()
    }

    /**
     * @delatedState  -1，没有设置延时 0.编辑状态(点击发送) 1.发送中 2.发送成功(点击取消) 3.取消中
     */
    fun timeStyle(delatedState: Int) {
        // Every branch sets status along with the views, so status always reflects the last state
        // shown. States -1 and 0 pass true to setProhibitonTouchEvent; states 1 to 3 pass false.
        when (delatedState) {
            -1 -> {
                requireView().findViewById<TextView>(R.id.tv_time).apply {
                    text = "00:00:00"
                    requireView().findViewById<ClockSwitchView>(R.id.csv_delay_off_time)
                        .setProhibitonTouchEvent(true)
                    requireView().findViewById<ImageView>(R.id.delayed_img)
                        .setImageResource(R.drawable.alarmclock)
                    requireView().findViewById<TextView>(R.id.tv_delayed).text = ""
                    status = -1
                    // Clearing _totalSecond makes a later tap in this state show the set-a-time
                    // prompt.
                    _totalSecond = 0
                    requireView().findViewById<ClockSwitchView>(R.id.csv_delay_off_time)
                        .makeHourMinute()
                }
            }
            0 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_delay_off_time)
                    .setProhibitonTouchEvent(true)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.alarmclock_select)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = "点击发送"
                status = 0
            }

            1 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_delay_off_time)
                    .setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.alarmclock)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = "等待中"
                status = 1
            }
            2 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_delay_off_time)
                    .setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.delete)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = "点击取消"
                status = 2
            }
            3 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_delay_off_time)
                    .setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img)
                    .setImageResource(R.drawable.alarmclock)
                requireView().findViewById<TextView>(R.id.tv_delayed).text = "等待中"
                status = 3
            }
        }

    }

    /**
     * 获取延时中的时间
     */
    fun getCountdownDelayed() {
        safeLaunch {
            // With no zigbeeMac the coroutine returns early, and the UI keeps whatever state it
            // had.
            var delayedData = viewModel.queryDevicedelaytime(mDevice.zigbeeMac ?: return@safeLaunch)
            delayedData?.let {
                delayedTime = it.delayTime
                nowTime = it.nowTime
                nowDelayedTime = delayedTime - nowTime///剩余时间
                // A stored delay is shown as confirmed and its countdown resumes from the
                // remaining time.
                timeStyle(2)
                startTimer(nowDelayedTime)
            } ?: run {
                // No stored delay means the unset state.
                timeStyle(-1)//获取不到数据
            }

        }
    }


    /**
     * The loading dialog is dismissed by upTimer timeout or by a device report; on an
     * unsuccessful result this method dismisses it and returns to the send state.
     */
    private fun modifyRemoteDatabaseModifyDelayTime(delayTime: Int) {
        // The dialog is dismissed later through the static CommonLoadingDialog.dismiss, by a
        // device report, by the upTimer timeout, or below on failure.
        var commonLoadingDialog = CommonLoadingDialog("")
        commonLoadingDialog.show(childFragmentManager, "modifremote")
        safeLaunch {
            viewModel.requestDelayInterface(mDevice, delayTime).let {
                if (it.success) {
                    type = 0
                    // The timeout only starts after the server accepts the request; the collector
                    // cancels it when the device report arrives.
                    upTimer.start()
                    ToastUtils.showToast("发送成功")
                } else {
                    CommonLoadingDialog.dismiss()
                    timeStyle(0)
                }
            }
        }
    }

    fun cancelSendingDelay() {
        var commonLoadingDialog = CommonLoadingDialog("")
        commonLoadingDialog.show(childFragmentManager, "cancelsend")
        safeLaunch {
            viewModel.cancelSendingDelay(mDevice).let {
                if (it.success) {
                    type = 1
                    upTimer.start()
                    // Status 3 is what lets the collector accept the CANCEL_DELAY_CLOSE report.
                    timeStyle(3)
                    ToastUtils.showToast("发送成功")
                } else {
                    // On failure only the dialog is dismissed; status stays 2, so the user can tap
                    // cancel again.
                    CommonLoadingDialog.dismiss()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both timers are stopped so their callbacks do not reach requireView after the fragment
        // is destroyed.
        closeTimer?.cancel()
        upTimer.cancel()
    }

    companion object {
        fun newInstance(device: Device) =
            DelayOffLampFragment(device)
    }

}
