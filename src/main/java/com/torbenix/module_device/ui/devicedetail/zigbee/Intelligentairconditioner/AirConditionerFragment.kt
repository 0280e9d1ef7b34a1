/*
 * Shows an air conditioner's three timed-task slots and keeps them current. getTimedTask resets
 * the list to three placeholder rows, then fetches the saved tasks through the view model and
 * writes each into the row matching its taskIndex. This reload runs on resume, on a Time event,
 * and when the edit activity returns RESULT_OK. Tapping a row hands its item to TimedtaskActivity
 * as a sticky EventBus event. MQTT replies of type timedTask then tell the adapter whether the
 * upload succeeded.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.util.Log
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.timing.Time
import com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.timing.TimedtaskActivity
import com.torbenix.module_mqtt.entity.MqttDeviceTimedTask
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.event.TimedTaskEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.imageloader.ImageLoader

class AirConditionerFragment(device: Device) :
    BaseDeviceDetailFragment<AirConditionerViewModel>(device) {
    lateinit var airConditionerRVAdapter: AirConditionerRVAdapter

    /**
     * Request code for TimedtaskActivity; onActivityResult reloads only for this code combined
     * with RESULT_OK.
     */
    val REQUEST_ADD = 1000
    override fun getLayoutId(): Int {
        return R.layout.air_conditioner_fragment
    }

    override fun initView() {
        // Paired with the unregister in onDestroy; both onEvent handlers depend on this
        // registration.
        EventBus.getDefault().register(this)
        airConditionerRVAdapter = AirConditionerRVAdapter(this, viewModel, mDevice)
        var imgUrl = mDevice.imgUrl ?: ""
        ImageLoader.loadImage(imgUrl, requireView().findViewById<ImageView>(R.id.iv_img))
        requireView().findViewById<RecyclerView>(R.id.rv_layout).layoutManager =
            NewLinearLayoutManager(getContext())
        requireView().findViewById<RecyclerView>(R.id.rv_layout).addItemDecoration(
            LinearItemDecoration(
                getContext()!!, 12f,
                ResourcesCompat.getColor(
                    resources, android.R.color.transparent, null
                ), 12f
            ).apply { setShowTop(true) }
        )
        requireView().findViewById<RecyclerView>(R.id.rv_layout).adapter = airConditionerRVAdapter

    }

    override fun initData() {
        // timedTask closes this dialog once the fetch answers, whether or not it succeeded. An
        // MQTT timedTask reply also closes it.
        CommonLoadingDialog("").show(childFragmentManager, "aircond")
        getTimedTask()
    }

    private fun getTimedTask() {
        // Clearing first keeps repeated reloads at exactly three rows instead of appending more.
        airConditionerRVAdapter.clear()
        // 0..2 is inclusive, giving three placeholder rows that stand for task slots 1 to 3 until
        // server data overwrites them.
        for(i in 0..2){
            airConditionerRVAdapter.add(
                TimedTaskReqDTO(
                    "",
                    "",
                    0,
                    1,
                    0,
                    0,
                    "",
                    0,
                    "",
                    "",
                    "",
                    "",
                    0,
                    0,
                    0
                )
            )
        }
        airConditionerRVAdapter.notifyDataSetChanged()
        // Runs asynchronously, so the placeholders stay visible until the fetched tasks are copied
        // onto them.
        timedTask()

    }

    override fun bindListener() {

        // When this value is 1, the device counts as offline without looking at the timestamps.
        if (mDevice.lwbz != null && mDevice.lwbz == 1) {//离网
            viewModel.deviceState = false
        } else {
            // Online when nowTime minus switchTime is at most 2*60*65*1000 = 7,800,000 ms; for
            // example, a gap of 7,000,000 ms counts as online.
            viewModel.deviceState = mDevice.nowTime - mDevice.switchTime <= 2 * 60 * 65 * 1000//在线
        }


        airConditionerRVAdapter.onItemTextClickListener = {
            if (IdsUtils.isFastClick()) {
                // Editing is refused when the shared-home flag is set in preferences.
                if (SPUtil.getBoolean("id_shared_home", false)!!) {
                    ToastUtils.showToast("分享家庭没有该权限")
                } else {
                    val intent = Intent(activity, TimedtaskActivity::class.java)
                    // Posted sticky before the activity starts, so the activity can still receive
                    // the row's item after it subscribes.
                    EventBus.getDefault().postSticky(airConditionerRVAdapter.getItem(it))
                    intent.putExtra("mDevice", mDevice)
                    // it is the zero-based row position; the activity gets the one-based slot
                    // number, which matches taskIndex in timedTask.
                    intent.putExtra("number", it + 1)
                    startActivityForResult(intent, REQUEST_ADD)
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(time: Time) {
        Log.d("onActivityResult: ", "收到")
        getTimedTask()
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread, and the adapter and
     * dialog calls run there.
     */
    @Subscribe
    fun onEvent(timedTaskEvent: TimedTaskEvent) {
        var mqttTimedTaskEvent =
            Gson().fromJson<MqttDeviceTimedTask>(
                timedTaskEvent.data,
                MqttDeviceTimedTask::class.java
            )
        // Only replies of type timedTask are handled. Code "00" stops the adapter's upload timer,
        // any other code marks it failed, and both paths close the loading dialog.
        if (mqttTimedTaskEvent.type == "timedTask") {

            when (mqttTimedTaskEvent.code) {

                "00" -> {
                    //成功
                    airConditionerRVAdapter.stopUptimer()
                    CommonLoadingDialog.dismiss()
                }
                else -> {
                    airConditionerRVAdapter.failUptimer()
                    CommonLoadingDialog.dismiss()
                }

            }
        }
    }


    /***
     * 更新adapter
     */
    fun updateAdapter(position: Int ,time:TimedTaskReqDTO){
        // Copies each field onto the existing item object rather than replacing it. position must
        // be one of the three rows created by getTimedTask.
        airConditionerRVAdapter.getItem(position).id = time.id
        airConditionerRVAdapter.getItem(position).zigbeeMac = time.zigbeeMac
        airConditionerRVAdapter.getItem(position).taskIndex = time.taskIndex
        airConditionerRVAdapter.getItem(position).status = time.status
        airConditionerRVAdapter.getItem(position).repeatTime = time.repeatTime
        airConditionerRVAdapter.getItem(position).taskInterval = time.taskInterval
        airConditionerRVAdapter.getItem(position).startTime = time.startTime
        airConditionerRVAdapter.getItem(position).controlType = time.controlType
        airConditionerRVAdapter.getItem(position).acSwitch = time.acSwitch
        airConditionerRVAdapter.getItem(position).acMode = time.acMode
        airConditionerRVAdapter.getItem(position).acWindSpeed = time.acWindSpeed
        airConditionerRVAdapter.getItem(position).acWindDirection = time.acWindDirection
        airConditionerRVAdapter.getItem(position).acTemp = time.acTemp
        airConditionerRVAdapter.getItem(position).createTime = time.createTime
        airConditionerRVAdapter.getItem(position).modifyTime = time.modifyTime
        airConditionerRVAdapter.notifyDataSetChanged()
    }

    /**
     * 获取空调定时
     */
    private fun timedTask() {
        safeLaunch {
            // Each returned task lands in row taskIndex - 1. Null entries and indices outside 1 to
            // 3 are skipped, so a slot with no task keeps its placeholder.
            viewModel.getInfraredDevice(mDevice).also { result ->
                if (result.success) {
                    CommonLoadingDialog.dismiss()
                    result.dataObject?.let {
                        for (x in it) {
                            when(x?.taskIndex){
                                1->{
                                    updateAdapter(0, x)
                                }
                                2->{
                                    updateAdapter(1, x)
                                }
                                3->{
                                    updateAdapter(2, x)
                                }
                            }

                        }
                    }
                } else {
                    CommonLoadingDialog.dismiss()
                }
            }
        }

    }

    companion object {
        fun newInstance(device: Device) = AirConditionerFragment(device)
    }

    override fun onResume() {
        super.onResume()

        // Reloads every time the fragment returns to the foreground, including after
        // TimedtaskActivity closes.
        getTimedTask()

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            "onActivityResult: ",
            "requestCode+$requestCode    resultCode+$resultCode    data+$data    "
        )
        // Any other result, such as a cancel, leaves the rows as they are.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ADD) {
            getTimedTask()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the onEvent handlers once the fragment is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
