/*
 * Sets a delayed switch-off for a monochrome lamp from a clock dial, sends it through the view
 * model, then shows a countdown that can be cancelled. The `status` field is the state machine:
 * releasing the dial moves to 0, a click in 0 sends the delay and waits in 1, a device emission
 * with mode "82" starts the countdown in 2, a click in 2 sends a cancel and waits in 3, and mode
 * "8D" returns to idle. `uptimer` is a six-second timeout shared by both requests, and `type`
 * records which request it guards. On start, a delay already stored for the lamp's zigbeeMac
 * resumes the countdown.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.delayed

import android.annotation.SuppressLint
import android.os.CountDownTimer

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson

import kotlinx.android.synthetic.main.monochrome_delayed_fragment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.ClockSwitchView

class MonochromeDelayedFragment(device: Device) :BaseDeviceDetail1Fragment<MonochromeDelayedViewModel>(device){

    companion object{
        fun newInstance(device: Device) = MonochromeDelayedFragment(device)
    }


    /**
     * Milliseconds, since delayedTime - nowTime is passed straight to CountDownTimer in
     * startTimer.
     */
    var delayedTime:Long= 0
    var nowTime:Long = 0
    var nowDelayedTime:Long= 0
    /**
     * Read only by uptimer.onFinish to pick the state restored after a timeout.
     */
    var type = 0 //0 添加延时定时  1 为取消延时定时
    /**
     * Only 0 and 2 make delayed_click send a request; the other values are waiting or idle states.
     */
    var status: Int = -1 // -1空闲  0设置中 1等待中 2点击取消  3判断中
    var mode: String = "" //灯当前的模式，0为不开 82为发送延时成功

    var _mrealAngle: Double = 0.0
    var _totalSecond = 0//总秒数
    /**
     * The visible countdown, cancelled on turn-off, on cancel confirmation and in onDestroy.
     */
    var closeTimer: CountDownTimer?=null
    var jobCanle: Job?=null


    override fun getLayoutId(): Int {
        return R.layout.monochrome_delayed_fragment
    }

    override fun initView() {
        getCountdownDelayed()
    }


    override fun initData() {
        // Cancelling the previous collector keeps a repeated initData from running two handlers
        // against the same state.
        jobCanle?.cancel()
        jobCanle = safeLaunch{
            viewModel.getDeviceInfoByMac(mDevice.deviceMac).collect(object : FlowCollector<Device>{
                override suspend fun emit(value: Device) {
                    mDevice=value
                    val action: DoubleColorTempAction = Gson().fromJson(
                        value.actions,
                        DoubleColorTempAction::class.java
                    ) ?: DoubleColorTempAction()
                    // Any emission counts as the device answering, so the timeout and loading
                    // dialog are cleared before the mode checks.
                    uptimer.cancel()
                    CommonLoadingDialog.dismiss()
                    // In state 2 this stops the countdown and goes idle.
                    if (action.mode.startsWith("0")&&action.switchState=="02"){
                        if (status==2){
                            closeTimer?.cancel()
                            timeStyle(-1)
                        }
                    }
                    if (action.mode =="82"){
                        if (status==1){
                            timeStyle(2)
                            // Uses the times fixed at dial release, so a 90 s setting counts down
                            // 90000 ms regardless of how long confirmation took.
                            nowDelayedTime = delayedTime - nowTime
                            startTimer(nowDelayedTime)
                        }
                    }
                    if (action.mode =="8D"){
                        if (status==3){
                            closeTimer?.cancel()
                            timeStyle(-1)
                            ToastUtils.showToast("取消成功")
                        }
                    }
                }
            })
        }
    }

    override fun bindListener() {
         delayed_click.setOnClickListener {
             when (status) {
                 0 -> {
                     // Converts the remaining milliseconds to seconds, e.g. 90000 becomes 90.
                     modifyRemoteDatabaseModifyDelayTime(((delayedTime - nowTime) / 1000).toInt())
                     timeStyle(1)
                 }
                 2 -> cancelSendingDelay()
                 else -> if (_totalSecond == 0) {
                     ToastUtils.showToast("请设置延时关的时间")
                 }
             }
         }


        csv_time.setListener(object : ClockSwitchView.onTouchListener{
            override fun OnUpListener(totalSecond: Int) {
                _totalSecond = totalSecond
                // The toast asks for the lamp to be on, so with switchState "02" the dial is reset
                // instead of entering state 0.
                if (mDevice.switchState=="02"){
                    ToastUtils.showToast("请在开灯时操作")
                    timeStyle(-1)
                }else{
                    // Both terms are in milliseconds, so delayedTime - nowTime equals
                    // _totalSecond*1000; a 90 s dial gives 90000.
                    nowTime = DateUtils.timeStamp().toLong()*1000
                    delayedTime = nowTime + _totalSecond*1000
                    timeStyle(0)
                }

            }

            override fun OnMoveListener(hour: Int, minute: Int, second: Int) {
                tv_time.text = "${DateUtils.generateSerialNo(hour)}:${DateUtils.generateSerialNo(minute)}:${DateUtils.generateSerialNo(second)}"
            }

        })

    }

    internal fun startTimer(delayTimes: Long) {
        closeTimer = object : CountDownTimer(delayTimes,1000){
            override fun onTick(millisUntilFinished: Long) {


                // Angle is whole minutes times 6 plus 6, using integer division: s = 125 gives 2*6
                // = 12, and flag 5 passes the check, so 18.
                val s = millisUntilFinished/1000
                tv_time.text = DateUtils.cal(s.toInt())
                val total: Long = 60
                val flag:Long = s%total
                _mrealAngle = (s/total * 6).toDouble()
                if(flag >=0){
                    _mrealAngle  = (_mrealAngle+6)
                }
                csv_time.setAngleing(_mrealAngle )
            }

            override fun onFinish() {
                timeStyle(-1)
            }

        }.start()


    }

    private fun modifyRemoteDatabaseModifyDelayTime(delayTime: Int){
        // The dialog is dismissed through the static CommonLoadingDialog.dismiss on failure, on
        // timeout or on the next device emission.
        val dialog = CommonLoadingDialog("")
        dialog.show(childFragmentManager,"modifremote")
        safeLaunch {
            val response = viewModel.requestDelayInterface(mDevice,delayTime)
            // Success does not start the countdown; state 2 waits for the mode "82" emission or
            // the timeout.
            if (response.success){
                type = 0
                uptimer.start()
                ToastUtils.showToast("发送成功")
            } else {
                CommonLoadingDialog.dismiss()
                // Falling back to state 0 lets the user click send again.
                timeStyle(0)
            }
        }
    }

    private fun cancelSendingDelay(){
        val dialog = CommonLoadingDialog("")
        dialog.show(childFragmentManager,"cancelsend")
        safeLaunch {
            val response = viewModel.cancelSendingDelay(mDevice)
            if (response.success){
                type = 1
                uptimer.start()
                // State 3 waits for the mode "8D" emission that confirms the cancel.
                timeStyle(3)
            } else {
                CommonLoadingDialog.dismiss()
            }
        }
    }

    /**
     * Interval equals the total, so only onFinish matters; it starts after each successful request
     * and any device emission cancels it.
     */
    var uptimer = object : CountDownTimer(6000,6000){
        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("请求超时,请重试")
            // A timed-out send returns to state 0 for resending, a timed-out cancel returns to
            // state 2 so cancel can be retried.
            if(type==0){
                timeStyle(0)
            }else{
                timeStyle(2)
            }
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    @SuppressLint("SetTextI18n")
    fun timeStyle(delatedState: Int) {
        // Idle and setting pass true to setProhibitonTouchEvent, the other states false; only idle
        // clears _totalSecond and resets the dial.
        when(delatedState) {
            -1 -> {
                //空闲
                tv_time.text = "00:00:00"
                csv_time.setProhibitonTouchEvent(true)
                delayed_img.setImageResource(R.drawable.alarmclock)
                tv_delayed.text = ""
                status=-1
                _totalSecond = 0
                csv_time.makeHourMinute()
            }
            0 -> {
                // 设置中
                csv_time.setProhibitonTouchEvent(true)
                delayed_img.setImageResource(R.drawable.alarmclock_select)
                tv_delayed.text = "点击发送"
                status = 0
            }
            1 -> {
                //等待中
                csv_time.setProhibitonTouchEvent(false)
                delayed_img.setImageResource(R.drawable.alarmclock)
                tv_delayed.text = "等待中"
                status=1

            }
            2 -> {
                csv_time.setProhibitonTouchEvent(false)
                delayed_img.setImageResource(R.drawable.delete)
                tv_delayed.text = "点击取消"
                status=2
            }
            3 -> {
                csv_time.setProhibitonTouchEvent(false)
                delayed_img.setImageResource(R.drawable.alarmclock)
                tv_delayed.text = "等待中"
                status=3
            }

        }
    }

    fun getCountdownDelayed(){
        safeLaunch {
            // Without a zigbeeMac no query is made and status stays at its initial -1.
            val zigbeeMac = mDevice.zigbeeMac ?: return@safeLaunch
            val bean = viewModel.queryDevicedelaytime(zigbeeMac)
            // A stored delay resumes the countdown in state 2 from its delayTime - nowTime; none
            // means idle.
            if (bean!=null){
                delayedTime = bean.delayTime
                nowTime = bean.nowTime
                nowDelayedTime = delayedTime - nowTime
                timeStyle(2)
                startTimer(nowDelayedTime)
            }else{
                timeStyle(-1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops both timers so their callbacks do not touch the views after the fragment is
        // destroyed.
        closeTimer?.cancel()
        uptimer.cancel()
    }
}
