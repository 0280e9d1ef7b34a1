/*
 * Edits one timed task for an air conditioner: a start time on two wheels, a repetition interval
 * and count, and a command made of power, mode, fan speed, swing and temperature. The task's
 * current values arrive as a sticky TimedTaskReqDTO when initView registers with EventBus, and
 * that handler fills the fields before initView renders the rows. Dialog callbacks update the same
 * fields and the row text. The title bar's right text saves through
 * viewModel.modifyInfraredDevice, and the delete text goes through deleteTimingTask. Both show a
 * loading dialog and start a six-second timer. The reply comes back as a TimedTaskEvent, and on
 * success the activity returns RESULT_OK and finishes.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.timing

import android.graphics.Color
import android.os.CountDownTimer
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.torbenix.module_device.R
import com.torbenix.module_mqtt.entity.MqttDeviceTimedTask
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import java.text.DecimalFormat
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.ExecuteOrderDialog
import pers.dpal.common.dialog.RepetitionIntervalDialog
import pers.dpal.common.event.TimedTaskEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView
import pers.dpal.common.widget.titlebar.TitleBar4

class TimedtaskActivity : BaseViewModelActivity<TimedtaskViewModel>() {
    /**
     * Read from the "mDevice" intent extra; both save and delete dereference it with !!.
     */
    private var device: Device? = null
    /**
     * Task slot from the "number" extra, default 0, passed unchanged to both view-model calls.
     */
    var number: Int = 0
    /**
     * Command state shared by initView, the command dialog and the save call: onoff is power,
     * pattern indexes mode 0..4 (auto, cold, dehumidify, wind, heat), direction is 0..1 and speed
     * is 0..3.
     */
    var onoff: Boolean = false
    var pattern: Int = 0
    var direction: Int = 0
    var speed: Int = 0
    private val hours: MutableList<String> = ArrayList()
    private val minutes: MutableList<String> = ArrayList()
    /**
     * These adapters wrap hours and minutes, which initView fills only after registration has
     * already run the sticky handler that attaches the adapters to the wheels.
     */
    private var hourAdapter: ArrayWheelAdapter<String> = ArrayWheelAdapter(hours)
    private var minuteAdapter: ArrayWheelAdapter<String> = ArrayWheelAdapter(minutes)
    /**
     * Taken from the DTO status and sent back unchanged on save; nothing on this screen edits it.
     */
    var taskEnable: Int = 1
    /**
     * Chooses the toast texts in onEvent: deleteTimingTask sets "1" and modifyDevice sets "0".
     */
    var type: String = "0"
    override fun getLayoutId(): Int = R.layout.activity_timedtask

    override fun initData() {
    }

    override fun initView() {
        // Registering delivers the sticky TimedTaskReqDTO right away on the main thread, so the
        // fields read below already hold the task's values; moving this after the when blocks
        // would render the defaults instead.
        EventBus.getDefault().register(this)
        val bar: ImmersionBar = ImmersionBar.with(this)

        bar.statusBarDarkFont(true)

        bar.statusBarColor("#ffffff")

        bar.init()
        findViewById<SimpleItemView>(R.id.item_interval).setRightColor()
        findViewById<SimpleItemView>(R.id.item_command).setRightColor()
        device = intent.getParcelableExtra("mDevice")
        number = intent.getIntExtra("number", 0)
        // Builds "00".."23" and "00".."59" so a wheel index equals its numeric value; for example,
        // index 7 shows "07". The save handler relies on this by sending currentItem as the hour
        // or minute.
        for (i in 0..23) {
            if (i < 10) {
                val df = DecimalFormat("00")
                hours.add(df.format(i))
            } else {
                hours.add(i.toString())
            }
        }
        for (j in 0..59) {
            if (j < 10) {
                val df = DecimalFormat("00")
                minutes.add(df.format(j))
            } else {
                minutes.add(j.toString())
            }
        }
        // Only the eight intervals the dialog offers get a label, and any other value leaves the
        // row's layout text. For 1440 the stored repeatTime is one less than the shown count, so 0
        // displays as "24小时,1次".
        when (taskInterval) {
            10 -> {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("10分钟,${repeatTime}次")
            }
            20 -> {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("20分钟,${repeatTime}次")
            }
            30 -> {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("30分钟,${repeatTime}次")
            }
            60 -> {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("1小时,${repeatTime}次")
            }
            240 -> {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("4小时,${repeatTime}次")
            }
            480 -> {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("8小时,${repeatTime}次")
            }
            720 -> {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("12小时,${repeatTime}次")
            }
            1440 -> {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("24小时,${repeatTime + 1}次")
            }
        }
        // With power off the row reads just "关". Otherwise it joins the temperature, mode, speed
        // and swing labels, and an unknown index becomes an empty string.
        if (onoff) {
            val text = when (pattern) {
                0 -> {
                    "自动"
                }
                1 -> {
                    "制冷"
                }
                2 -> {
                    "除湿"
                }
                3 -> {
                    "新风"
                }
                4 -> {
                    "制热"
                }
                else -> {
                    ""
                }
            }
            val text1 = when (speed) {
                0 -> {
                    "自动"
                }
                1 -> {
                    "低速"
                }
                2 -> {
                    "中速"
                }
                3 -> {
                    "高速"
                }
                else -> {
                    ""
                }
            }
            val text2 = when (direction) {
                0 -> {
                    "自动摆风"
                }
                1 -> {
                    "手动摆风"
                }
                else -> {
                    ""
                }
            }
            findViewById<SimpleItemView>(R.id.item_command).setContent("$degrees℃  $text  $text1  $text2")
        } else {
            findViewById<SimpleItemView>(R.id.item_command).setContent("关")
        }
    }

    /**
     * Dismisses the loading dialog if no reply arrives within six seconds.
     */
    var uptimer1: CountDownTimer = object : CountDownTimer(6000, 6000) {
        // The tick interval equals the total duration, so only onFinish does any work.
        override fun onTick(millisUntilFinished: Long) {
        }

        // Runs only if no reply cancels the timer first; it closes the dialog and shows a toast
        // but leaves the activity open so the user can try again.
        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("请求超时,请重试")
        }
    }

    /**
     * With the default thread mode this runs on whichever thread posts the event. The data string
     * is parsed as MqttDeviceTimedTask, replies whose type is not "timedTask" are ignored, and
     * code "00" marks success.
     */
    @Subscribe
    fun onEvent(timedTaskEvent: TimedTaskEvent) {
        val mqttDeviceTimedTask = Gson().fromJson<MqttDeviceTimedTask>(
            timedTaskEvent.data,
            MqttDeviceTimedTask::class.java
        )
        if (mqttDeviceTimedTask.type == "timedTask") {
            if (mqttDeviceTimedTask.code == "00") {
                if (type == "1") {
                    ToastUtils.showToast("删除定时任务成功")
                } else {
                    ToastUtils.showToast("保存定时任务成功")
                }
                // Cancelling before finish stops the six-second timer from showing a timeout toast
                // after a successful reply.
                uptimer1.cancel()
                CommonLoadingDialog.dismiss()
                // Posts Time(true) on the bus and sets RESULT_OK before the screen closes.
                EventBus.getDefault().post(Time(true))
                setResult(RESULT_OK)
                finish()
            } else {
                if (type == "1") {
                    ToastUtils.showToast("删除定时任务失败")
                } else {
                    ToastUtils.showToast("保存定时任务失败")
                }
                // A failure reply closes the loading dialog but keeps the screen and its current
                // values in place.
                CommonLoadingDialog.dismiss()
            }
        }
    }

    /**
     * Defaults used until the sticky DTO overrides them: an interval of 1440 minutes (daily), 24
     * ℃, and repeatTime 0, which for the daily interval means one run.
     */
    var taskInterval = 1440
    var degrees = 24
    var repeatTime = 0

    /**
     * Because it is sticky, a DTO posted before this activity existed is still received at
     * registration. It positions both wheels and sets every command field from the task.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(timedTaskReqDTO: TimedTaskReqDTO) {
        val instance: Calendar = Calendar.getInstance()
        val hour: Int = instance.get(Calendar.HOUR_OF_DAY)
        var hh = ""
        var mm = ""
        // startTime is read as "HH:mm". For example, "08:30" splits into "08" and "30", and toInt
        // selects indexes 8 and 30. With fewer than two parts, both wheels fall back to the
        // current hour and minute.
        if (timedTaskReqDTO.startTime!!.split(":").size < 2) {
            hh = ""
            mm = ""
        } else {
            hh = timedTaskReqDTO.startTime!!.split(":")[0] ?: ""
            mm = timedTaskReqDTO.startTime!!.split(":")[1] ?: ""
        }
        val wvHours: WheelView = findViewById(R.id.wv_start)
        wvHours.setLineSpacingMultiplier(2.5f)
        wvHours.setTextSize(45f)
        wvHours.setItemsVisibleCount(3)
        wvHours.setIsOptions(true)
        wvHours.setTextColorCenter(Color.parseColor("#024AFF"))
        wvHours.setTextColorOut(Color.parseColor("#91B0FF"))
        wvHours.isCenterLabel(true)
        wvHours.setAdapter(hourAdapter)
        // Cyclic wheels wrap, so scrolling past 23 returns to 00.
        wvHours.setCyclic(true)
        wvHours.setCurrentItem(if (hh != "") hh.toInt() else hour)
        val minute: Int = instance.get(Calendar.MINUTE)
        val wvMinutes: WheelView = findViewById(R.id.wv_end)
        wvMinutes.setLineSpacingMultiplier(2.5f)
        wvMinutes.setTextSize(45f)
        wvMinutes.setIsOptions(true)
        wvMinutes.setItemsVisibleCount(3)
        wvMinutes.isCenterLabel(true)
        wvMinutes.setTextColorCenter(Color.parseColor("#024AFF"))
        wvMinutes.setTextColorOut(Color.parseColor("#91B0FF"))
        wvMinutes.setAdapter(minuteAdapter)
        wvMinutes.setCyclic(true)
        wvMinutes.setCurrentItem(if (mm != "") mm.toInt() else minute)

        // A zero interval counts as unset and becomes the daily default of 1440.
        taskInterval =
                if (timedTaskReqDTO.taskInterval != 0) timedTaskReqDTO.taskInterval else 1440
        repeatTime = if (timedTaskReqDTO.repeatTime != 0) timedTaskReqDTO.repeatTime else 0
        // Only "ON" and "OFF" are recognised: another non-empty value leaves onoff as it was, and
        // an empty one turns it off. The mode, speed and direction mappings below follow the same
        // rule, defaulting to 0 when empty.
        if (timedTaskReqDTO.acSwitch != "") {
            if (timedTaskReqDTO.acSwitch == "ON") {
                onoff = true
            } else if (timedTaskReqDTO.acSwitch == "OFF") {
                onoff = false
            }
        } else {
            onoff = false
        }
        if (timedTaskReqDTO.acMode != "") {
            when (timedTaskReqDTO.acMode) {
                "AUTO" -> {
                    pattern = 0
                }
                "COLD" -> {
                    pattern = 1
                }
                "DEHUMIDIFICATION" -> {
                    pattern = 2
                }
                "WIND" -> {
                    pattern = 3
                }
                "HEAT" -> {
                    pattern = 4
                }
            }
        } else {
            pattern = 0
        }

        if (timedTaskReqDTO.acWindSpeed != "") {
            when (timedTaskReqDTO.acWindSpeed) {
                "AUTO" -> {
                    speed = 0
                }
                "LOW" -> {
                    speed = 1
                }
                "MID" -> {
                    speed = 2
                }
                "HIGH" -> {
                    speed = 3
                }
            }
        } else {
            speed = 0
        }
        if (timedTaskReqDTO.acWindDirection != "") {
            if (timedTaskReqDTO.acWindDirection == "AUTO") {
                direction = 0
            } else if (timedTaskReqDTO.acWindDirection == "MANUAL") {
                direction = 1
            }
        } else {
            direction = 0
        }
        // A temperature of 0 counts as missing and is replaced by 24.
        degrees = if (timedTaskReqDTO.acTemp != 0) timedTaskReqDTO.acTemp else 24
        taskEnable = timedTaskReqDTO.status
    }

    override fun bindListener() {
        val tvStart: TextView = findViewById(R.id.tv_start)
        val tbTitle: TitleBar4 = findViewById(R.id.tb_title)
        val wvStart: WheelView = findViewById(R.id.wv_start)
        val wvEnd: WheelView = findViewById(R.id.wv_end)
        val intervalItemView: SimpleItemView = findViewById(R.id.item_interval)
        intervalItemView.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                // Converts the stored interval back to the dialog's option index (10→0 up to
                // 1440→7); an unknown interval opens on the first option.
                val index = when (taskInterval) {
                    10 -> {
                        0
                    }
                    20 -> {
                        1
                    }
                    30 -> {
                        2
                    }
                    60 -> {
                        3
                    }
                    240 -> {
                        4
                    }
                    480 -> {
                        5
                    }
                    720 -> {
                        6
                    }
                    1440 -> {
                        7
                    }
                    else -> {
                        0
                    }
                }
                intervalDialog(index, repeatTime)
            }
        }
        val command: SimpleItemView = findViewById(R.id.item_command)
        command.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                commandDialog(onoff, pattern, direction, speed, degrees)
            }
        }
        tbTitle.setOnRightTextClickListener {
            if (IdsUtils.isFastClick()) {
                // Joins the wheel indexes without padding, so hour 8 and minute 5 give "8:5"; this
                // is sent with the current field values.
                val time = wvStart.currentItem.toString() + ":" + wvEnd.currentItem.toString()
                modifyDevice(
                    device!!,
                    number,
                    taskInterval,
                    repeatTime,
                    time,
                    onoff,
                    pattern,
                    direction,
                    speed,
                    degrees,
                    taskEnable
                )
            }
        }
        tvStart.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                // When the "id_shared_home" flag in SPUtil is true, the handler stops here before
                // showing the confirm dialog.
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                showDeleteDialog()
            }
        }
    }

    /**
     * page is the current repeatTime, handed to the dialog. The callback receives option index i
     * and a zero-based count position j, stores the interval and count, and rewrites the row text.
     */
    private fun intervalDialog(index: Int, page: Int) {
        val intervalDialog: RepetitionIntervalDialog = RepetitionIntervalDialog(index, page)
        intervalDialog.setNegativeListener { intervalDialog.dismiss() }
        intervalDialog.setPositiveListener { i, j ->
            if (i == 0) {
                findViewById<SimpleItemView>(R.id.item_interval).setContent("10分钟,${j + 1}次")
                taskInterval = 10
                repeatTime = j + 1
            } else if (i == 1) {
                // For options 1 to 6 the count is capped so that interval times count equals at
                // most 1440 minutes: 20×72, 30×48, 60×24, 240×6, 480×3 and 720×2 are each one day.
                // For example, j = 80 at 20 minutes stores 72, while j = 5 stores 6. The 10-minute
                // option has no cap.
                taskInterval = 20
                if (i == 1 && j > 71) {
                    repeatTime = 72
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("20分钟,72次")
                } else {
                    repeatTime = j + 1
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("20分钟,${j + 1}次")
                }
            } else if (i == 2) {
                taskInterval = 30

                if (i == 2 && j > 47) {
                    repeatTime = 48
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("30分钟,48次")
                } else {
                    repeatTime = j + 1
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("30分钟,${j + 1}次")
                }
            } else if (i == 3) {
                taskInterval = 60

                if (i == 3 && j > 23) {
                    repeatTime = 24
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("1小时,24次")
                } else {
                    repeatTime = j + 1
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("1小时,${j + 1}次")
                }
            } else if (i == 4) {
                taskInterval = 240
                if (i == 4 && j > 5) {
                    repeatTime = 6
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("4小时,6次")
                } else {
                    repeatTime = j + 1
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("4小时,${j + 1}次")
                }
            } else if (i == 5) {
                taskInterval = 480

                if (i == 5 && j > 2) {
                    repeatTime = 3
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("8小时,3次")
                } else {
                    repeatTime = j + 1
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("8小时,${j + 1}次")
                }
            } else if (i == 6) {
                taskInterval = 720
                if (i == 6 && j > 1) {
                    repeatTime = 2
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("12小时,2次")
                } else {
                    repeatTime = j + 1
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("12小时,${j + 1}次")
                }
            } else if (i == 7) {
                // The daily option stores repeatTime as the count minus one. j = 0 stores 0 and
                // any larger j also stores 0, so the row ends up "24小时,1次" either way.
                taskInterval = 1440
                findViewById<SimpleItemView>(R.id.item_interval).setContent("24小时,${j + 1}次")
                if (i == 7 && j > 0) {
                    repeatTime = 0
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("24小时,1次")
                } else {
                    repeatTime = j
                    findViewById<SimpleItemView>(R.id.item_interval).setContent("24小时,${j + 1}次")
                }

            }

        }
        intervalDialog.show(supportFragmentManager, "interval")
    }

    private fun showDeleteDialog() {
        val cancel: String = getString(com.torbenix.module_home.R.string.common_cancel)
        val confirm: String = getString(com.torbenix.module_home.R.string.common_sure2)
        // Confirming dismisses the dialog first and then starts the delete request.
        val deleteDialog: CommonDialog = CommonDialog("删除任务", "是否确定删除任务?", cancel, confirm)
        deleteDialog.setNegativeListener { deleteDialog.dismiss() }
        deleteDialog.setPositiveListener {
            deleteDialog.dismiss()
            deleteTimingTask()
        }
        deleteDialog.show(supportFragmentManager, "delete")
    }

    private fun deleteTimingTask() {
        // The view-model result is not read here; the outcome comes through the TimedTaskEvent
        // handler, with the six-second timer as the fallback.
        safeLaunch(this) {
            CommonLoadingDialog("正在删除中~").show(this@TimedtaskActivity)
            // type must be set before the request so the reply handler picks the delete texts.
            type = "1"
            uptimer1.start()
            viewModel.deleteTimedTaskDevice(device!!, number).success
        }
    }

    private fun commandDialog(
        onoff: Boolean,
        pattern: Int,
        direction: Int,
        speed: Int,
        degrees: Int
    ) {
        val instructionsDialog: ExecuteOrderDialog =
            ExecuteOrderDialog(
                onoff,
                pattern,
                direction,
                speed,
                degrees
            )
        instructionsDialog.setNegativeListener { instructionsDialog.dismiss() }
        // The callback receives (state, mode, wind, temp, temperature); wind is stored as
        // direction and temp as speed. When the dialog returns power off, only onoff changes, so
        // the earlier mode, speed, swing and temperature are kept for the next opening.
        instructionsDialog.setPositiveListener { state, mode, wind, temp, temperature ->
            if (state) {
                val patterm: String = when (mode) {
                    0 -> {
                        "自动"
                    }
                    1 -> {
                        "制冷"
                    }
                    2 -> {
                        "除湿"
                    }
                    3 -> {
                        "新风"
                    }
                    4 -> {
                        "制热"
                    }
                    else -> {
                        ""
                    }
                }
                val speeds: String = when (temp) {
                    0 -> {
                        "自动"
                    }
                    1 -> {
                        "低速"
                    }
                    2 -> {
                        "中速"
                    }
                    3 -> {
                        "高速"
                    }
                    else -> {
                        ""
                    }
                }
                // In this dialog path, swing values 0 and 1 are labelled "左右" and "上下".
                val direction: String = when (wind) {
                    0 -> {
                        "左右"
                    }
                    1 -> {
                        "上下"
                    }
                    else -> {
                        ""
                    }
                }
                this.onoff = true
                this.pattern = mode
                this.direction = wind
                this.speed = temp
                this.degrees = temperature

                findViewById<SimpleItemView>(R.id.item_command).setContent("$temperature℃  $patterm  $speeds  $direction")
            } else {
                this.onoff = false

                findViewById<SimpleItemView>(R.id.item_command).setContent("关")
            }
            instructionsDialog.dismiss()
        }
        instructionsDialog.show(supportFragmentManager, "command")
    }

    /**
     * The parameters are snapshots of the activity fields taken by the title-bar handler: page
     * carries repeatTime and time carries the unpadded "H:m" string.
     */
    private fun modifyDevice(
        device: Device,
        number: Int,
        interval: Int,
        page: Int,
        time: String,
        onoff: Boolean,
        pattern: Int,
        direction: Int,
        speed: Int,
        degrees: Int,
        taskEnable: Int
    ) {
        safeLaunch(this) {
            CommonLoadingDialog("正在保存中~").show(this@TimedtaskActivity)
            // Marks the pending request as a save so onEvent shows the save texts.
            type = "0"
            uptimer1.start()
            viewModel.modifyInfraredDevice(
                device,
                number,
                interval,
                page,
                time,
                onoff,
                pattern,
                direction,
                speed,
                degrees,
                taskEnable
            ).success
        }
    }

    /**
     * Cancelling stops the timeout from showing a toast after the screen is gone, and
     * unregistering ends event delivery to this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        uptimer1.cancel()
        EventBus.getDefault().unregister(this)
    }
}
