/*
 * Shows a Zigbee smart-lock detail screen with today's date, a battery icon, the device image,
 * today's log list and a "last used" label. initChildView wires the log RecyclerView to
 * smartRVAdapter, and bindChildListener attaches the click handlers and the slide toggle. Each
 * onDeviceChanged call refreshes the battery icon, image, log and label from the new Device.
 * Sliding the toggle opens a NumPasswordDialog whose value goes to viewModel.passwordOpen, and
 * lock replies arriving as EventBus events drive the dialog's static success and fail state. The
 * fragment registers with EventBus in initChildView and unregisters in onDestroy.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicelog.DeviceLogActivity
import com.torbenix.module_device.widget.SlideToggleView
import com.torbenix.module_mqtt.entity.MqttLockAction
import com.torbenix.module_mqtt.entity.MqttLockPwd
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.NumPasswordDialog
import pers.dpal.common.event.DeviceAddStateEvent
import pers.dpal.common.event.LockPwdDeviceEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.imageloader.ImageLoader

class DsmSmartClockFragment(device: Device) : ZigbeeDeviceDetailFragment<DsmSmartClockViewModel>(device) {

    var temporaryjob: Job? = null
    var invitationjob: Job? = null
    /**
     * A single adapter instance is shared by the log RecyclerView and TodayLogCollector, which
     * clears and refills it on each fetch.
     */
    val smartRVAdapter = DsmSmartClockRVAdapter()

    override fun getChildLayoutId(): Int {
        return R.layout.dsm_smart_clock_fragment
    }

    override fun initChildData() {

    }

    override fun initChildView() {

        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice, which a repeated initChildView call would otherwise do.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // SimpleDateFormat without a locale uses the device default, and "yyyy" keeps only the
        // four-digit year for tv_date.
        val sdf1 = SimpleDateFormat("yyyy")
        val date1 = Date(System.currentTimeMillis())
        val year = sdf1.format(date1)
        requireView().findViewById<TextView>(R.id.tv_date).text = year
        val sdf2 = SimpleDateFormat("MM月dd日")
        val date2 = Date(System.currentTimeMillis())
        val month = sdf2.format(date2)
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the when below covers
        // every value and time is never left empty.
        val than = Calendar.getInstance()
        val weekday: Int = than.get(Calendar.DAY_OF_WEEK)
        var time = ""
        when (weekday) {
            1 -> time = "星期日"
            2 -> time = "星期一"
            3 -> time = "星期二"
            4 -> time = "星期三"
            5 -> time = "星期四"
            6 -> time = "星期五"
            7 -> time = "星期六"
        }
        requireView().findViewById<TextView>(R.id.tv_week).text = "$month  $time"


        requireView().findViewById<RecyclerView>(R.id.rv_log).layoutManager =
            NewLinearLayoutManager(context)
        // context!! throws if the fragment is not attached when this runs.
        requireView().findViewById<RecyclerView>(R.id.rv_log).addItemDecoration(
            LinearItemDecoration(
                context!!,
                12F,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                0f
            )
                .apply { showTop = true }
        )
        requireView().findViewById<RecyclerView>(R.id.rv_log).adapter = smartRVAdapter
    }


    override fun bindChildListener() {
        requireView().findViewById<TextView>(R.id.tv_log_more).setOnClickListener {
            // The log screen opens only when IdsUtils.isFastClick() returns true; any other click
            // returns early.
            if (!IdsUtils.isFastClick())
                return@setOnClickListener
            startActivity(Intent(context, DeviceLogActivity::class.java).apply {
                // putExtra with a Device only compiles if Device is Parcelable or Serializable,
                // and the current mDevice is sent under the "device_log" key.
                putExtra("device_log", mDevice)
            })
        }
        requireView().findViewById<LinearLayout>(R.id.ll_temporary_password)
            .setOnClickListener(TemporaryPasswordListener(this))
        requireView().findViewById<LinearLayout>(R.id.ll_invitation)
            .setOnClickListener(InvitationListener(this))
        requireView().findViewById<SlideToggleView>(R.id.slideToggleView).setSlideToggleListener(object : SlideToggleView.SlideToggleListener {
            override fun onSlideOpen(view: SlideToggleView) {
                needAccountToLogin()//需要输入管理员密码
                // Closing right after requesting the dialog puts the toggle back to its start
                // position, so it never stays open and only the dialog can trigger an unlock.
                requireView().findViewById<SlideToggleView>(R.id.slideToggleView).closeToggle()
            }
            override fun onBlockPositionChanged(
                view: SlideToggleView,
                leftBlockPosition: Int,
                rightBlockPosition: Int,
                totalSlidePosition: Int
            ) {
            }

        })
    }

    /**
     * 获取门锁今日开锁记录
     */
    fun fetchDeviceTodayLog() {
        // This runs again on every onDeviceChanged call, so the list is refetched each time the
        // device updates.
        safeLaunch(FetchTodayLogAction(this))
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        // Gson returns null for a null or empty actions string, and in that case the battery icon
        // is left as it was.
        val sensoraction = Gson().fromJson(device.actions,SensorAction::class.java)
        if (sensoraction != null) fetchDianliang(sensoraction)
         // A null imgUrl is passed to the loader as an empty string.
         val url = device.imgUrl?:""
        ImageLoader.loadImage(url, requireView().findViewById(R.id.img_srclock))

        fetchDeviceTodayLog()
        // Milliseconds elapsed since device.switchTime.
        val strtime =
            System.currentTimeMillis() - device.switchTime
        //构造时间实例
        val c1 = Calendar.getInstance()
        c1.timeInMillis = device.switchTime
        //获取当前时间

        val c2 = Calendar.getInstance()
        // The first threshold that strtime exceeds picks the unit, and integer division gives the
        // count. For example, 7,200,000 ms passes 3,600,000 but not 86,400,000, so the label shows
        // 2 hours. Values up to 60,000 ms fall through to seconds, including negative ones if
        // switchTime is in the future.
        requireView().findViewById<TextView>(R.id.tv_time).text = if (strtime > 946080000000L) {
            (strtime / 946080000000L).toString() + "年前使用"
        } else if (strtime > 2592000000L) {//一个月
            (strtime / 2592000000L).toString() + "月前使用"
        } else if (strtime > 86400000L) {//1天
            (strtime / 86400000L).toString() + "天前使用"
        } else if (strtime > 3600000L) {//1小时
            (strtime / 3600000L).toString() + " 时前使用"
        } else if (strtime > 60000L) {//1分钟
            (strtime / 60000L).toString() + "分钟前使用"
        } else {
            (strtime / 1000.toLong()).toString() + "秒前使用"
        }
    }

    private fun fetchDianliang(sensoraction: SensorAction){

        // The icon is touched only when dianya is above 0. The bands are (0,25], (25,50], (50,75]
        // and (75,100], so 60 picks icon_electricity_ample75, and anything above 100 gets
        // icon_electricity_short.
        if(sensoraction.dianya.toFloat()>0){
            requireView().findViewById<ImageView>(R.id.img_dianliang).visibility=View.VISIBLE
            if(sensoraction.dianya.toFloat()>75&&sensoraction.dianya.toFloat()<=100){
                requireView().findViewById<ImageView>(R.id.img_dianliang).setImageResource(R.drawable.icon_electricity_ample)
            } else if(sensoraction.dianya.toFloat()>0&&sensoraction.dianya.toFloat()<=25){
                requireView().findViewById<ImageView>(R.id.img_dianliang).setImageResource(R.drawable.icon_electricity_ample20)
            } else if(sensoraction.dianya.toFloat()>25&&sensoraction.dianya.toFloat()<=50){
                requireView().findViewById<ImageView>(R.id.img_dianliang).setImageResource(R.drawable.icon_electricity_ample50)
            } else if(sensoraction.dianya.toFloat()>50&&sensoraction.dianya.toFloat()<=75){
                requireView().findViewById<ImageView>(R.id.img_dianliang).setImageResource(R.drawable.icon_electricity_ample75)
            } else {
                requireView().findViewById<ImageView>(R.id.img_dianliang).setImageResource(R.drawable.icon_electricity_short)
            }
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in initChildView, so events stop reaching the fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    private fun needAccountToLogin() {
        val dialog = NumPasswordDialog()
        dialog.setNegativeListener {
            // NumPasswordDialog.successApi() is called before the request starts, and the request
            // then runs in the dialog's own safeLaunch.
            NumPasswordDialog.successApi()
            dialog.safeLaunch {
                viewModel.passwordOpen(it, mDevice)
                    .catch(PasswordOpenErrorHandler())
                    .collect {
                    // A failed reply marks the dialog failed and toasts the server's msg.
                    if (it.success) {
                        NumPasswordDialog.success()
                    } else {
                        NumPasswordDialog.fail()
                        ToastUtils.showToast(it.msg)
                    }
                }
            }


        }
        dialog.show(childFragmentManager, "register")
    }

    @Subscribe
    fun onEvent(deviceAddStateEvent: DeviceAddStateEvent) {
        val mqttLockAction = Gson().fromJson(deviceAddStateEvent.data,MqttLockAction::class.java)
        if(mqttLockAction?.odIndex.equals("0FBF") || mqttLockAction?.deviceType.equals("02") || mqttLockAction?.productType.equals("02")){
            if(mqttLockAction?.dataType.equals("00")){
                ToastUtils.showToast("开门成功")
                NumPasswordDialog.fail()

                NumPasswordDialog.dismiss()
            }
        }

    }

    @Subscribe
    fun onEvent(lockPwdDeviceEvent: LockPwdDeviceEvent) {
        val mqttLockPwd = Gson().fromJson(lockPwdDeviceEvent.data,MqttLockPwd::class.java)
        if (mqttLockPwd?.type.equals("lock/psd/key")){
            if(mqttLockPwd?.childOd.equals("08")){
                if(mqttLockPwd?.dataType.equals("82")){
                    when(mqttLockPwd?.state){
                        "44"->{
                            ToastUtils.showToast("电量低无法工作")
                            NumPasswordDialog.fail()
                        }
                        "33"->{
                            ToastUtils.showToast("密码错误")
                            NumPasswordDialog.fail()
                        }
                        "87"->{
                            ToastUtils.showToast("动态密钥错误或过期")
                            NumPasswordDialog.fail()
                        }
                    }
                }
            }

        }
    }
    companion object {
        fun newInstance(device: Device): DsmSmartClockFragment = DsmSmartClockFragment(device)
    }
}
