/*
 * The delay lives in status. timeStyle is the only place that sets it, and it also restyles the
 * dial, the icon and the label. startTimer moves to state 2 and runs a one-second CountDownTimer,
 * which goes back to -1 when it finishes. On start, the remaining time from queryDevicedelaytime
 * resumes the countdown. Releasing the dial moves to 0 unless the lamp is off, and the button
 * sends or cancels according to the current status.
 */
package com.torbenix.module_device.ui.temperature.delayed

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.ClockSwitchView

/**
 * Delay-off of the two-colour-temperature lamp: pick a time on the dial, tap to send it, tap again
 * to cancel; a running delay is read back from the cloud and counted down.
 */
class DelayedFragment(device: Device) : BaseDeviceDetail1Fragment<DelayedViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = DelayedFragment(device)
    }

    /**
     * Seconds picked on the dial; stored on release and cleared to 0 by timeStyle(-1).
     */
    var totalSecond = 0
    var status = -1 // -1 未设置 0 待发送 2 倒计时中(点击取消)
    /**
     * Only one timer runs at a time: startTimer cancels the old one before replacing it.
     */
    var closeTimer: CountDownTimer? = null

    override fun getLayoutId() = R.layout.monochrome_delayed_fragment

    /**
     * These getters look the view up on every access, so they only work while the fragment has a
     * view; otherwise requireView throws IllegalStateException.
     */
    private val tvTime get() = requireView().findViewById<TextView>(R.id.tv_time)
    private val csvTime get() = requireView().findViewById<ClockSwitchView>(R.id.csv_time)

    override fun initView() {
        safeLaunch {
            // Without a zigbeeMac the block returns early, and status keeps its initial -1.
            val bean = viewModel.queryDevicedelaytime(mDevice.zigbeeMac ?: return@safeLaunch)
            // delayTime minus nowTime is used directly as the countdown length in milliseconds; a
            // null result resets the screen to -1.
            if (bean != null) startTimer(bean.delayTime - bean.nowTime) else timeStyle(-1)
        }
    }

    override fun initData() {
    }

    override fun bindListener() {
        csvTime.setListener(object : ClockSwitchView.onTouchListener {
            override fun OnUpListener(totalSecond: Int) {
                this@DelayedFragment.totalSecond = totalSecond
                // A lamp whose switchState is "02" gets the toast and a reset; otherwise the
                // button becomes ready to send.
                if (mDevice.switchState == "02") {
                    ToastUtils.showToast("请在开灯时操作")
                    timeStyle(-1)
                } else {
                    timeStyle(0)
                }
            }

            override fun OnMoveListener(hour: Int, minute: Int, second: Int) {
                // Live readout while dragging; only the release stores a value.
                tvTime.text = "${DateUtils.generateSerialNo(hour)}:${DateUtils.generateSerialNo(minute)}:${DateUtils.generateSerialNo(second)}"
            }
        })
        requireView().findViewById<LinearLayout>(R.id.delayed_click).setOnClickListener {
            when (status) {
                0 -> safeLaunch {
                    // The countdown only starts on success, for example 90 seconds gives a 90000
                    // ms timer; the message is shown in both cases.
                    val response = viewModel.requestDelayInterface(mDevice, totalSecond)
                    if (response.success) {
                        viewModel.updateLocalDelayTime(mDevice.id, mDevice.actions ?: "")
                        startTimer(totalSecond * 1000L)
                    }
                    ToastUtils.showToast(response.msg)
                }
                2 -> safeLaunch {
                    // The screen resets only on a successful emission; a failed one leaves the
                    // countdown running.
                    viewModel.newCancelSendingDelay(mDevice).collect {
                        if (it.success) {
                            closeTimer?.cancel()
                            timeStyle(-1)
                            ToastUtils.showToast("取消成功")
                        }
                    }
                }
                else -> ToastUtils.showToast("请设置延时关的时间")
            }
        }
    }

    private fun startTimer(millis: Long) {
        timeStyle(2)
        closeTimer?.cancel()
        closeTimer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds remaining drive both the text and the dial.
                val s = millisUntilFinished / 1000
                tvTime.text = DateUtils.cal(s.toInt())
                // Six degrees per whole minute plus six: with 125 s left, 125 / 60 = 2 under
                // integer division, giving 2 * 6 + 6 = 18.
                csvTime.setAngleing((s / 60 * 6 + 6).toDouble())
            }

            override fun onFinish() {
                timeStyle(-1)
            }
        }.start()
    }

    private fun timeStyle(state: Int) {
        status = state
        val img = requireView().findViewById<ImageView>(R.id.delayed_img)
        val text = requireView().findViewById<TextView>(R.id.tv_delayed)
        when (state) {
            -1 -> {
                tvTime.text = "00:00:00"
                csvTime.setProhibitonTouchEvent(true)
                csvTime.makeHourMinute()
                img.setImageResource(R.drawable.alarmclock)
                text.text = ""
                // After a reset the button falls through to the "set a time" toast until the dial
                // is released again.
                totalSecond = 0
            }
            // State 0 leaves the dial and the readout as the user set them.
            0 -> {
                img.setImageResource(R.drawable.alarmclock_select)
                text.text = "点击发送"
            }
            2 -> {
                csvTime.setProhibitonTouchEvent(false)
                img.setImageResource(R.drawable.delete)
                text.text = "点击取消"
            }
        }
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away, because onTick writes to views through requireView.
        closeTimer?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled again here; cancelling a timer that is already stopped has no effect.
        closeTimer?.cancel()
    }
}
