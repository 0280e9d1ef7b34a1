/*
 * Shows a device's three timed-task slots in a list and keeps them in step with the server and
 * with pushed messages. The rows start as three blank TimedTaskReqDTO placeholders. The view
 * model's task list is then copied into the row that matches each task's taskIndex, 1 to 3.
 * Tapping a row posts that row's DTO as a sticky EventBus event and opens TimedtaskActivity for a
 * result. An OK result rebuilds the rows and loads them again. TimedTaskEvent messages set the
 * adapter's timer state while the activity is registered, from initView until onDestroy.
 */
package com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.timedtask

import android.content.Intent
import android.util.Log

import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.timing.TimedtaskActivity
import com.torbenix.module_mqtt.entity.MqttDeviceTimedTask
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_partner_timedtask.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.event.TimedTaskEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class PartnerTimedtaskActivity : BaseViewModelActivity<PartnerTimedtaskViewModel>() {
    var device: Device? = null
    lateinit var partnerTimedtaskRVAdapter: PartnerTimedtaskRVAdapter
    /**
     * Request code for TimedtaskActivity; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    val REQUEST_ADD = 1000

    override fun getLayoutId(): Int {
        return R.layout.activity_partner_timedtask
    }

    override fun initView() {
        // While registered, onEvent receives TimedTaskEvent posts; onDestroy undoes this
        // registration.
        EventBus.getDefault().register(this@PartnerTimedtaskActivity)
        // The adapter below takes the device with !!, so this activity expects a "device"
        // Parcelable extra.
        device = intent.getParcelableExtra("device")
        partnerTimedtaskRVAdapter =
            PartnerTimedtaskRVAdapter(
                this@PartnerTimedtaskActivity,
                viewModel,
                device!!
            )
        rv_layout.layoutManager = NewLinearLayoutManager(AppHelper.context)
        // The divider colour is transparent, so the 12f values act as spacing around the rows.
        rv_layout
            .addItemDecoration(
                LinearItemDecoration(
                    AppHelper.context,
                    12f,
                    ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                    12f
                )
                    .apply { setShowTop(true) }
            )
        rv_layout.adapter = partnerTimedtaskRVAdapter

    }

    override fun initData() {
        // timedTask dismisses this dialog once the request returns, whether it succeeded or not;
        // onEvent also dismisses it.
        CommonLoadingDialog("").show(supportFragmentManager, "airCond")
        getTimedTask()
    }

    /**
     * 获取定时数据
     */
    private fun getTimedTask() {
        // Three placeholder rows give positions 0, 1 and 2 before updateAdapter writes into them;
        // a slot with no task from the server keeps the placeholder values.
        partnerTimedtaskRVAdapter.clear()
        partnerTimedtaskRVAdapter.add(TimedTaskReqDTO("", "", 0, 1, 0, 0, "", 0, "", "", "", "", 0, 0L, 0L))
        partnerTimedtaskRVAdapter.add(TimedTaskReqDTO("", "", 0, 1, 0, 0, "", 0, "", "", "", "", 0, 0L, 0L))
        partnerTimedtaskRVAdapter.add(TimedTaskReqDTO("", "", 0, 1, 0, 0, "", 0, "", "", "", "", 0, 0L, 0L))
        partnerTimedtaskRVAdapter.notifyDataSetChanged()
        // The placeholders must exist before this call, because the response handler indexes rows
        // by position.
        timedTask()
    }

    override fun bindListener() {
        partnerTimedtaskRVAdapter.setOnItemTextClickListener {
            if (IdsUtils.isFastClick()) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                } else {
                    val intent = Intent(this, TimedtaskActivity::class.java)
                    // Posted sticky so TimedtaskActivity can still pick up the tapped row's DTO
                    // after it starts; it is the position of the tapped row.
                    EventBus.getDefault().postSticky(partnerTimedtaskRVAdapter.getItem(it))
                    intent.putExtra("mDevice", device)
                    // Rows are 0-based and the number sent is 1-based: tapping position 1 sends
                    // number 2, which matches taskIndex 2.
                    intent.putExtra("number", it + 1)
                    startActivityForResult(intent, REQUEST_ADD)
                }
            }
        }
    }

    private fun timedTask() {
        safeLaunch {
            val result = viewModel.getInfraredDevice(device!!)
            if (result.success) {
                CommonLoadingDialog.dismiss()
                // Tasks are placed by taskIndex, not by list order. A response with taskIndex 3
                // and 1 fills rows 2 and 0 and leaves row 1 as a placeholder. Tasks with any other
                // index are ignored.
                val datas = (result.dataObject as List<TimedTaskReqDTO>?)
                datas?.forEach {
                    when (it?.taskIndex) {
                        1 -> updateAdapter(0, it)
                        2 -> updateAdapter(1, it)
                        3 -> updateAdapter(2, it)
                    }
                }
            } else {
                CommonLoadingDialog.dismiss()
            }
        }
    }

    /**
     * 更新adapter
     */
    fun updateAdapter(position: Int, time: TimedTaskReqDTO) {
        // Copies each field onto the existing row instead of swapping the item, so the list keeps
        // its three items in place; the item at position must already exist.
        partnerTimedtaskRVAdapter!!.getItem(position).id = time.id
        partnerTimedtaskRVAdapter!!.getItem(position).zigbeeMac = time.zigbeeMac
        partnerTimedtaskRVAdapter!!.getItem(position).taskIndex = time.taskIndex
        partnerTimedtaskRVAdapter!!.getItem(position).status = time.status
        partnerTimedtaskRVAdapter!!.getItem(position).repeatTime = time.repeatTime
        partnerTimedtaskRVAdapter!!.getItem(position).taskInterval = time.taskInterval
        partnerTimedtaskRVAdapter!!.getItem(position).startTime = time.startTime
        partnerTimedtaskRVAdapter!!.getItem(position).controlType = time.controlType
        partnerTimedtaskRVAdapter!!.getItem(position).acSwitch = time.acSwitch
        partnerTimedtaskRVAdapter!!.getItem(position).acMode = time.acMode
        partnerTimedtaskRVAdapter!!.getItem(position).acWindSpeed = time.acWindSpeed
        partnerTimedtaskRVAdapter!!.getItem(position).acWindDirection = time.acWindDirection
        partnerTimedtaskRVAdapter!!.getItem(position).acTemp = time.acTemp
        partnerTimedtaskRVAdapter!!.getItem(position).createTime = time.createTime
        partnerTimedtaskRVAdapter!!.getItem(position).modifyTime = time.modifyTime
        partnerTimedtaskRVAdapter!!.notifyDataSetChanged()
    }

    @Subscribe
    fun onEvent(timedTaskEvent: TimedTaskEvent) {
        val gson = Gson()
        val message = gson.fromJson(timedTaskEvent.data, MqttDeviceTimedTask::class.java)
        // Only messages of type timedTask are handled. Code "00" stops the adapter's upload timer
        // and any other code marks it failed. Both paths close the loading dialog.
        if (message.type.equals("timedTask")) {
            if (message.code.equals("00")) {
                partnerTimedtaskRVAdapter.stopUptimer()
                CommonLoadingDialog.dismiss()
            } else {
                partnerTimedtaskRVAdapter.failUptimer()
                CommonLoadingDialog.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            "onActivityResult: ",
            "requestCode+$requestCode    resultCode+$resultCode    data+$data    "
        )
        // Cancelled or unsuccessful results leave the current rows unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_ADD -> {
                    // Clears the rows and adds the placeholders again before reloading, so values
                    // from the old rows are dropped.
                    getTimedTask()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
