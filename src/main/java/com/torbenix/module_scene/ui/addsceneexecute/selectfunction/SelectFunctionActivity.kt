/*
 * Shows a short option list for building a scene action and returns the chosen actions to the
 * caller as a JSON array under "add_execute". The integer "function" extra (0–7) picks the list.
 * initFunction fills the adapter and reads the targets, which are a device-list JSON or a
 * parcelable group. bindListener sends a tapped position to the handler for that mode, which
 * either starts another screen or builds control command strings in a coroutine, using the view
 * model and the command singletons. Screens started for a result send their actions back through
 * onActivityResult. The gear chosen in the dialogs is kept in newoption, which switchDevice and
 * switchGroup read.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.SelectOptionsDialog
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.groupproperties.GroupPropertiesActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.selectmindfuncationdetail.SelectMindFuncationDetailActivity
import com.torbenix.module_scene.ui.scene.SceneActivity
import com.torbenix.module_scene.ui.scene.executedevice.ProperGroup
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Group
import com.example.penn.jz_core.command.device.AcCommand
import com.example.penn.jz_core.command.device.CentralAcCommand
import com.example.penn.jz_core.command.device.ClothesHangerCommand
import com.example.penn.jz_core.command.device.HeaterCommand
import com.example.penn.jz_core.command.device.MusicBackgroundCommand
import com.example.penn.jz_core.command.device.SwitchPanelCommand
import com.example.penn.jz_core.command.device.TempControlPanelCommand
import com.example.penn.jz_core.command.device.TwoColorTemperatureCommand
import com.example.penn.jz_core.command.gateway.GatewayCommand
import com.example.penn.jz_core.command.scene.GroupCommand
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_select_function.*
import kotlinx.coroutines.flow.first
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * 描述：选择功能
 */
class SelectFunctionActivity : BaseViewModelActivity<SelectFunctionViewModel>() {

    /**
     * Request codes that onActivityResult uses to relay a detail page's or a nested copy's
     * "add_execute" payload; GroupPropertiesActivity uses the literal 10 instead.
     */
    val REQUEST_EXECUTE_DETAIL = 1000
    val REQUEST_SELECT_GATEWAY_FUNCTION = 1001

    /**
     * Selects both the labels built by initFunction and the handler that bindListener calls; 5
     * (device on/off) is also the fallback when the extra is missing.
     */
    var function = 5

    val rvAdapter = SelectFunctionRVAdapter()

    /**
     * Devices to act on, parsed from the "target" JSON in modes 5 and 6; it stays null in the
     * other modes.
     */
    var selectedDevices: ArrayList<Device>? = null
    /**
     * Raw "target" JSON, kept only in mode 6 so it can be passed on unchanged to
     * GroupPropertiesActivity.
     */
    var newselectedDevicesJson: String = ""
    /**
     * Group read from the "target2" extra in mode 7; selectGroupSwitch and switchGroups assert it
     * is non-null.
     */
    var newgroup: Group? = null
    /**
     * Gear from 0 to 5 set by the dialogs before an off command is built. It keeps its last value
     * across later taps.
     */
    var newoption :Int =0
    override fun getLayoutId(): Int = R.layout.activity_select_function

    override fun initView() {
        rv_select_function.layoutManager = LinearLayoutManager(this)
        rv_select_function.addItemDecoration(
                LinearItemDecoration(
                        this,
                        1f,
                        ResourcesCompat.getColor(resources, R.color.grey6, null)
                )
        )
        rv_select_function.adapter = rvAdapter
    }

    override fun initData() {
        // The mode must be known before initFunction, because both the labels and the later click
        // routing depend on it.
        function = intent.getIntExtra("function", 5)
        initFunction(function)
    }

    override fun bindListener() {
        // The position i matches the order in which initFunction added labels, so index 0 is
        // always the first label of the current mode.
        rvAdapter.setOnItemClickListener { _, i ->
            when (function) {
                0 -> selectSceneType(i)
                1 -> selectAutoType(i)
                2 -> selectGatewayFunction(i)
                3 -> selectGatewayProtection(i)
                4 -> selectGatewaySound(i)
                5 -> selectDeviceSwitch(i)
                6 -> selectDeviceTemperSwitch(i)
                7 -> selectGroupSwitch(i)

                else -> {}
            }
        }
    }

    /**
     * Each mode adds its labels in a fixed order that the select handlers rely on. Any mode
     * outside 0–7 leaves the list empty.
     */
    private fun initFunction(function: Int) {
        when (function) {
            0 -> {
                tb_title.setTitle("选择场景类型")
                rvAdapter.add("普通场景")
                rvAdapter.add("组合场景")
            }
            1 -> {
                tb_title.setTitle("选择自动化类型")
                rvAdapter.add("普通自动化")
                rvAdapter.add("远程组合自动化")
            }
            2 -> {
                tb_title.setTitle("选择网关功能")
                rvAdapter.add("布防撤防")
                rvAdapter.add("声效类型")
            }
            3 -> {
                tb_title.setTitle("选择网关布防")
                rvAdapter.add("布防")
                rvAdapter.add("撤防")
            }
            4 -> {
                tb_title.setTitle("选择网关语音")
                rvAdapter.add("门铃")
                rvAdapter.add("警报")
                rvAdapter.add("蜂鸣")
            }
            /*设备开关*/
            5 -> {
                tb_title.setTitle("设备配置")
                rvAdapter.add("开启")
                rvAdapter.add("关闭")
                val target = intent.getStringExtra("target")
                // Gson returns null for a null string, so a missing "target" leaves
                // selectedDevices null, and switchDevices then returns an empty list.
                selectedDevices = Gson().fromJson(target, object : TypeToken<ArrayList<Device>>() {}.type)
            }
            /*功能开关*/
            6 -> {
                tb_title.setTitle("设备配置")
                rvAdapter.add("开启")
                rvAdapter.add("关闭")
                // Unlike mode 5, a missing "target" here throws, because the raw JSON is needed
                // later.
                newselectedDevicesJson = intent.getStringExtra("target")!!
                selectedDevices = Gson().fromJson(newselectedDevicesJson, object : TypeToken<ArrayList<Device>>() {}.type)

            }
            7 -> {
                tb_title.setTitle("群组配置")
                rvAdapter.add("开启")
                rvAdapter.add("关闭")

                newgroup = intent.getParcelableExtra("target2")

            }

        }
        // The labels are added straight to the adapter, so a full refresh is needed to show them.
        rvAdapter.notifyDataSetChanged()
    }

    private fun selectDeviceSwitch(i: Int) {
        if (i == 0) {
            switchDevices(true)
        } else {
            switchDevices(false)
        }


    }

    /**
     * "Open" goes to GroupPropertiesActivity, whose result comes back as result code 111 on
     * request 10. "Close" asks for a gear first and then builds off commands.
     */
    private fun selectDeviceTemperSwitch(i: Int) {
        if (i == 0) {
            val intent1 = Intent(this, GroupPropertiesActivity::class.java)
            intent1.putExtra("device", newselectedDevicesJson)
            startActivityForResult(intent1, 10)
            // Sticky, so GroupPropertiesActivity can still receive the event after it starts. The
            // group is null here because the target is devices.
            EventBus.getDefault().postSticky(ProperGroup(null, 1, true, 0, null, null))
        } else {
            showSelectGatewayStateDialog()
        }
    }

    private fun selectGroupSwitch(i: Int) {
        if (i == 0) {
            val intent1 = Intent(this, GroupPropertiesActivity::class.java)
            intent1.putExtra("group", newgroup)
            startActivityForResult(intent1, 10)
            // Same sticky event as the device path, but it carries the group and throws if mode 7
            // read no "target2".
            EventBus.getDefault().postSticky(ProperGroup(newgroup!!, 4, true, 0, null, null))

        } else {
            showSelectGroupStateDialog()

        }
    }

    /**
     * Builds a single action for the current group. An empty command ends the coroutine without
     * setting a result, so the screen stays open.
     */
    fun switchGroups(state: Boolean) {
        safeLaunch(this) {
            val list = ArrayList<SmartExecuteDevice>()
            val group =newgroup!!
            val cmd = switchGroup(group, state,newoption)
            if (cmd == "") {
                return@safeLaunch
            }
            // The state code is 1 for on and 2 for off, the same mapping switchDevices uses.
            // newoption is the gear from the dialog.
            val emptyExecuteDevice = viewModel.getEmptyExecuteGroup(group, if (!state) 2 else 1,newoption)
            emptyExecuteDevice.cmd = cmd
            list.add(emptyExecuteDevice)

            /*发送结果*/
            val intent = Intent()
            intent.putExtra("add_execute", Gson().toJson(list))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Builds one action per selected device, in list order. If any device yields an empty command,
     * the whole launch returns and the entries already built are discarded. This is also how a
     * device that opened a detail page in goExecuteDetail stops the loop, and that page's result
     * arrives later through onActivityResult.
     */
    fun switchDevices(state: Boolean) {
        safeLaunch(this) {
            val list = ArrayList<SmartExecuteDevice>()
            var cmd = ""
            var device2: Device? = null
            selectedDevices?.forEach {
                cmd = switchDevice(it, state,newoption)
                if (cmd == "") {
                    return@safeLaunch
                }
                // device2 is declared outside the loop and is only reassigned for type 7 devices.
                if (it.type == 7) {
                    device2 = viewModel.fetchDevice(deviceId = it.deviceId!!)

                }
                // The state code is 1 for on and 2 for off.
                val emptyExecuteDevice = viewModel.getEmptyExecuteDevice(it, if (state) 1 else 2,newoption,device2)
                emptyExecuteDevice.cmd = cmd
                list.add(emptyExecuteDevice)
            }

            /*发送结果*/
            val intent = Intent()
            intent.putExtra("add_execute", Gson().toJson(list))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Returns the command string for one device, or an empty string when a detail page was opened
     * or the server gave nothing back. Callers treat an empty string as "stop without a result".
     */
    suspend fun switchDevice(device: Device, state: Boolean,newoption: Int): String {
        var cmd = ""

        // The gateway MAC comes from the device's own gatewayId if set. Otherwise it comes from
        // the stored record for deviceId. Any missing link on either path throws a
        // NullPointerException.
        val gatewayMac =  if (device.gatewayId != null) {

            viewModel.fetchGatwaymac(device.gatewayId!!)!!.zigbeeMac!!

        } else {
            viewModel.fetchDevice(device.deviceId!!)?.gatewayId?.let { viewModel.fetchGatwaymac(gatewayId = it) }!!.zigbeeMac!!
        }
        var device2: Device? = null
        if (device.type == 7) {
            device2 = viewModel.fetchDevice(deviceId = device.deviceId!!)
        }

        // Only "on" can be sent to a detail page. So for type 4, type 7 and type 71 devices, and
        // for od 0FE60203, the branches below are reached only when state is false.
        if (state && goExecuteDetail(device)) {
            // 跳转第二层页面
            return cmd
        }

        // The branches are checked in order. Elvis binds tighter than ==, so a null odIndex,
        // productType or deviceType compares as "" and fails. The panel branches take the part of
        // productType after the first underscore, so "06_3" gives 3. A productType without an
        // underscore throws. The music branch always sends PAUSE, using the room number from the
        // first value of the state flow, or "" if none.
        if (device.type == 7) {
            //center
            cmd = CentralAcCommand.getInstance().getSwitchCmd(gatewayMac,  device2?.zigbeeMac, device.centralAcCode, if (state) 1 else 2)
        } else if (device.type == 4) {
            //ac
            cmd = AcCommand.getInstance().getAcSwitchCmd(gatewayMac, device.zigbeeMac, state)
        } else if (device.odIndex ?: "" == "0FE6" && device.productType ?: "" == "06") {
            //heater
            cmd = HeaterCommand.getInstance().getSwitchCmd(gatewayMac, device.zigbeeMac, state)
        } else if (device.odIndex ?: "" == "0FAB" && (device.deviceType ?: "" == "06" || device.deviceType ?: "" == "02")) {
            //seven
            cmd = SwitchPanelCommand.getInstance().getSwitchCmd0FAB(device.odIndex, gatewayMac, device.zigbeeMac, device.productType!!.split("_")[1].toInt(), if (state) 1 else 2)
        } else if (TextUtils.equals(device.odIndex, "0FAA") && TextUtils.equals("08", device.deviceType) || TextUtils.equals(device.odIndex, "0FAA") && TextUtils.equals("8A", device.deviceType)) {
            //two
            cmd = SwitchPanelCommand.getInstance().getSwitchCmd(device.odIndex, gatewayMac, device.zigbeeMac, device.productType!!.split("_")[1].toInt(), if (state) 1 else 2)
        } else if (device.od == "0FE60203") {
            //music
            cmd = MusicBackgroundCommand.getInstance().getControlCmd(
                    gatewayMac,
                    device.zigbeeMac, viewModel.fetchMusicBgState(device.id).first()?.roomNumber
                    ?: "", MusicBackgroundCommand.DeviceControl.PAUSE
            )
        } //自定义关机
        else if (device.od == "0FAA0D02" || device.od == "0FAA0D03" ) {
            // These two od values pass the chosen gear. The 0FAA0D04 branch below always passes 0.
            cmd = TwoColorTemperatureCommand.getInstance().getSwitchTemperGearCmd(gatewayMac, device.zigbeeMac, state, newoption)
        } else if (device.od == "0FAA0D04") {
            cmd = TwoColorTemperatureCommand.getInstance().getSwitchTemperGearCmd(gatewayMac, device.zigbeeMac, state, 0)
        } else if (device.od == "0FAA0C02") {
            //Hanger
            cmd = ClothesHangerCommand.getInstance().getClothesHangerLightCmd(gatewayMac, device.zigbeeMac, if (state) 1 else 2)
        } else if (device.od == "0FAC0202") {
            //温控屏
            cmd = TempControlPanelCommand.getInstance().getTempControlSwitchCmd(gatewayMac, device.zigbeeMac, state)
        }  // 新接口  添加新设备直接添加的类型
        else if (device.od == "0FAC0502") {
            // Server-built command. A failed call, or an empty or null payload, only logs and
            // leaves cmd empty, so the caller ends without a result.
            val cmds = viewModel.fetchNewDeviceControlCmd(device,state)
            if(cmds.success) {
                if (cmds.dataObject.isNullOrEmpty()) {
                    Log.d("switchDevice: ", "新接口返回为null")
                } else {
                    cmd = cmds.dataObject as String
                }
            }else{
                Log.d("switchDevice: ", "新接口返回失败")
            }
        } // 兼容旧版空调伴侣和空调网关
        else if (device.od == "0FAC0503") {
            // Uses the same success and empty-payload handling as the 0FAC0502 branch, through a
            // different view model call.
            val cmds = viewModel.airConditioningPartnerOff(device,state)
            if(cmds.success) {
                if (cmds.dataObject.isNullOrEmpty()) {
                    Log.d("switchDevice: ", "新接口返回为null")
                } else {
                    cmd = cmds.dataObject as String
                }
            }else{
                Log.d("switchDevice: ", "新接口返回失败")
            }
        }
        else if (device.type == 71) {
            // This shadows the outer device2. If deviceId is null or the lookup finds nothing, the
            // !! below throws.
            var device2: Device? = null
            if(device.deviceId != null){
                device2 = viewModel.fetchDevice(device.deviceId!!)
            }
            val cmds = viewModel.fetchNewCenterDeviceControlCmd(device,device2!!,state)
            if(cmds.success) {
                if (cmds.dataObject.isNullOrEmpty()) {
                    Log.d("switchDevice: ", "新接口返回为null")
                } else {
                    cmd = cmds.dataObject as String
                }
            }else{
                Log.d("switchDevice: ", "新接口返回失败")
            }
        }

        else {
            // Any device not matched above gets its command from fetchDeviceControlCmd.
            Log.d("switchDevice: ", "其他设备从服务器得到")
            /*加载操作数据*/
            cmd = viewModel.fetchDeviceControlCmd(device, state)
        }

        return cmd
    }

    /**
     * Uses the gateway found by the group's homeId and throws if there is none. The group code,
     * state and gear go into GroupCommand.
     */
    suspend fun switchGroup(group: Group, state: Boolean,newoption: Int): String {
        val gateway: Gateway = viewModel.fetchGatway(group.homeId)!!
        val cmd = GroupCommand.getInstance().getSwitchGroupCmd(gateway.zigbeeMac, group.code, state,newoption)
        return cmd

    }

    /**
     * Returns true after starting a detail page for result REQUEST_EXECUTE_DETAIL, and false when
     * the device has no detail page. The od checks come before the odIndex and type checks, so
     * they take priority.
     */
    private fun goExecuteDetail(device: Device): Boolean {
        var cls: Class<*>? = null
        // For this od, and for types 71 and 7, the whole selection is posted as a sticky event
        // before the page starts, so the page can read every selected device. The other detail
        // cases pass only the single device.
        if (device.od == "0FE60207") {
            EventBus.getDefault().postSticky(selectedDevices)
            cls = SelectFunctionDetailActivity::class.java
        } else if (device.od == "0FE60203") {
            cls = SelectFunctionDetailActivity::class.java
        } else if (device.od == "0FAA0B02") {
            cls = SelectFunctionDetailActivity::class.java
        } else if (device.odIndex ?: "" == "0FAC") {
            cls = SelectMindFuncationDetailActivity::class.java
        } else if (device.type == 4) {
            cls = SelectMindFuncationDetailActivity::class.java
        } else if (device.type == 71) {
            EventBus.getDefault().postSticky(selectedDevices)
            cls = SelectMindFuncationDetailActivity::class.java
        } else if (device.type == 7) {
            EventBus.getDefault().postSticky(selectedDevices)
            cls = SelectFunctionDetailActivity::class.java
        }
        if (cls != null) {
            val intent = Intent(this, cls)
            intent.putExtra("device_function", device)
            startActivityForResult(intent, REQUEST_EXECUTE_DETAIL)
            return true
        } else {
            return false
        }
    }

    /**
     * The scene type is the tapped position (0 normal, 1 combined). SceneActivity is started
     * without a result, so this screen stays open.
     */
    private fun selectSceneType(i: Int) {
        val intent = Intent(this, SceneActivity::class.java)
        if (i == 0) {
            intent.putExtra("scene_type", 0)
        } else {
            intent.putExtra("scene_type", 1)
        }
        startActivity(intent)
    }

    /**
     * Automation types continue the numbering after scene types: position 0 becomes 2 and position
     * 1 becomes 3.
     */
    private fun selectAutoType(i: Int) {
        val intent = Intent(this, SceneActivity::class.java)
        if (i == 0) {
            intent.putExtra("scene_type", 2)
        } else {
            intent.putExtra("scene_type", 3)
        }
        startActivity(intent)
    }


    /**
     * Position 0 ("布防") arms and position 1 disarms. The state code passed on is i + 1, so arm is
     * 1 and disarm is 2. Both steps throw if viewModel.gateway is unset.
     */
    private fun selectGatewayProtection(i: Int) {
        safeLaunch(this) {
            val cmd = GatewayCommand.getInstance().getGatewayProtectionCmd(i == 0, viewModel.gateway!!.zigbeeMac)
            val emptyExecuteDevice = viewModel.getEmptyExecuteDevice(viewModel.gateway!!, i + 1)!!
            emptyExecuteDevice.cmd = cmd
            val intent = Intent()
            // A one-element array serialises to the same JSON array shape as the lists the other
            // paths return.
            intent.putExtra("add_execute", Gson().toJson(arrayOf(emptyExecuteDevice)))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Opens another copy of this activity in mode 3 or 4, forwarding "target". Its result is then
     * relayed by onActivityResult under REQUEST_SELECT_GATEWAY_FUNCTION.
     */
    private fun selectGatewayFunction(i: Int) {
        val intent = Intent(this, SelectFunctionActivity::class.java)
        intent.putExtra("target", this.intent.getStringExtra("target"))
        intent.putExtra("function", if (i == 0) 3 else 4)
        startActivityForResult(intent, REQUEST_SELECT_GATEWAY_FUNCTION)
    }

    /**
     * The sound code is the position plus one: doorbell 1, alarm 2, buzzer 3, in label order.
     */
    private fun selectGatewaySound(i: Int) {
        safeLaunch(this) {
            val cmd = GatewayCommand.getInstance().getConfigGatewaySoundCmd(viewModel.gateway!!.zigbeeMac, i + 1)
            val emptyExecuteDevice = viewModel.getEmptyExecuteVoiceDevice(viewModel.gateway!!, i + 1)!!
            emptyExecuteDevice.cmd = cmd
            val intent = Intent()
            intent.putExtra("add_execute", Gson().toJson(arrayOf(emptyExecuteDevice)))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The two checks are independent. RESULT_OK relays the detail or nested-copy payload, and code
     * 111 on request 10 handles GroupPropertiesActivity. Any other combination leaves the screen
     * open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EXECUTE_DETAIL) {
                // The payload is written into this activity's own launching intent, which is then
                // handed back as the result.
                intent.putExtra("add_execute", data?.getStringExtra("add_execute"))
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else if (requestCode == REQUEST_SELECT_GATEWAY_FUNCTION) {
                intent.putExtra("add_execute", data?.getStringExtra("add_execute"))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        if (resultCode == 111 && requestCode == 10) {

            val intent = Intent()
            // The "executes" list is serialised to JSON here. Gson turns a missing list into the
            // string "null".
            intent.putExtra("add_execute",Gson().toJson( data?.getParcelableArrayListExtra<Parcelable>("executes")))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun showSelectGatewayStateDialog() {
        // The labels map in order to gears 0–5 in the listener below. An unmatched option leaves
        // newoption as it was.
        val items = arrayListOf("0档", "1档", "2档", "3档", "4档", "5档") as ArrayList<String>
        val dialog = SelectOptionsDialog("选择档位", items)
        // The gear is stored before switchDevices(false), because switchDevice reads newoption
        // while it builds the off commands.
        dialog.positiveListener = { option, _ ->
            when (option) {
                "0档" -> newoption = 0
                "1档" -> newoption = 1
                "2档" -> newoption = 2
                "3档" -> newoption = 3
                "4档" -> newoption = 4
                "5档" -> newoption = 5
            }
            switchDevices(false)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "type")
    }

    private fun showSelectGroupStateDialog() {
        val items = arrayListOf("0档", "1档", "2档", "3档", "4档", "5档") as ArrayList<String>
        val dialog = SelectOptionsDialog("选择档位", items)
        // Works like the device gear dialog, but finishes through switchGroups(false).
        dialog.positiveListener = { option, _ ->
            when (option) {
                "0档" -> newoption = 0
                "1档" -> newoption = 1
                "2档" -> newoption = 2
                "3档" -> newoption = 3
                "4档" -> newoption = 4
                "5档" -> newoption = 5
            }
            switchGroups(false)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "group")
    }
}
