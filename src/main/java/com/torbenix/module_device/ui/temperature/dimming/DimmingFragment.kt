/*
 * Fragment that controls a dimmable lamp with brightness and color temperature. A tap on the lamp
 * icon switches it on or off. Vertical drags on the touch area change brightness and horizontal
 * drags change color temperature, both clamped to 1..100 and drawn on smartLightView. Every change
 * is saved locally through the view model, but it is sent to the device only after a 300 ms
 * throttle window and a step of at least 5, and once more when the finger lifts. Sticky EventBus
 * status events overwrite the shown values, except during a drag and for one second after it.
 */
package com.torbenix.module_device.ui.temperature.dimming

import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.StatusEntily
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson
import kotlinx.android.synthetic.main.dimming_fragment.*
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.extension.safeLaunch
import kotlin.math.abs
import kotlin.math.roundToInt

open class DimmingFragment(device: Device) : BaseDeviceDetail1Fragment<DimmingViewModel>(device) {

    /**
     * y and x hold the ACTION_DOWN point and yx and yy the latest ACTION_MOVE point; drag offsets
     * are measured from the down point, not from the previous move.
     */
    var y: Float = 0f
    var yx: Float = 0f
    var yy: Float = 0f
    var x: Float = 0f


    /**
     * Once set during a drag, this keeps du_lr fixed until the next ACTION_DOWN or ACTION_UP, so a
     * diagonal drag cannot switch axis midway.
     */
    @JvmField
    var du_lr_lock: Boolean = false
    //0正常 1上下 2左右
    @JvmField
    var du_lr: Int = 0


    /**
     * Current brightness; setProgressLumin keeps it in 1..100, while initData and onEvent copy
     * device values in unchanged.
     */
    @JvmField
    var Lumin: Int = 0
    var Temper: Int = 0


    /**
     * Values at touch down; drag offsets are added to these, not to the running value.
     */
    var downluMin: Int = 0
    var downtemper: Int = 0


    /**
     * Last values sent to the device during the current drag, compared with the new value to
     * enforce the moveValue step.
     */
    var moveluMin: Int = 0
    var movetemper: Int = 0


    private val moveValue: Int = 5//间隔移动5更改值发送消息
    var moveTimeValue: Int = 300//更新UI间隔
    /**
     * True only while the throttle window is open: timer.onFinish sets it, and each send,
     * ACTION_DOWN and ACTION_UP clear it.
     */
    var moveluMintemperTime: Boolean = false
    var nowswitchState: String = "01"//01开 02关
    var setBrightness: String = "0"
    var setColorTemperature: String = "0"
    var jobCanle: Job? = null

    /**
     * When false, onEvent still replaces mDevice but leaves the switch state, icon and levels
     * untouched.
     */
    var downCloseMqtt: Boolean = true


    override fun getLayoutId(): Int {
        return R.layout.dimming_fragment
    }

    override fun initView() {
        EventBus.getDefault().register(this);
        OnTouchView()
    }

    /**
     * Seeds state from the stored device. A null JSON result becomes a default action, an empty
     * level string keeps the current value, and toInt throws on a non-numeric one.
     */
    override fun initData() {
        nowswitchState = mDevice.switchState.toString()
        var dl = Gson().fromJson(mDevice.actions, DoubleColorTempAction::class.java)
        if (dl==null) dl= DoubleColorTempAction()
        if (dl.setBrightness.isNotEmpty()) {
            Lumin = dl.setBrightness.toInt()
        }
        if (dl.setColorTemperature.isNotEmpty()) {
            Temper = dl.setColorTemperature.toInt()
        }
        if (nowswitchState == "01") {
            deng.setImageResource(R.drawable.deng)
            smartLightView.visibility = View.VISIBLE
            smartLightView.setProgressLumin1(Lumin)
            // One-shot 100 ms timer: brightness is drawn at once and temperature when it finishes.
            object : CountDownTimer(100, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    smartLightView.setProgressTemper1(Temper)
                }
            }.start()
        } else {
            deng.setImageResource(R.drawable.deng_close)
            smartLightView.visibility = View.INVISIBLE

        }
        jobCanle?.cancel()
        jobCanle = safeLaunch {
        }

    }

    /**
     * Main-thread sticky subscriber, so registering in initView at once delivers the last posted
     * status. Events for other device ids are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(statusEntily: StatusEntily) {
        if (statusEntily.getmDevice().id != mDevice.id) return
        mDevice = statusEntily.getmDevice()
        if (!downCloseMqtt) {
            return
        }
        nowswitchState = statusEntily.switchState
        if (statusEntily.switchState == "01") {
            deng.setImageResource(R.drawable.deng)
            smartLightView.visibility = View.VISIBLE
            Lumin = statusEntily.brightness
            smartLightView.setProgressLumin1(Lumin)
            Temper = statusEntily.colorTemperature
            // With a zero duration, start() calls onFinish right away, so temperature is drawn
            // just after brightness within this call.
            object : CountDownTimer(0, 0) {
                override fun onTick(millisUntilFinished: Long) {

                }
                override fun onFinish() {
                    smartLightView.setProgressTemper1(Temper)
                }
            }.start()
        } else {
            deng.setImageResource(R.drawable.deng_close)
            smartLightView.visibility = View.INVISIBLE

        }
    }

    /**
     * Merges switch state and both levels into the device's stored action JSON, with mode "83",
     * and writes it through openTempLocalDB. mDevice.actions is read inside the coroutine and is
     * not updated here.
     */
    private fun setBrightnessColorTemp(switchState: String, brightness: Int, colorTemp: Int) {
        safeLaunch {
            var dl = Gson().fromJson(mDevice.actions, DoubleColorTempAction::class.java)
            if (dl==null) dl= DoubleColorTempAction()
            dl.setColorTemperature = colorTemp.toString()
            dl.setBrightness = brightness.toString()
            dl.switchState = switchState
            dl.mode = "83"
            viewModel.openTempLocalDB(mDevice.id, Gson().toJson(dl))

        }

    }

    /**
     * nowswitchState is flipped before the lamp call, so a second tap always takes the opposite
     * branch.
     */
    override fun bindListener() {
        deng.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (nowswitchState.equals("01")) {
                    nowswitchState = "02"
                    closeLamp()
                } else {
                    nowswitchState = "01"
                    openLamp()
                }
            }
        })


    }

    /**
     * Besides the local save, this copies the current levels into mDevice.actions and keeps its
     * other fields, so the device passed to openTemp carries them.
     */
    private fun openLamp() {
        deng.setImageResource(R.drawable.deng)
        smartLightView.visibility = View.VISIBLE
        // 设置为开状态'
        setBrightnessColorTemp("01", Lumin, Temper)
        var actionX = Gson().fromJson(mDevice.actions, DoubleColorTempAction::class.java)
        if (actionX==null) actionX= DoubleColorTempAction()
        actionX.setBrightness = Lumin.toString()
        actionX.setColorTemperature = Temper.toString()
        mDevice.actions = Gson().toJson(actionX)
        setViewModelOpenTemp(mDevice)
    }

    /**
     * Only the switch state changes here; mDevice.actions keeps its previous levels.
     */
    private fun closeLamp() {
        deng.setImageResource(R.drawable.deng_close)
        smartLightView.visibility = View.INVISIBLE
        //设置为关状态
        setBrightnessColorTemp("02", Lumin, Temper)
        setViewModelCloseTemp(mDevice)
    }


    /**
     * Clamps, draws, saves as switched on, then sends if the throttle allows. Example: X=130 gives
     * 100 and X=-4 gives 1. With moveluMin 40, a value of 43 is not sent, and 46 after the window
     * opened is sent, setting moveluMin to 46 and restarting the 300 ms timer. Reaching 100 from
     * below is always sent, even inside the window.
     */
    fun setProgressLumin(X: Int) {
        if (X >= 100) {
            Lumin = 100
        } else if (X <= 1) {
            Lumin = 1
        } else {
            Lumin = X
        }
        smartLightView.visibility = View.VISIBLE
        smartLightView.setProgressLumin1(Lumin)
        setBrightnessColorTemp("01", Lumin, Temper)
        if ((abs(moveluMin - Lumin) >= moveValue && moveluMintemperTime) || (Lumin == 100 && moveluMin < 100)) {
            //更新
            setViewModelBrightnessColorTemp(Lumin, Temper)
            moveluMin = Lumin
            timer.start()
            moveluMintemperTime = false
        }

    }

    /**
     * Same clamp, save and throttle as setProgressLumin, sharing its timer and window flag, so one
     * send closes the window for both levels.
     */
    fun setProgressTemper(Y: Int) {
        if (Y >= 100) {
            Temper = 100
        } else if (Y <= 1) {
            Temper = 1
        } else {
            Temper = Y
        }
        smartLightView.visibility = View.VISIBLE
        object : CountDownTimer(0, 0) {
            override fun onTick(millisUntilFinished: Long) {

            }
            override fun onFinish() {
                smartLightView.setProgressTemper1(Temper)
            }
        }.start()
        setBrightnessColorTemp("01", Lumin, Temper)
        if ((abs(movetemper - Temper) >= moveValue && moveluMintemperTime) || (Temper == 100 && movetemper < 100)) {
            //更新
            setViewModelBrightnessColorTemp(Lumin, Temper)
            movetemper = Temper
            timer.start()
            moveluMintemperTime = false
        }

    }


    /**
     * True only when the last move differed from the down point on both axes; it decides whether a
     * lift sends final values and pauses status events.
     */
    var isFingerMove: Boolean = false

    /**
     * 手动定时线程
     */
    val timer = object : CountDownTimer(moveTimeValue.toLong(), moveTimeValue.toLong()) {
        override fun onTick(p0: Long) {
        }

        // One-shot timer: moveTimeValue is read when the timer is built, so changing it later has
        // no effect here.
        override fun onFinish() {
            moveluMintemperTime = true
        }
    }

    protected fun OnTouchView() {
        touch_bg.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null) {
                    when (event.action) {
                        // The window starts closed and the timer is restarted, so the first
                        // throttled send comes at least 300 ms after touch down.
                        MotionEvent.ACTION_DOWN -> {
                            x = event.x
                            y = event.y
                            downluMin = Lumin
                            downtemper = Temper
                            du_lr_lock = false
                            du_lr = 0
                            moveluMin = Lumin
                            movetemper = Temper
                            moveluMintemperTime = false
                            isFingerMove = false
                            timer.start()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            yx = event.x
                            yy = event.y
                            // These two are always opposite: equal coordinates on either axis mark
                            // the finger as not moving and let status events through.
                            isFingerMove = y - yy != 0f && yy - y != 0f && x - yx != 0f && yx - x != 0f
                            downCloseMqtt = if (y - yy == 0f || yy - y == 0f || x - yx == 0f || yx - x == 0f) true else false
                            // The first move that is 10 px or more along its larger axis picks the
                            // direction; equal offsets on both axes lock nothing.
                            if (abs(yx - x) >= 10 && abs(yx - x) > abs(yy - y) && du_lr_lock == false) {
                                du_lr = 2
                                du_lr_lock = true
                            } else if (abs(yy - y) >= 10 && abs(yx - x) < abs(yy - y) && du_lr_lock == false) {
                                du_lr = 1
                                du_lr_lock = true
                            }
                            // Screen y grows downward, so y - yy is positive for an upward drag.
                            // Example: view height 400 and a 100 px upward drag give Fi 25, so a
                            // start of 50 becomes 75. When the start is already 100 or more, an
                            // upward drag holds it.
                            if ((y - yy > 1 || yy - y > 1) && du_lr == 1) {
                                //上下
                                var Ff = (y - yy).roundToInt().toFloat()
                                var Fi = ((Ff / smartLightView.height) * 100).roundToInt()
                                Lumin = if (y - yy > 1) {
                                    if (downluMin >= 100) {
                                        downluMin
                                    } else {
                                        downluMin + Fi
                                    }
                                } else {
                                    downluMin + Fi
                                }
                                setProgressLumin(Lumin)
                            } else if ((x - yx > 1 || yx - x > 1) && du_lr == 2) {
                                //左右
                                var Ff = (yx - x).roundToInt().toFloat()
                                var Fi = ((Ff / smartLightView.width) * 100).roundToInt()
                                Temper = if (yx - x > 1) {
                                    if (downtemper >= 100) {
                                        downtemper
                                    } else {
                                        downtemper + Fi
                                    }
                                } else {
                                    downtemper + Fi
                                }
                                setProgressTemper(Temper)
                            }
                        }
                        // Ends the drag: the direction resets and the timer stops. After real
                        // movement the final levels are sent, and status events stay blocked for
                        // one more second.
                        MotionEvent.ACTION_UP -> {
                            du_lr_lock = false
                            du_lr = 0
                            moveluMin = 0
                            moveluMintemperTime = false
                            timer.cancel()
                            if (isFingerMove) {
                                setViewModelBrightnessColorTempUp(Lumin, Temper)
                                // 抬起1秒后再接收设备状态推送
                                val upTimer = object : CountDownTimer(1000, 1000) {
                                    override fun onTick(millisUntilFinished: Long) {
                                    }

                                    override fun onFinish() {
                                        downCloseMqtt = true
                                    }
                                }
                                upTimer.start()
                                isFingerMove = false
                            }
                        }
                    }
                }
                // Returning true claims the gesture, so ACTION_MOVE and ACTION_UP keep arriving
                // here.
                return true
            }
        })
    }

    private fun setViewModelBrightnessColorTemp(brightness: Int, colorTemp: Int) {
        safeLaunch {
            viewModel.controlBrightnessColorTemp(mDevice, brightness, colorTemp)
        }
    }

    /**
     * Same call as setViewModelBrightnessColorTemp; this one is used for the final send on lift.
     */
    fun setViewModelBrightnessColorTempUp(brightness: Int, colorTemp: Int) {
        safeLaunch {
            viewModel.controlBrightnessColorTemp(mDevice, brightness, colorTemp)
        }
    }

    private fun setViewModelOpenTemp(mDevice: Device) {
        safeLaunch {
            viewModel.openTemp(mDevice)
        }
    }

    private fun setViewModelCloseTemp(mDevice: Device) {
        safeLaunch {
            viewModel.closeTemp(mDevice)
        }
    }

    /**
     * Stops EventBus delivery so status events no longer reach these views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Builds the fragment for the given device; no arguments bundle is used.
         */
        fun newInstance(device: Device): DimmingFragment {
            return DimmingFragment(device)
        }
    }

}
