/*
 * Edits one gateway timed task: it reads the task's fields from intent extras, fills hour and
 * minute wheels, shows the interval label and scene, and sends an add, modify or delete request
 * through the view model. An accepted HTTP request only opens a loading dialog and starts
 * `uptimer`. The final outcome comes later as an EventBus `TimedTaskEvent` carrying MQTT JSON,
 * which `onEvent` handles. The `type` and `clearoradd` fields decide which success or failure
 * toast that reply produces. EventBus registration happens in `initView` and is undone in
 * `onDestroy`.
 */
package com.torbenix.module_device.ui.gateway.timetask.timeing

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.gateway.timetask.selectscene.SelectTimeSceneActivity
import com.torbenix.module_mqtt.entity.MqttDeviceTimedTask
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar

import java.text.DecimalFormat
import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.RepetitionIntervalDialog
import pers.dpal.common.event.TimedTaskEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar4

/**
 * 定时任务编辑
 */
class TimingTaskDetailsActivity : BaseViewModelActivity<TimingTaskDetailsViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_timing_task_details
    }

    override fun initData() {
    }

    /**
     * `addTimingTask` dereferences this with `!!`, so adding needs the "GATEWAY" extra.
     */
    var gateway: Gateway? = null //网关
    /**
     * Also controls whether the delete button `tv_start` is visible and which toasts `onEvent`
     * shows.
     */
    var type = 0 //0:添加定时任务;1:修改定时任务
    var number = 0
    /**
     * For the 1440-minute interval this holds one less than the count on the label; for the other
     * intervals it equals the label's count.
     */
    var repeatTime = 0 //重复时间

    //场景
    var SELECT_SCENE = 1001
    private val hours = ArrayList<String>() //时
    private val minutes = ArrayList<String>() //分

    /**
     * The adapters wrap the lists while they are still empty; `initView` fills them before either
     * wheel gets its adapter.
     */
    private var hourAdapter: ArrayWheelAdapter<String> = ArrayWheelAdapter<String>(hours)
    private var minuteAdapter: ArrayWheelAdapter<String> = ArrayWheelAdapter<String>(minutes)

    //重复时间初始为24小时
    var taskInterval = 1440 //24 * 60
    /**
     * Sent only by `modifyTimingTask`; `initView` overwrites it from the intent, with 0 when the
     * extra is absent.
     */
    var taskIndex = 1
    var taskEnable = 1
    /**
     * Task id used by the modify and delete requests.
     */
    var id = ""
    /**
     * `start` and `end` hold the hour and minute text taken from the "startTime" extra; an empty
     * value makes the wheel fall back to the current time.
     */
    var start = "" //开始时
    var end = "" //开始分
    var sceneName = "";
    var sceneId = "";
    /**
     * Set to 1 when a delete is confirmed and reset to 0 after a modify request is accepted;
     * `onEvent` reads it only when `type` is 1.
     */
    var clearoradd = 0
    override fun initView() {
        // Needed before any MQTT reply can reach `onEvent`; `onDestroy` pairs it with an
        // unregister.
        EventBus.getDefault().register(this)
        //沉浸状态栏
        val mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(true)
        mImmersionBar.statusBarColor("#ffffff")
        mImmersionBar.init()

        gateway = intent.getParcelableExtra<Gateway>("GATEWAY")

        type = intent.getIntExtra("type", 0)
        id = intent.getStringExtra("Id") ?: ""
        var startTime = intent.getStringExtra("startTime") ?: ""
        taskInterval = intent.getIntExtra("taskInterval", 1440)
        taskEnable = intent.getIntExtra("taskEnable", 1)
        repeatTime = intent.getIntExtra("repeatTime", 0)
        sceneName = intent.getStringExtra("sceneName") ?: ""
        sceneId = intent.getStringExtra("sceneId") ?: ""
        taskIndex = intent.getIntExtra("taskIndex", 0)
        var houOse = "";
        var minOse = "";
        // For example, "08:30" gives `start` "08" and `end` "30". A string with fewer than two
        // parts leaves both empty, and parts after the second are ignored.
        if ((startTime.split(":").size) < 2) {
            start = ""
            end = ""
        } else {
            houOse = startTime.split(":")[0]
            minOse = startTime.split(":")[1]
            start = houOse
            end = minOse
        }

        // When adding there is no saved task yet, so the delete button stays hidden.
        if (type == 0) {
            findViewById<TextView>(R.id.tv_start).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_start).visibility = View.VISIBLE
        }

        val calendar = Calendar.getInstance()
        // The current hour and minute become the default wheel positions when no start time was
        // passed.
        val hour = calendar[Calendar.HOUR_OF_DAY]
        // Builds "00" to "23"; each item's index equals its hour, so an hour number can be used
        // directly as `currentItem`. The minute list below works the same way for 0 to 59.
        for (i in 0..23) {
            if (i < 10) {
                val df = DecimalFormat("00")
                hours.add(df.format(i))
            } else {
                hours.add(i.toString())
            }
        }

        for (i in 0..59) {
            if (i < 10) {
                val df = DecimalFormat("00")
                minutes.add(df.format(i))
            } else {
                minutes.add(i.toString())
            }
        }

        // The daily case shows `repeatTime + 1` because daily tasks store one less than the count
        // shown. Any interval not listed keeps the layout's own text.
        when(taskInterval){
            10 -> findViewById<TextView>(R.id.tv_interval).setText("10分钟,${repeatTime}次")
            20 -> findViewById<TextView>(R.id.tv_interval).setText("20分钟,${repeatTime}次")
            30 -> findViewById<TextView>(R.id.tv_interval).setText("30分钟,${repeatTime}次")
            60 -> findViewById<TextView>(R.id.tv_interval).setText("1小时,${repeatTime}次")
            240 -> findViewById<TextView>(R.id.tv_interval).setText("4小时,${repeatTime}次")
            480 -> findViewById<TextView>(R.id.tv_interval).setText("8小时,${repeatTime}次")
            720 -> findViewById<TextView>(R.id.tv_interval).setText("12小时,${repeatTime}次")
            1440 -> findViewById<TextView>(R.id.tv_interval).setText("24小时,${repeatTime + 1}次")
        }

        findViewById<WheelView>(R.id.wv_start).apply {
            setLineSpacingMultiplier(2.5f)

            setTextSize(45f)
            setItemsVisibleCount(3)
            setIsOptions(true)
            setTextColorCenter(Color.parseColor("#024AFF"))
            setTextColorOut(Color.parseColor("#91B0FF"))
            isCenterLabel(true)
            adapter = hourAdapter
            setCyclic(true)
            // `start` must parse as an integer from 0 to 23. For example, "08" becomes 8 and
            // selects item "08".
            currentItem = if (start != "") start.toInt() else hour
        }
        val minute = calendar[Calendar.MINUTE]

        findViewById<WheelView>(R.id.wv_end).apply {
            setLineSpacingMultiplier(2.5f)

            setTextSize(45f)
            setIsOptions(true)
            setItemsVisibleCount(3)
            isCenterLabel(true)
            setTextColorCenter(Color.parseColor("#024AFF"))
            setTextColorOut(Color.parseColor("#91B0FF"))
            adapter = minuteAdapter
            setCyclic(true)
            currentItem = if (end != "") end.toInt() else minute
        }


        // When editing, an empty scene name means the task's scene no longer exists, so a red
        // notice is shown. When adding, the prompt asks the user to choose a scene.
        if (type == 1) {
            if (sceneName != "") {
                findViewById<TextView>(R.id.tv_command).setText(sceneName)
                findViewById<TextView>(R.id.tv_command).setTextColor(Color.parseColor("#999999"))
            } else {
                findViewById<TextView>(R.id.tv_command).setText("执行的场景已删除")
                findViewById<TextView>(R.id.tv_command).setTextColor(Color.parseColor("#ff0000"))
            }
        } else {
            if (sceneName != "") {
                findViewById<TextView>(R.id.tv_command).setText(sceneName)
                findViewById<TextView>(R.id.tv_command).setTextColor(Color.parseColor("#999999"))
            } else {
                findViewById<TextView>(R.id.tv_command).setText("请选择场景")
                findViewById<TextView>(R.id.tv_command).setTextColor(Color.parseColor("#999999"))
            }
        }
    }

    /**
     * Receives the gateway's MQTT reply as JSON. Only messages of type "gateway/timedTask" are
     * handled; any other type returns early and leaves the timer and dialog running.
     */
    @Subscribe
    fun onEvent(timedTaskEvent: TimedTaskEvent) {
        var postData = timedTaskEvent.data
        val gson = Gson()
        val mqttData = gson.fromJson(postData, MqttDeviceTimedTask::class.java)
        if (mqttData.type != "gateway/timedTask") return
        // Code "00" is success: the loading dialog and timer are stopped, and the screen returns
        // RESULT_OK to its caller and closes.
        if (mqttData.code == "00") {
            if (type == 1) {
                if (clearoradd == 1) {
                    ToastUtils.showToast("删除定时任务成功")
                } else {
                    ToastUtils.showToast("修改定时任务成功")
                }
            } else {
                ToastUtils.showToast("添加定时任务成功")
            }
            CommonLoadingDialog.dismiss()
            uptimer.cancel()
            setResult(RESULT_OK)
            finish()
        } else {
            // On any other code the timer and dialog are stopped, but the screen stays open so the
            // user can retry.
            uptimer.cancel()
            if (type == 1) {
                if (clearoradd == 1) {
                    ToastUtils.showToast("删除定时任务失败")
                } else {
                    ToastUtils.showToast("修改定时任务失败")
                }
            } else {
                ToastUtils.showToast("添加定时任务失败")
            }
            CommonLoadingDialog.dismiss()
        }
    }

    /**
     * 60 * 1000 / 10 gives 6000 ms, used as both the duration and the tick, so `onTick` does
     * nothing. If no MQTT reply arrives within 6 seconds, `onFinish` closes the loading dialog.
     * Add, modify and the delete collector start it.
     */
    var uptimer = object : CountDownTimer(60 * 1000 / 10, 60 * 1000 / 10) {
        override fun onTick(p0: Long) {
        }

        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            cancel()
        }

    }

    override fun bindListener() {
        findViewById<RelativeLayout>(R.id.item_interval).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // This local `type` shadows the field. It maps the current interval to the
                // dialog's position 0–7, and an unknown interval leaves position 0.
                var type = 0;
                when(taskInterval){
                    10 -> type = 0
                    20 -> type = 1
                    30 -> type = 2
                    60 -> type = 3
                    240 -> type = 4
                    480 -> type = 5
                    720 -> type = 6
                    1440 -> type = 7
                }
                intervalDialog(type,repeatTime)
            }
        })

        findViewById<TitleBar4>(R.id.tb_title).setOnRightTextClickListener {
            // The save action continues only when `IdsUtils.isFastClick()` returns true.
            if (!IdsUtils.isFastClick()) {
                return@setOnRightTextClickListener
            }

            // A true "id_shared_home" preference blocks editing on this and the other two click
            // handlers.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightTextClickListener
            }

            // A scene is required before either request is sent.
            if (sceneId == "") {
                ToastUtils.showToast("请选择场景")
                return@setOnRightTextClickListener
            }

            // The field `type` picks the request: 0 adds a new task, any other value modifies task
            // `id`.
            if (type == 0) {
                addTimingTask()
            } else {
                modifyTimingTask()
            }
        }

        findViewById<RelativeLayout>(R.id.item_command).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!IdsUtils.isFastClick()) {
                    return
                }

                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                val intent = Intent(this@TimingTaskDetailsActivity, SelectTimeSceneActivity::class.java)
                // Passes the current scene as "scened"; the choice comes back through
                // `onActivityResult`.
                intent.putExtra("scened", sceneId)
                startActivityForResult(intent, SELECT_SCENE)
            }
        })

        findViewById<TextView>(R.id.tv_start).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!IdsUtils.isFastClick()) {
                    return
                }

                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                showDeleteDialog()
            }
        })

    }

    /**
     * `clearoradd` is set before the request so that the later MQTT reply is reported as a delete
     * rather than a modify.
     */
    private fun showDeleteDialog() {
        val cancel = getString(com.torbenix.module_home.R.string.common_cancel)
        val sure = getString(com.torbenix.module_home.R.string.common_sure2)
        val deleteDialog = CommonDialog("删除任务", "是否确定删除任务?", cancel, sure)
        deleteDialog.setNegativeListener {
            deleteDialog.dismiss()
        }
        deleteDialog.setPositiveListener {
            deleteDialog.dismiss()
            clearoradd = 1
            deleteTimingTask()
        }
        deleteDialog.show(supportFragmentManager, "delete")
    }

    /**
     * `type` is the dialog's starting interval position and `num` its starting count. The listener
     * receives a position and a zero-based count index. Except for the 10-minute option,
     * `repeatTime` becomes `num + 1`, capped so that the cap times the interval equals 1440
     * minutes.
     */
    private fun intervalDialog(type: Int,num:Int) {
        val intervalDialog = RepetitionIntervalDialog(type,num)
        intervalDialog.setNegativeListener {
            intervalDialog.dismiss()
        }
        intervalDialog.setPositiveListener { position: Int, num: Int ->
            if (position == 0) {
                taskInterval = 10
                findViewById<TextView>(R.id.tv_interval).setText("10分钟,${num + 1}次")
                repeatTime = num + 1
            } else if (position == 1) {
                taskInterval = 20
                // For example, `num` 80 gives 72 runs, because 72 × 20 = 1440 minutes.
                if (position == 1 && num > 71) {
                    repeatTime = 72
                    findViewById<TextView>(R.id.tv_interval).setText("20分钟,72次")
                } else {
                    repeatTime = num + 1
                    findViewById<TextView>(R.id.tv_interval).setText("20分钟,${repeatTime}次")
                }
            } else if (position == 2) {
                taskInterval = 30
                if (position == 2 && num > 47) {
                    repeatTime = 48
                    findViewById<TextView>(R.id.tv_interval).setText("30分钟,48次")
                } else {
                    repeatTime = num + 1
                    findViewById<TextView>(R.id.tv_interval).setText("30分钟,${repeatTime}次")
                }
            } else if (position == 3) {
                taskInterval = 60
                if (position == 3 && num > 23) {
                    repeatTime = 24
                    findViewById<TextView>(R.id.tv_interval).setText("1小时,24次")
                } else {
                    repeatTime = num + 1
                    findViewById<TextView>(R.id.tv_interval).setText("1小时,${repeatTime}次")
                }
            } else if (position == 4) {
                taskInterval = 240
                if (position == 4 && num > 5) {
                    repeatTime = 6
                    findViewById<TextView>(R.id.tv_interval).setText("4小时,6次")
                } else {
                    repeatTime = num + 1
                    findViewById<TextView>(R.id.tv_interval).setText("4小时,${repeatTime}次")
                }
            } else if (position == 5) {
                taskInterval = 480
                if (position == 5 && num > 2) {
                    repeatTime = 3
                    findViewById<TextView>(R.id.tv_interval).setText("8小时,3次")
                } else {
                    repeatTime = num + 1
                    findViewById<TextView>(R.id.tv_interval).setText("8小时,${repeatTime}次")
                }
            } else if (position == 6) {
                taskInterval = 720
                if (position == 6 && num > 1) {
                    repeatTime = 2
                    findViewById<TextView>(R.id.tv_interval).setText("12小时,2次")
                } else {
                    repeatTime = num + 1
                    findViewById<TextView>(R.id.tv_interval).setText("12小时,${repeatTime}次")
                }
            } else if (position == 7) {
                // Both branches end with `repeatTime` 0 and the label "24小时,1次", so a daily task
                // always stores 0, which the label shows as 1.
                findViewById<TextView>(R.id.tv_interval).setText("24小时,${num + 1}次")
                taskInterval = 1440
                if (position == 7 && num > 0) {
                    repeatTime = 0
                    findViewById<TextView>(R.id.tv_interval).setText("24小时,1次")
                } else {
                    repeatTime = num
                    findViewById<TextView>(R.id.tv_interval).setText("24小时,${num + 1}次")
                }
            }
        }
        intervalDialog.show(supportFragmentManager, "interval")
    }

    /**
     * The wheels' indices are formatted as "HH:mm"; for example, indices 8 and 5 become "08:05".
     * Success here only means the request was accepted; the gateway's result arrives through
     * `onEvent`.
     */
    private fun addTimingTask() {
        safeLaunch {
            val df = DecimalFormat("00")
            val hourView = findViewById<WheelView>(R.id.wv_start)
            val minuteView = findViewById<WheelView>(R.id.wv_end)
            val startTime =
                "${df.format(hourView.currentItem)}:${df.format(minuteView.currentItem)}"
            val response =
                viewModel.addGatewayTimedTask(
                    gateway!!,
                    sceneId,
                    taskEnable,
                    startTime,
                    taskInterval,
                    repeatTime
                )
            if (response.success) {
                ToastUtils.showToast(response.msg)
                uptimer.start()
                CommonLoadingDialog("").show(supportFragmentManager,"timingTask")
            } else {
                ToastUtils.showToast(response.msg)
            }
        }
    }

    /**
     * Unlike adding, this sends the task `id` and `taskIndex` instead of the gateway.
     */
    private fun modifyTimingTask() {
        safeLaunch {
            val df = DecimalFormat("00")
            val hourView = findViewById<WheelView>(R.id.wv_start)
            val minuteView = findViewById<WheelView>(R.id.wv_end)
            val startTime =
                "${df.format(hourView.currentItem)}:${df.format(minuteView.currentItem)}"
            val response =
                viewModel.modifyGatewayTimedTask(
                    id,
                    taskEnable,
                    startTime,
                    taskInterval,
                    repeatTime,
                    sceneId,
                    taskIndex
                )
            if (response.success) {
                ToastUtils.showToast(response.msg)
                uptimer.start()
                clearoradd = 0
                CommonLoadingDialog("").show(supportFragmentManager,"timingTask")
            } else {
                ToastUtils.showToast(response.msg)
            }
        }
    }

    /**
     * The returned flow is collected by `DeleteTimingTaskCollector`, which toasts the result and
     * starts the wait for the MQTT reply.
     */
    internal fun deleteTimingTask() {
        safeLaunch {
            viewModel.deleteGatewayTimedTask(id)
                .collect(DeleteTimingTaskCollector(this@TimingTaskDetailsActivity))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result is ignored. For a successful result, the `!!` means the
        // result intent must be present.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == SELECT_SCENE) {
            val scene = data!!.getParcelableExtra<Scene>("scene")
            if (scene != null) {
                // The new `sceneId` is what the save action sends from now on.
                sceneId = scene.id
                sceneName = scene.name.toString()
                findViewById<TextView>(R.id.tv_command).setText(scene.name.toString())
                findViewById<TextView>(R.id.tv_command).setTextColor(Color.parseColor("#999999"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops EventBus delivery once the activity is gone.
        EventBus.getDefault().unregister(this)
    }
}
