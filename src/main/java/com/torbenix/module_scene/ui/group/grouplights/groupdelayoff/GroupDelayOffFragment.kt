/*
 * Shows and controls a delay-off countdown for a light group. On start it asks the view model for
 * an existing delay; if one comes back, the countdown resumes, and otherwise the dial is reset.
 * Releasing the dial stores a target time, and a click either sends it or cancels a running delay
 * through the view model. In both cases the 6-second uptimer waits for a GroupDeviceEvent from
 * EventBus to confirm the request. timeStyle is the one place that moves the UI between states and
 * keeps status in step, and status decides what the next click does.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupdelayoff

import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.torbenix.module_mqtt.entity.MqttDeviceGroup
import com.torbenix.module_scene.R
import pers.dpal.common.widget.ClockSwitchView
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.event.GroupDeviceEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.ToastUtils

class GroupDelayOffFragment(group: Group) : BaseGroupDetailFragment<GroupDelayOffViewModel>(group) {
    /**
     * Countdown shown while a delay runs. It is replaced on each startTimer call and cancelled on
     * a confirmed cancel and on view or fragment teardown.
     */
    var closeTimer: CountDownTimer? = null
    /**
     * Target time and the moment it is measured from, both in milliseconds on the same clock.
     * Their difference is the delay that is sent and then counted down.
     */
    var delayedTime : Long = 0
    var nowDelayedTime : Long = 0
    var nowTime : Long = 0
    /**
     * Seconds picked on the dial. timeStyle(-1) resets it to 0, and the click handler checks it to
     * prompt for a time.
     */
    var _totalSecond = 0
    var _mrealAngle = 0.0// 表盘角度
    var type  = 0
    /**
     * Mirrors the last state passed to timeStyle, and is -1 until the initial query answers.
     */
    var status = -1
    var mode : String = ""

    /**
     * Acts as a one-shot 6-second timeout for the server confirmation. Both intervals are 6000 ms,
     * so only onFinish matters, and onEvent cancels the timer when the confirmation arrives.
     */
    private var uptimer: CountDownTimer = object : CountDownTimer(6000, 6000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("请求超时,请重试")
            // type is 0 after a send and 1 after a cancel, so the timeout falls back to the
            // pending-send or running state.
            if(type == 0){
                timeStyle(0)
            }else{
                timeStyle(2)
            }
        }
    }


    override fun getLayoutId() = R.layout.group_delay_off_fragment

    override fun initView() {
        // Registration lasts until onDestroy, so it outlives the view.
        EventBus.getDefault().register(this)
        getCountdownDelayed()
    }

    override fun initData() {
        safeLaunch { }
    }

    @Subscribe
    fun onEvent(groupDeviceEvent: GroupDeviceEvent) {
        // Events can still arrive after onDestroyView, and timeStyle calls requireView, which
        // would throw without this check.
        if (view == null) return
        var mqttGroup = Gson().fromJson(groupDeviceEvent.data, MqttDeviceGroup::class.java)
        Log.d("onEvent: ",mqttGroup.mode.toString())
        uptimer.cancel()
        CommonLoadingDialog.dismiss()
        // Mode 81 confirms the delay, and counting restarts from delayedTime - nowTime as stored
        // when the dial was released or queried; for example, a 90 s pick counts down from 90000
        // ms. Mode 82 confirms the cancel. Any other mode only closes the dialog and stops the
        // timeout.
        if (mqttGroup.mode == "81"){
            timeStyle(2)
            nowDelayedTime = delayedTime - nowTime
            startTimer(nowDelayedTime)
        }else if (mqttGroup.mode == "82"){
            closeTimer?.cancel()
            timeStyle(-1)
            ToastUtils.showToast("取消成功")
        }
    }

    override fun bindListener() {
        requireView().findViewById<LinearLayout>(R.id.delayed_click)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Status 0 means a time is picked but not yet sent, and the span is sent in
                    // whole seconds; for example, 300000 ms gives 300. Status 2 means a delay is
                    // running. In states 1 and 3 the click falls through and only prompts when no
                    // time is picked.
                    if(status == 0){
                        modifyRemoteDatabaseModifyDelayTime(((delayedTime - nowTime)/1000).toInt())
                        timeStyle(1)
                    }else if(status == 2){
                        cancelSendingDelay()
                    }else{
                        if(_totalSecond == 0){
                            ToastUtils.showToast("请设置延时关的时间")
                        }
                    }
                }
            })
        requireView().findViewById<ClockSwitchView>(R.id.csv_time)
            .setListener(object : ClockSwitchView.onTouchListener {
                override fun OnUpListener(totalSecond: Int) {
                    _totalSecond = totalSecond
                    // timeStamp is scaled by 1000 so that both times are in milliseconds, matching
                    // the totalSecond*1000 added on the next line.
                    nowTime = (DateUtils.timeStamp().toLong()) * 1000
                    delayedTime = nowTime + (_totalSecond*1000)
                    timeStyle(0)
                }

                override fun OnMoveListener(hour: Int, minute: Int, second: Int) {
                    requireView().findViewById<TextView>(R.id.tv_time)
                        .setText(DateUtils.generateSerialNo(hour)+":"+DateUtils.generateSerialNo(minute)+":"+ DateUtils.generateSerialNo(second))
                }

            })
    }

    private fun startTimer(
        delayTimes: Long
    ) {
        closeTimer = object : CountDownTimer(
            delayTimes,
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the partial second, so 59999 ms left shows as 59 s.
                val restTotalSecond = millisUntilFinished / 1000
                requireView().findViewById<TextView>(R.id.tv_time)
                    .setText(DateUtils.cal(restTotalSecond.toInt()))
                val s = restTotalSecond % 60
                // 每分钟对应 6 度
                _mrealAngle = (restTotalSecond / 60 * 6).toDouble()
                if (s >= 0) {
                    _mrealAngle+=6
                }
                requireView().findViewById<ClockSwitchView>(R.id.csv_time).setAngleing(_mrealAngle)
            }

            override fun onFinish() {
                // Reaching zero resets the dial locally and sends no request.
                timeStyle(-1)
            }
        }
        closeTimer!!.start()
    }

    /**
     * 0 : 倒计时待定
     * 1 : 倒计时确认
     * 2 : 倒计时开始
     * 3 : 取消延时下发中
     * -1 : 取消
     */
    fun timeStyle(delatedState : Int){
        // Each state changes only the dial's touch flag, the icon, the label and status. The touch
        // flag is true in states -1 and 0 and false in states 1, 2 and 3.
        when(delatedState){
            -1 -> {
                requireView().findViewById<TextView>(R.id.tv_time).setText("00:00:00")
                requireView().findViewById<ClockSwitchView>(R.id.csv_time).setProhibitonTouchEvent(true)
                requireView().findViewById<ImageView>(R.id.delayed_img).setImageResource(R.drawable.alarmclock)
                requireView().findViewById<TextView>(R.id.tv_delayed).setText("")
                status = -1
                _totalSecond = 0
                requireView().findViewById<ClockSwitchView>(R.id.csv_time).makeHourMinute()
            }
            0 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_time).setProhibitonTouchEvent(true)
                requireView().findViewById<ImageView>(R.id.delayed_img).setImageResource(R.drawable.alarmclock_select)
                requireView().findViewById<TextView>(R.id.tv_delayed).setText("点击发送")
                status = 0
            }
            1 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_time).setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img).setImageResource(R.drawable.alarmclock)
                requireView().findViewById<TextView>(R.id.tv_delayed).setText("等待中")
                status = 1
            }
            2 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_time).setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img).setImageResource(R.drawable.delete)
                requireView().findViewById<TextView>(R.id.tv_delayed).setText("点击取消")
                status = 2
            }
            3 -> {
                requireView().findViewById<ClockSwitchView>(R.id.csv_time).setProhibitonTouchEvent(false)
                requireView().findViewById<ImageView>(R.id.delayed_img).setImageResource(R.drawable.alarmclock)
                requireView().findViewById<TextView>(R.id.tv_delayed).setText("等待中")
                status = 3
            }
        }
    }

    private fun getCountdownDelayed() = safeLaunch {
        // Leaves the coroutine without touching the UI when the group has no id.
        val delayedQueryDevicedelaytime = viewModel.queryDevicedelaytime(mGroup.id ?: return@safeLaunch)
        if(delayedQueryDevicedelaytime != null){
            delayedTime = delayedQueryDevicedelaytime.delayTime
            nowTime = delayedQueryDevicedelaytime.nowTime
            // The server's own nowTime is used, so the remaining time is measured on one clock.
            // For example, a delayTime of 1000000 and a nowTime of 940000 resume the countdown at
            // 60000 ms.
            nowDelayedTime = delayedTime - nowTime
            timeStyle(2)
            startTimer(nowDelayedTime)
        }else{
            timeStyle(-1)
        }
    }

    private fun modifyRemoteDatabaseModifyDelayTime(delayTime : Int) {
        CommonLoadingDialog.show(this)
        safeLaunch {
            val response = viewModel.requestDelayInterface(mGroup,delayTime)
            // On success the dialog stays up and uptimer waits for the MQTT confirmation. On
            // failure the dial returns to the pending-send state so the user can send again.
            if(response.success){
                type = 0
                uptimer.start()
                ToastUtils.showToast("发送成功")
            }else{
                CommonLoadingDialog.dismiss()
                timeStyle(0)
            }
        }
    }

    private fun cancelSendingDelay(){
        CommonLoadingDialog.show(this)
        safeLaunch {
            val response = viewModel.cancelSendingDelay(mGroup)
            // On success the UI shows state 3 until onEvent gets mode 82 or uptimer falls back to
            // state 2. On failure only the dialog closes, and state 2 stays as it was.
            if (response.success){
                type = 1
                uptimer.start()
                timeStyle(3)
            }else{
                CommonLoadingDialog.dismiss()
            }
        }
    }

    override fun onDestroyView() {
        // Both timers call requireView from their callbacks, so they are stopped before the view
        // goes away.
        closeTimer?.cancel()
        uptimer.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        closeTimer?.cancel()
        uptimer.cancel()
        // Unregistering here rather than in onDestroyView is why onEvent checks for a missing
        // view.
        EventBus.getDefault().unregister(this)
    }


    companion object {
        fun newInstance(group: Group) = GroupDelayOffFragment(group)
    }
}
