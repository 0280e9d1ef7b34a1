/*
 * Edits one curtain timer entry. It takes an optional timer and the device from the launching
 * intent, then fills hour, minute and second wheels, a position seek bar and seven weekday toggles
 * from that timer, or from defaults when the timer's week mask is not positive. The seek bar
 * writes its snapped position into the timer when the finger lifts. The wheels and weekday toggles
 * are read only when the title bar's right action saves. Saving builds the week bitmask, sends a
 * one-element list through the view model, and on success returns RESULT_OK and finishes.
 */
package com.torbenix.module_device.ui.devicedetail.wifi.curtain.time.settime

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.WifiCurtain
import com.xw.repo.BubbleSeekBar
import java.util.Calendar
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

class SetWifiCurtainTimerActivity : BaseViewModelActivity<SetWifiCurtainTimerViewModel>() {

    /**
     * The timer being edited. It comes from the "timer" extra or is created fresh in initView, so
     * it is non-null after initView; the save path and the listeners depend on that through !!.
     */
    private var timerArrayBean: WifiCurtain.Timer.TimerBean.TimerArrayBean? = null

    /**
     * Taken from the "device" extra. addTimer passes it with !!, so a launch without this extra
     * fails only when saving.
     */
    var device: Device? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_set_wifi_curtain_timer
    }

    /**
     * Each list index equals the value it labels (index 7 is "7时"), so a wheel's currentItem can
     * be used directly as the hour, minute or second.
     */
    private val hours = mutableListOf<String>()
    private val minutes = mutableListOf<String>()
    private val seconds = mutableListOf<String>()

    /**
     * The adapters wrap these same lists, which initView fills before attaching the adapters to
     * the wheels.
     */
    private var hourAdapter = ArrayWheelAdapter(hours)
    private var minuteAdapter = ArrayWheelAdapter(minutes)
    private var secondsAdapter = ArrayWheelAdapter(seconds)

    /**
     * Reused for every save: it is cleared and holds exactly one entry when sent.
     */
    var timerArray = ArrayList<WifiCurtain.Timer.TimerBean.TimerArrayBean>()

    override fun initView() {
        timerArrayBean = intent.getParcelableExtra("timer")
        device = intent.getParcelableExtra(("device"))
        // Gives 24 hour labels, 0 to 23, matching HOUR_OF_DAY below.
        for (i in 0..23) {
            hours.add("${i}时")
        }
        for (i in 0..59) {
            minutes.add("${i}分")
        }
        for (i in 0..59) {
            seconds.add("${i}秒")
        }

        // All three wheels are cyclic and show five rows with the label centred, so scrolling past
        // 23 or 59 wraps back to 0.
        val hourWheel = findViewById<WheelView>(R.id.wv_hour)
        hourWheel.setLineSpacingMultiplier(2.5F)
        hourWheel.setCyclic(true)
        hourWheel.adapter = hourAdapter
        hourWheel.setItemsVisibleCount(5)
        hourWheel.isCenterLabel(true)

        val minuteWheel = findViewById<WheelView>(R.id.wv_minute)
        minuteWheel.setLineSpacingMultiplier(2.5F)
        minuteWheel.setCyclic(true)
        minuteWheel.adapter = minuteAdapter
        minuteWheel.setItemsVisibleCount(5)
        minuteWheel.isCenterLabel(true)

        val secondsWheel = findViewById<WheelView>(R.id.wv_second)
        secondsWheel.setLineSpacingMultiplier(2.5F)
        secondsWheel.setCyclic(true)
        secondsWheel.adapter = secondsAdapter
        secondsWheel.setItemsVisibleCount(5)
        secondsWheel.isCenterLabel(true)

        // Without a "timer" extra a blank instance is created, and its week value decides whether
        // the defaults below apply.
        if (timerArrayBean == null) {
            timerArrayBean = WifiCurtain.Timer.TimerBean.TimerArrayBean()
        }
        // A non-positive week mask is treated as a new timer: it is enabled, controlType is 2,
        // controlState is 100, the mask is Monday only (1), and the time is the current
        // device-local time of day.
        if (timerArrayBean!!.week <= 0) {
            timerArrayBean!!.enable = 1
            timerArrayBean!!.controlType = 2
            timerArrayBean!!.controlState = 100
            timerArrayBean!!.week = 1
            findViewById<ImageView>(R.id.iv_monday).isSelected = true
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            val second = calendar.get(Calendar.SECOND)
            timerArrayBean!!.hour = hour
            timerArrayBean!!.minute = minute
            timerArrayBean!!.second = second
        }

        val bubbleSeekBar =
                findViewById<BubbleSeekBar>(R.id.bsb)
        // controlState doubles as the seek bar progress, so 100 shows as fully open.
        bubbleSeekBar.setProgress(timerArrayBean!!.controlState.toFloat())
        hourWheel.currentItem = timerArrayBean!!.hour
        minuteWheel.currentItem = timerArrayBean!!.minute
        secondsWheel.currentItem = timerArrayBean!!.second
        // The week bits are Monday 1, Tuesday 2, Wednesday 4, Thursday 8, Friday 16, Saturday 32
        // and Sunday 64. For example, week 21 = 1+4+16 selects Monday, Wednesday and Friday. The
        // infix and binds tighter than ==, so each test is (week and bit) == bit.
        if (timerArrayBean!!.week and 1 == 1) {
            findViewById<ImageView>(R.id.iv_monday).isSelected = true
        }
        if (timerArrayBean!!.week and 2 == 2) {
            findViewById<ImageView>(R.id.iv_tuesday).isSelected = true
        }
        if (timerArrayBean!!.week and 4 == 4) {
            findViewById<ImageView>(R.id.iv_wednesday).isSelected = true
        }
        if (timerArrayBean!!.week and 8 == 8) {
            findViewById<ImageView>(R.id.iv_thursday).isSelected = true
        }
        if (timerArrayBean!!.week and 16 == 16) {
            findViewById<ImageView>(R.id.iv_friday).isSelected = true
        }
        if (timerArrayBean!!.week and 32 == 32) {
            findViewById<ImageView>(R.id.iv_saturday).isSelected = true
        }
        if (timerArrayBean!!.week and 64 == 64) {
            findViewById<ImageView>(R.id.iv_sunday).isSelected = true
        }



    }

    /**
     * Replaces the seek bar's section labels with closed, quarter, half, three-quarter and fully
     * open text.
     */
    override fun initData() {
        val bubbleSeekBar =
                findViewById<BubbleSeekBar>(R.id.bsb)
        bubbleSeekBar.setCustomSectionTextArray(BubbleSeekBar.CustomSectionTextArray { sectionCount, array ->
            array.clear()
            // Labels fall on quarters of the section count. With 4 sections they sit at 0, 1, 2,
            // 3 and 4. The integer division makes every label sit
            // at 0 when the count is below 4.
            array.put(sectionCount / 4 * 0, "关")
            array.put(sectionCount / 4 * 1, "开1/4")
            array.put(sectionCount / 4 * 2, "开半")
            array.put(sectionCount / 4 * 3, "开3/4")
            array.put(sectionCount / 4 * 4, "全开")
            array
        })
    }

    override fun bindListener() {
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            // addTimer runs only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                addTimer()
            }
        }
        // Of the three callbacks, only the action-up one changes state.
        findViewById<BubbleSeekBar>(R.id.bsb)
                .setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                bubbleSeekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float
            ) {

            }

            override fun getProgressOnFinally(
                bubbleSeekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float
            ) {

            }

            override fun getProgressOnActionUp(
                bubbleSeekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float
            ) {
                // Snaps to the nearest quarter: a remainder above 12 rounds up, and a remainder of
                // 12 or less rounds down. For example, 37 has remainder 12 and gives 25, 38 has
                // remainder 13 and gives 50, 88 gives 100, and 100 has remainder 0 and gives 100.
                val p = when {
                    progress.rem(25) > 12 -> {
                        when {
                            progress < 25 -> {
                                25
                            }
                            progress < 50 -> {
                                50
                            }
                            progress < 75 -> {
                                75
                            }
                            else -> {
                                100
                            }
                        }
                    }

                    else -> {
                        when {
                            progress < 25 -> {
                                0
                            }
                            progress < 50 -> {
                                25
                            }
                            progress < 75 -> {
                                50
                            }
                            progress < 100 -> {
                                75
                            }
                            else -> {
                                100
                            }
                        }
                    }
                }
                // Only the stored value is snapped here; the seek bar itself keeps the unsnapped
                // position on screen.
                timerArrayBean?.controlType = 2
                timerArrayBean?.controlState = p
            }
        })
        //周一
        findViewById<RelativeLayout>(R.id.rl_monday).setOnClickListener {
            findViewById<ImageView>(R.id.iv_monday).isSelected =
                    !findViewById<ImageView>(R.id.iv_monday).isSelected

        }
        //周二
        findViewById<RelativeLayout>(R.id.rl_tuesday).setOnClickListener {
            findViewById<ImageView>(R.id.iv_tuesday).isSelected =
                    !findViewById<ImageView>(R.id.iv_tuesday).isSelected
        }
        //周三
        findViewById<RelativeLayout>(R.id.rl_wednesday).setOnClickListener {
            findViewById<ImageView>(R.id.iv_wednesday).isSelected =
                    !findViewById<ImageView>(R.id.iv_wednesday).isSelected
        }
        //周四
        findViewById<RelativeLayout>(R.id.rl_thursday).setOnClickListener {
            findViewById<ImageView>(R.id.iv_thursday).isSelected =
                    !findViewById<ImageView>(R.id.iv_thursday).isSelected
        }
        //周五
        findViewById<RelativeLayout>(R.id.rl_friday).setOnClickListener {
            findViewById<ImageView>(R.id.iv_friday).isSelected =
                    !findViewById<ImageView>(R.id.iv_friday).isSelected
        }
        //周六
        findViewById<RelativeLayout>(R.id.rl_saturday).setOnClickListener {
            findViewById<ImageView>(R.id.iv_saturday).isSelected =
                    !findViewById<ImageView>(R.id.iv_saturday).isSelected
        }
        //周日
        findViewById<RelativeLayout>(R.id.rl_sunday).setOnClickListener {
            findViewById<ImageView>(R.id.iv_sunday).isSelected =
                    !findViewById<ImageView>(R.id.iv_sunday).isSelected
        }
    }



    private fun addTimer() {
        // The mask is rebuilt from the toggles each time. Each bit is added at most once, so the
        // sum equals a bitwise OR.
        timerArrayBean!!.week = 0
        if (findViewById<ImageView>(R.id.iv_monday).isSelected) {
            timerArrayBean!!.week += 1
        }
        if (findViewById<ImageView>(R.id.iv_tuesday).isSelected) {
            timerArrayBean!!.week += 2
        }
        if (findViewById<ImageView>(R.id.iv_wednesday).isSelected) {
            timerArrayBean!!.week += 4
        }
        if (findViewById<ImageView>(R.id.iv_thursday).isSelected) {
            timerArrayBean!!.week += 8
        }
        if (findViewById<ImageView>(R.id.iv_friday).isSelected) {
            timerArrayBean!!.week += 16
        }
        if (findViewById<ImageView>(R.id.iv_saturday).isSelected) {
            timerArrayBean!!.week += 32
        }
        if (findViewById<ImageView>(R.id.iv_sunday).isSelected) {
            timerArrayBean!!.week += 64
        }
        // With no day selected, a toast asks the user to choose a day and nothing is sent. The
        // timer is left with week 0 until the next attempt.
        if (timerArrayBean!!.week <= 0) {
            ToastUtils.showToast("请选择星期")
            return
        }
        // Because of the label lists, the wheel indexes are the time values themselves.
        timerArrayBean!!.hour = findViewById<WheelView>(R.id.wv_hour).currentItem
        timerArrayBean!!.minute = findViewById<WheelView>(R.id.wv_minute).currentItem
        timerArrayBean!!.second = findViewById<WheelView>(R.id.wv_second).currentItem
        // The wheel and day values are written before the request is launched, so they are already
        // in the timer that is sent.
        safeLaunch {
            timerArray.clear()
            timerArray.add(timerArrayBean!!)
            val response = viewModel.setWiFiDeviceTime(device!!, timerArray)
            // A response that is not successful shows nothing, and the activity stays open for
            // another try.
            if (response.success) {
                ToastUtils.showToast(response.msg)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }


    /**
     * Only delegates to the superclass and adds no cleanup of its own.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
