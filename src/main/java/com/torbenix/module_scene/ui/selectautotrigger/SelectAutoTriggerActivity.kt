/*
 * Lets the user pick the device or devices that trigger an automated scene, and returns the choice
 * to the caller through setResult. The "auto_type" extra picks the mode. In mode 0, tapping a
 * device opens a two-option condition dialog and returns one Parcelable AutoSceneTriggerDevice. In
 * mode 1, taps toggle check marks, and save opens a dialog that returns a JSON list of triggers
 * for all checked devices plus a trigger_type. The adapter's check flags hold the mode 1
 * selection, and triggerOptions is a shared label buffer that is refilled before each dialog.
 */
package com.torbenix.module_scene.ui.selectautotrigger

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.SelectOptionsDialog
import com.torbenix.module_scene.entity.AutoSceneTriggerDevice
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.TempAndHumSensorAction
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_select_auto_trigger.*
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class SelectAutoTriggerActivity:BaseViewModelActivity<SelectAutoTriggerViewModel>() {

    /**
     * Holds every listed device wrapped with a check flag; in mode 1 these flags are the
     * selection.
     */
    val rvAdapter = SelectAutoTriggerRVAdapter()

    /**
     * Labels passed to SelectOptionsDialog; the chosen label's index arrives as `which` in the
     * positive listener.
     */
    private val triggerOptions = ArrayList<String>()

    /**
     * Read from "auto_type" with default 0; 0 means single tap-to-pick, and any other value means
     * toggle checks, though save only proceeds when it is exactly 1.
     */
    var autoType:Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_select_auto_trigger
    }
    /**
     * Display-ready alarm limits, set in normalAutoTriggerDialog for 0FBEA002 devices and copied
     * into the trigger when its option is confirmed; empty until then.
     */
    var tempTop:String = ""
    var tempBottom:String = ""
    override fun initView() {
        autoType = intent.getIntExtra("auto_type",0)
        // Four device tiles per row.
        rv_trigger_device.layoutManager = GridLayoutManager(this,4)
        rv_trigger_device.adapter = rvAdapter
        // No animator, so notifyItemChanged after a check toggle redraws the tile directly.
        rv_trigger_device.itemAnimator = null
    }

    override fun initData() {
        // Fetches devices for the current mode, replaces the adapter contents with unchecked
        // wrappers and refreshes the whole list once.
        safeLaunch {
            val devices = viewModel.fetchSecurityDevice(autoType)
            rvAdapter.clear()
            devices.forEach {
                rvAdapter.add(CheckWrapped(it,false))
            }
            rvAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            triggerOptions.clear()
            if (autoType == 0){
                val data = rvAdapter.getItem(position).o
                normalAutoTriggerDialog(data)
            } else {
                // Flips this device's check flag and redraws only that tile.
                rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck!!
                rvAdapter.notifyItemChanged(position)
            }
        }
        tv_save.setOnClickListener {
            // Save goes on only in mode 1 with at least one checked device; in any other mode, or
            // with nothing checked, a toast asks the user to pick a trigger device.
            if (autoType == 1){
                if (rvAdapter.items.any {
                        it.isCheck
                    }) {
                    remoteAutoTriggerDialog()
                } else {
                    ToastUtils.showToast("请选择触发设备")
                }
            } else{
                ToastUtils.showToast("请选择触发设备")
            }
        }
    }

    /**
     * 弹出远程自动化执行条件，可多选
     */
    private fun remoteAutoTriggerDialog(){
        triggerOptions.clear()
        triggerOptions.add("某一个人体红外感应到有人时触发")
        triggerOptions.add("全部人体红外感应到没人时触发")
        val optionsDialog = SelectOptionsDialog("选择自动化执行条件",triggerOptions)
        // Option 0 marks each trigger true and option 1 false; trigger_type is which+1, so 1 or 2.
        optionsDialog.setPositiveListener { dialog, which ->
            val triggerList = ArrayList<AutoSceneTriggerDevice>()
            rvAdapter.items.forEach {
                if (it.isCheck == true){
                    val actionDevice = AutoSceneTriggerDevice(it.o, which==0)
                    actionDevice.setStateDes(dialog)
                    triggerList.add(actionDevice)
                    // For 0FBEA002 devices, option 0 attaches the upper limit and option 1 the
                    // lower.
                    if (it.o.od == "0FBEA002"){
                        actionDevice.setTemperature(if (which==0) tempTop else tempBottom)
                    }
                }
            }
            val intent = Intent()
            // Sent as a JSON string, unlike mode 0, which returns one Parcelable.
            intent.putExtra("select_trigger",Gson().toJson(triggerList))
            intent.putExtra("trigger_type",which+1)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        optionsDialog.show(supportFragmentManager,"select_trigger_option")
    }

    /**
     * 弹出触发类型选择框
     */
    private fun normalAutoTriggerDialog(device:Device){
        // Devices with od 0FBE0102, or whose odIndex + deviceType equals 0FBE02, get open and
        // close options.
        if (device.od == "0FBE0102" || (device.odIndex + device.deviceType == "0FBE02")) {
            triggerOptions.add("当${device.name}打开时触发")
            triggerOptions.add("当${device.name}关闭时触发")
        }
        else if (TextUtils.equals(device.od,"0FBEA002")){
            // A null actions string becomes "", which Gson parses to null, so the toast shows and
            // no dialog opens.
            val action = Gson().fromJson(device.actions
                ?: "",
                TempAndHumSensorAction::class.java) ?: let {
                ToastUtils.showToast("没有找到温湿度传感器的上下限温度")
                return
            }
            // A missing limit becomes "0", which is not empty, so every limit passes through
            // getTrueData; that result is shown in the label and kept in the field.
            val tempTop = if (action.tempAlarmTop.isNullOrEmpty()) "0" else action.tempAlarmTop
            val tempBottom = if (action.tempAlarmGorge.isNullOrEmpty()) "0" else action.tempAlarmGorge
            this.tempTop = if (TextUtils.isEmpty(tempTop)) "0" else action.getTrueData(tempTop)
            this.tempBottom = if (TextUtils.isEmpty(tempBottom)) "0" else action.getTrueData(tempBottom)
            triggerOptions.add("温度超过温湿度传感器的温度上限${this.tempTop}℃时触发")
            triggerOptions.add("温度低于温湿度传感器的温度下限${this.tempBottom}℃时触发")
        }
        else if (TextUtils.equals(device.od,"0FAA8106")) {
            triggerOptions.add("当${device.name}卡片插入触发")
            triggerOptions.add("当${device.name}卡片拔出触发")
        }
        else {
            triggerOptions.add("当${device.name}警报时触发")
            triggerOptions.add("当${device.name}恢复正常时触发")
        }
        val optionsDialog = SelectOptionsDialog("选择自动化执行条件",triggerOptions)
        optionsDialog.setPositiveListener { dialog, which ->
            val actionDevice = AutoSceneTriggerDevice(device,which==0)
            actionDevice.setStateDes(dialog)
            if (device.od  == "0FBEA002"){
                actionDevice.setTemperature(if (which==0) tempTop else tempBottom)
            }
            val intent = Intent()
            // The cast selects the Parcelable putExtra overload, so the caller reads one trigger
            // under select_trigger.
            intent.putExtra("select_trigger",actionDevice as Parcelable)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        optionsDialog.show(supportFragmentManager,"select_trigger_option")
    }
}
