/*
 * Lets the user choose a state for curtains or a curtain group in a scene: open to a chosen
 * degree, close, or pause. It builds the gateway command for that choice and returns it to the
 * calling screen. initView reads the devices, group or single device from the launch extras. After
 * registration in onStart, a sticky Proper event supplies the mode, edit index and delay. The
 * dialog and seek bar update type and newprogress, and tapping complete turns all of these into
 * SmartExecuteDevice entries. Each branch returns result code 111 and finishes.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction.curtaindetails

import android.content.Intent
import android.view.View
import android.widget.SeekBar

import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.SelectOptionsDialog
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.scene.executedevice.Proper
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.example.penn.jz_core.command.device.CurtainCommand
import com.example.penn.jz_core.command.scene.GroupCommand
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_curtain_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.util.ToastUtils

class CurtainDetailsActivity : BaseViewModelActivity<CurtainDetailsViewModel>() {

    /**
     * Mode taken from the sticky Proper event. It stays 0 until one arrives, and with 0 no branch
     * of the complete handler runs.
     */
    var identification = 0
    /**
     * Position of the entry being edited. Modes 2 and 3 pass it back unchanged so the caller knows
     * which item to replace.
     */
    var updateIndex = 0
    var deviceList: List<Device>? = null
    var group: Group? = null
    var device: Device? = null
    var smartExecuteDevice: SmartExecuteDevice? = null
    var timeMinute: String? = null
    var timeSecond: String? = null
    /**
     * State code sent in the command: 1 for "开启", 2 for "关闭" and 4 for "暂停", matching the dialog
     * choices.
     */
    var type = 1
    /**
     * Degree or fixed code sent with type. "100" matches the initial "开启" label, so a user who
     * never touches the bar or the dialog sends type 1 with "100".
     */
    var newprogress = "100"

    var cmd = ""
    /**
     * Holds the results for the add modes (1 and 4). The activity finishes right after filling it,
     * so it is never cleared.
     */
    val executes = ArrayList<SmartExecuteDevice>()

    override fun getLayoutId() = R.layout.activity_curtain_details

    override fun initView() {
        item_group_state.setContent("开启")
        // "target" holds a JSON array of Device used in mode 1. "target2" holds the Group for
        // modes 3 and 4, and "device" holds the single Device for mode 2.
        var target = intent.getStringExtra("target") ?: ""
        deviceList = Gson().fromJson(target, object : TypeToken<List<Device>>() {}.type)
        group = intent.getParcelableExtra("target2")
        device = intent.getParcelableExtra("device")
    }
    override fun onStart() {
        super.onStart()
        // Registering here delivers the last sticky Proper at once, so the mode and delay are set
        // before the user can tap complete.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(proper: Proper) {
        identification = proper.identification
        updateIndex = proper.updateindex
        timeMinute = proper.deleyTimeMinute
        timeSecond = proper.deleyTimeSecond
    }

    override fun bindListener() {

        item_group_state.setOnClickListener {
            showRefreshDeviceDialog()
        }
        bv_openorclosedegree.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Keeps newprogress in step with the bar. For example, dragging to 35 makes
                // newprogress "35" and the label "35%".
                newprogress = seekBar!!.progress.toString()
                tv_openorclosedegree.text = progress.toString() + "%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        tv_complete.setOnClickListener {
            // Every command is built from the gateway's zigbeeMac, so no entry is produced without
            // it.
            if (viewModel.gateway == null) {
                ToastUtils.showToast("找不到当前家庭下的网关信息")
                return@setOnClickListener
            }
            val curtainCommand = CurtainCommand.getInstance()
            val groupCommand = GroupCommand.getInstance()
            // 1: add several devices, 2: edit one device, 3: edit a group, 4: add a group
            when (identification){
                1 ->{
                    // Builds one command and one entry per device, all sharing the same type,
                    // degree and delay. For example, three curtains give three entries in
                    // executes.
                    for (device in deviceList!!){
                        cmd = curtainCommand.getOpenOrCloseCurtainCmd(viewModel.gateway!!.zigbeeMac,device.zigbeeMac,type,newprogress,"0000")
                        val smartExecuteDevice = viewModel.getEmptyExecuteDevice(device,type, newprogress)
                        smartExecuteDevice.cmd = cmd
                        smartExecuteDevice.deleyTimeMinute = timeMinute
                        smartExecuteDevice.deleyTimeSecond = timeSecond
                        executes.add(smartExecuteDevice)
                    }
                    val data = Intent()
                    data.putParcelableArrayListExtra("executes",executes)
                    setResult(111,data)
                    finish()
                }
                2 ->{
                    // Edit mode rebuilds the entry for the one device and returns it as a single
                    // extra together with updateIndex, not as a list.
                    cmd = curtainCommand.getOpenOrCloseCurtainCmd(viewModel.gateway!!.zigbeeMac,device!!.zigbeeMac,type,newprogress,"0000")
                    smartExecuteDevice = viewModel.getEmptyExecuteDevice(device,type, newprogress)
                    smartExecuteDevice!!.cmd = cmd
                    smartExecuteDevice!!.deleyTimeMinute = timeMinute
                    smartExecuteDevice!!.deleyTimeSecond = timeSecond
                    val data = Intent()
                    data.putExtra("smartExecuteDevice", smartExecuteDevice)
                    data.putExtra("updateIndex",updateIndex)
                    setResult(111,data)
                    finish()
                }
                3 ->{
                    // Group modes address the group by its code through GroupCommand instead of
                    // building one command per device.
                    cmd = groupCommand.getCurtainsCmd(viewModel.gateway!!.zigbeeMac, group!!.code,type, newprogress)
                    smartExecuteDevice = viewModel.getEmptyExecuteGroup(group!!,type, newprogress)
                    smartExecuteDevice!!.cmd = cmd
                    smartExecuteDevice!!.deleyTimeMinute = timeMinute
                    smartExecuteDevice!!.deleyTimeSecond = timeSecond
                    val data = Intent()
                    data.putExtra("smartExecuteDevice", smartExecuteDevice)
                    data.putExtra("updateIndex",updateIndex)
                    setResult(111,data)
                    finish()
                }
                4 ->{
                    // Builds the same command and entry as mode 3, but appends the entry to
                    // executes and returns it as a list, because a new group is being added.
                    cmd = groupCommand.getCurtainsCmd(viewModel.gateway!!.zigbeeMac, group!!.code,type, newprogress)
                    val smartExecuteDevice = viewModel.getEmptyExecuteGroup(group!!,type, newprogress)
                    smartExecuteDevice.cmd = cmd
                    smartExecuteDevice.deleyTimeMinute = timeMinute
                    smartExecuteDevice.deleyTimeSecond = timeSecond
                    executes.add(smartExecuteDevice)
                    val data = Intent()
                    data.putParcelableArrayListExtra("executes",executes)
                    setResult(111,data)
                    finish()
                }
            }
        }
    }

    private fun showRefreshDeviceDialog() {
        val typeDialog =
            SelectOptionsDialog(
                "选择状态",
                arrayListOf("开启", "关闭", "暂停")
            )

        // The chosen text sets both the label and the command fields. The degree row is shown only
        // for "开启", the only state whose value comes from the bar.
        typeDialog.setPositiveListener { content, _ ->
            typeDialog.dismiss()
            item_group_state.setContent(content)
            when (content) {
                "开启" -> {
                    type = 1
                    // Re-reads the bar so that a fixed code left over from an earlier choice is
                    // replaced by the current degree.
                    newprogress = bv_openorclosedegree.progress.toString()
                    ll_openorclosedegree.visibility = View.VISIBLE
                    line_openorclosedegree.visibility = View.VISIBLE
                }
                "关闭" -> {
                    type = 2
                    // Choosing "关闭" or "暂停" overwrites newprogress with a fixed code; picking
                    // "开启" again resets it to the bar's position.
                    newprogress = "02"
                    ll_openorclosedegree.visibility = View.GONE
                    line_openorclosedegree.visibility = View.GONE
                }
                "暂停" -> {
                    type = 4
                    newprogress = "04"
                    ll_openorclosedegree.visibility = View.GONE
                    line_openorclosedegree.visibility = View.GONE
                }
            }
        }
        typeDialog.show(supportFragmentManager, "type")
    }

    override fun initData() {
    }
}
