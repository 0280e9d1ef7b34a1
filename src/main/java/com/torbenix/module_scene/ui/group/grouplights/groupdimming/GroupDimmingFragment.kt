/*
 * A screen for dimming a lighting group. Dragging on a touch pad changes brightness when the drag
 * is vertical and color temperature when it is horizontal, and tapping a row switches the group on
 * or off. On touch down the listener saves the start point and starting values. It then locks the
 * drag to one axis and turns the distance into a percentage of the SmartLightView's size, which it
 * passes to setProgressLumin or setProgressTemper. Those setters clamp the value, redraw the view
 * and the host activity, and send throttled commands through the view model. On finger up a final
 * command is sent. GroupTextEntity events from EventBus go through the same setters, and the
 * registration made in initView is removed in onDestroy.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupdimming

import android.os.CountDownTimer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.torbenix.module_scene.R
import com.torbenix.module_scene.custom.SmartLightView
import com.torbenix.module_scene.entity.GroupTextEntity
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.module_scene.ui.group.grouplights.GroupdetailsActivity
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pers.dpal.common.extension.safeLaunch
import kotlin.math.abs
import kotlin.math.roundToInt

open class GroupDimmingFragment(group: Group) : BaseGroupDetailFragment<GroupDimmingViewModel>(group) {

    override fun getLayoutId(): Int {
        return R.layout.group_dimming_fragment
    }

    override fun initView() {
        // Subscribes onEvent; this must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        OnTouchView()
        // The group-name flow is collected only for its side effects: its values are dropped and
        // any error is swallowed by the empty catch.
        safeLaunch {
            viewModel.getLocalGroupName(mGroup).catch { }
                .collect { }
        }
        // 10/10 matches the starting values of Lumin and Temper.
        if (activity is GroupdetailsActivity) {
            (activity as GroupdetailsActivity?)?.setPattern(10, 10, true)
        }
    }

    override fun initData() {
        // Brightness is applied at once, and color temperature is applied by a one-shot 100 ms
        // timer when it finishes.
        requireView().findViewById<SmartLightView>(R.id.gr_smart).setProgressLumin1(Lumin)
        object :CountDownTimer(100,100) {
            override fun onTick(millisUntilFinished: Long) {
            }
            override fun onFinish() {
                requireView().findViewById<SmartLightView>(R.id.gr_smart).setProgressTemper(Temper)
            }
        }.start()
    }

    override fun bindListener() {
        //点击记录全局开关状态
        requireView().findViewById<LinearLayout>(R.id.ll_onclick).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // "01" means on, so a tap while on switches to "02" and turns the lamp off; any
                // other value turns it on.
                if (nowswitchState == "01") {
                    nowswitchState = "02"
                    closeLamp()
                } else {
                    nowswitchState = "01"
                    openLamp()
                }
            }
        })
    }


    @Subscribe
    fun onEvent(groupTextEntity: GroupTextEntity) {
        // Stored first, then passed through the setters, so external values are clamped and can
        // also trigger a throttled send.
        Lumin = groupTextEntity.brightness
        Temper = groupTextEntity.colorTemp
        setProgressLumin(groupTextEntity.brightness)
        setProgressTemper(groupTextEntity.colorTemp)
    }

    //注册第一个视图的触摸事件
    protected fun OnTouchView() {
        requireView().findViewById<LinearLayout>(R.id.touch_bg).setOnTouchListener { view, event ->
            if (event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Saves the gesture baseline. The send baselines are reset to the current
                        // values, and the throttle timer restarts, so no mid-drag command goes out
                        // sooner than 300 ms after touch down.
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
                        //判断手指是否在屏幕上移动,否:不发控制指令,是:发控制指令
                        isFingerMove = ((y - yy != 0f) && (yy - y != 0f) && (x - yx != 0f) && (yx - x != 0f))
                        //判断手指是否在屏幕上移动,否:不关闭mqtt客户端,是:关闭mqtt客户端
                        downCloseMqtt = ((y - yy == 0f) || (yy - y == 0f) || (x - yx == 0f) || (yx - x== 0f))
                        var xx = abs(yx - x)
                        var yyAbs = abs(yy - y)
                        // The first move whose larger offset reaches 10 px picks the axis for the
                        // whole gesture. For example, dx 12 and dy 4 gives horizontal (du_lr = 2),
                        // and the lock holds until up or the next down.
                        if (xx >= 10 && xx > yyAbs && !du_lr_lock) {      //水平
                            du_lr = 2
                            du_lr_lock = true
                        } else if (yyAbs >= 10 && xx < yyAbs && !du_lr_lock) {//垂直
                            du_lr = 1
                            du_lr_lock = true
                        }

                        // 垂直
                        if ((y - yy > 1) || (yy - y) > 1) {
                            if (du_lr == 1) {
                                // Upward drags give a positive difference because screen y grows
                                // downward.
                                val ruoV = Math.round(y - yy).toFloat();
                                // Example: a view 400 px high and an 80 px upward drag give
                                // round(80 / 400 * 100) = 20, so Lumin = downluMin + 20.
                                val rulV =
                                    Math.round(ruoV / requireView().findViewById<SmartLightView>(R.id.gr_smart).getHeight() * 100);  //差值占视图高度的比例换算为亮度值(最大100)
                                if ((y - yy) > 1) { //向上增加
                                    // The sum may pass 100 or fall below 1; setProgressLumin
                                    // clamps it.
                                    Lumin = if (downluMin >= 100) downluMin else downluMin + rulV
                                } else {
                                    Lumin = downluMin + rulV;
                                }
                                setProgressLumin(Lumin)
                            }
                        }
                        //水平
                        if ((x - yx > 1) || (yx - x > 1)) {
                            if (du_lr == 2) {
                                // Example: a view 500 px wide and a 100 px drag to the right give
                                // 20 points of temperature; a drag to the left gives a negative
                                // value.
                                val rulV = ((yx - x).roundToInt()
                                    .toFloat() / requireView().findViewById<SmartLightView>(R.id.gr_smart).getWidth()
                                    * 100).roundToInt() //差值占视图宽度的比例换算为色温值(最大100)
                                if ((yx - x) > 1) { //向右增加
                                    Temper = if (downtemper >= 100) downtemper else downtemper + rulV
                                } else {
                                    Temper = downtemper + rulV
                                }
                                setProgressTemper(Temper)
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // Clears the axis lock and throttle state. Only the brightness baseline is
                        // reset here; movetemper is reset on the next down.
                        du_lr_lock = false
                        du_lr = 0
                        moveluMin = 0
                        moveluMintemperTime = false
                        if (isFingerMove) {
                            setViewModelBrightnessColorTempUp(Lumin, Temper)
                            // Both callbacks of this one-second timer are empty.
                            object :CountDownTimer(1000,1000) {
                                override fun onTick(millisUntilFinished: Long) {

                                }

                                override fun onFinish() {

                                }

                            }.start()

                            isFingerMove = false
                        }
                    }
                }
            }
            // Returning true consumes the event, which keeps MOVE and UP events coming to this
            // listener.
            true
        }
    }

    //设置亮度值,范围1~100
    internal fun setProgressLumin(lumin: Int) {
        // Clamps to 1..100; for example, 130 becomes 100 and -5 becomes 1.
        Lumin = if (lumin >= 100) 100 else if (lumin <= 1) 1 else lumin
        requireView().findViewById<SmartLightView>(R.id.gr_smart).setVisibility(View.VISIBLE)
        requireView().findViewById<SmartLightView>(R.id.gr_smart).setProgressLumin1(Lumin)
        if (activity is GroupdetailsActivity) {
            (activity as GroupdetailsActivity?)?.setPattern(Lumin, Temper, true)
        }

        //变化超过moveValue且节流计时结束时发送指令
        //Lumin==100/Temper==100作为边界参数
        if ((Math.abs(moveluMin - Lumin) >= moveValue && moveluMintemperTime) || (Lumin == 100 && moveluMin < 100)) {
            setViewModelBrightnessColorTemp(Lumin, Temper)
            moveluMin = Lumin
            timer.start()
            moveluMintemperTime = false
        }
    }

    //同理top
    internal fun setProgressTemper(temper: Int) {
        Temper = if (temper >= 100) 100 else if (temper <= 1) 1 else temper
        requireView().findViewById<SmartLightView>(R.id.gr_smart).setVisibility(View.VISIBLE)
        if (activity is GroupdetailsActivity) {
            (activity as GroupdetailsActivity?)?.setPattern(Lumin, Temper, true)
        }
        requireView().findViewById<SmartLightView>(R.id.gr_smart).setProgressTemper(Temper)
        // Works the same way with movetemper as its baseline, but it shares the throttle flag with
        // brightness, so a send on either axis closes the window for both.
        if ((Math.abs(movetemper - Temper) >= moveValue && moveluMintemperTime) || (Temper == 100 && movetemper < 100)) {
            setViewModelBrightnessColorTemp(Lumin, Temper)
            movetemper = Temper
            timer.start()
            moveluMintemperTime = false
        }
    }

    ////点击按键关灯
    private fun closeLamp() {
        // Hides the slider while off and sends the current values with the close command, so
        // turning the lamp back on can reuse them.
        requireView().findViewById<SmartLightView>(R.id.gr_smart).setVisibility(View.INVISIBLE)
        if (activity is GroupdetailsActivity) {
            (activity as GroupdetailsActivity?)?.setPattern(Lumin, Temper, false)
        }
        setViewModelCloseTemp(Lumin, Temper)
    }

    ////点击按键开灯
    private fun openLamp() {
        requireView().findViewById<SmartLightView>(R.id.gr_smart).setVisibility(View.VISIBLE)
        if (activity is GroupdetailsActivity) {
            (activity as GroupdetailsActivity?)?.setPattern(Lumin, Temper, true)
        }
        setViewModelOpenTemp(Lumin, Temper)
    }

    //    控制双色温亮度和色温
    private fun setViewModelBrightnessColorTemp(brightness: Int, colorTemp: Int) {
        // Used for throttled sends during a drag; the Up variant below makes the same view model
        // call on release and differs only in its log tag.
        safeLaunch {

            Log.d(
                "setViewModelBrightnessColorTemp: ",
                "发送指令-控制双色温亮度和色温" + brightness.toString() + "亮度" + colorTemp.toString() + "色温"
            )
            viewModel.groupTemperatureSetting(mGroup, brightness, colorTemp)//控制双色温亮度和色温
        }
    }

    //    手指抬起时发送亮度和色温
    internal fun setViewModelBrightnessColorTempUp(brightness: Int, colorTemp: Int) {
        safeLaunch {

            Log.d(
                "setViewModelBrightnessColorTemp_up: ",
                "发送指令-控制双色温亮度和色温up" + brightness.toString() + "亮度" + colorTemp.toString() + "色温"
            )
            viewModel.groupTemperatureSetting(mGroup, brightness, colorTemp)//控制双色温亮度和色温
        }
    }

    //    按键开灯
    private fun setViewModelOpenTemp(brightness: Int, colorTemp: Int) {
        safeLaunch {

            viewModel.openTemp(mGroup, brightness, colorTemp)//控制双色温亮度和色温
        }
    }

    private fun setViewModelCloseTemp(brightness: Int, colorTemp: Int) {
        safeLaunch {

            viewModel.closeTemp(mGroup, brightness, colorTemp)//控制双色温亮度和色温
        }
    }

    var Lumin:Int = 10//亮度
    var Temper:Int = 10//色温
    var movetemper = 0//色温
    var x= 0f
    var y= 0f
    var yx= 0f
    var yy= 0f//第一个视图的按下(x,y)与移动(yx,yy)坐标
    var isFingerMove = false
    var downCloseMqtt = true
    var moveluMin= 0
    var downluMin:Int = 0//按下时的亮度
    var downtemper:Int = 0//按下时的色温
    /**
     * Set by timer.onFinish and cleared after each send and on touch down and up.
     */
    var moveluMintemperTime = false//节流计时结束标志,为true时允许发送调光指令
    val moveValue = 5//滑动变化多少才发送控制指令
    //触摸移动时间限定
    var moveTimeValue = 300


    /**
     * Toggled by the click listener between "01" (on) and "02" (off).
     */
    var nowswitchState = "01"    //开关状态

    var setBrightness:String = "0"
    var setColorTemperature:String = "0"

    //判断触摸上下左右
    var du_lr_lock = false
    /**
     * 0 means no axis is chosen yet, 1 vertical (brightness), 2 horizontal (color temperature).
     */
    var du_lr = 0


    companion object {

        fun newInstance(group: Group): GroupDimmingFragment {
            return GroupDimmingFragment(group)
        }
    }


    /**
     * A one-shot 300 ms throttle: it is started on touch down and after each mid-drag send, and
     * when it finishes it allows the next send.
     */
    val timer = object : CountDownTimer(300L, 300L) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            moveluMintemperTime = true
        }
    }

    //销毁界面时注销EventBus
    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription made in initView.
        EventBus.getDefault().unregister(this)
    }


}
