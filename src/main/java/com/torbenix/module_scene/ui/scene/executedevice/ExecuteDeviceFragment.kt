/*
 * Shows and edits the list of actions a scene runs, held as SmartExecuteDevice rows in
 * executeRVAdapter. initData fills the list from the JSON stored on the shared SceneViewModel's
 * scene or autoScene. The add button, the per-row option callbacks, swipe delete and drag reorder
 * then change it, and getExecuteDevices turns the rows back into JSON. Adding and editing happen
 * in other activities started for a result: pickers return JSON under "add_execute", and editors
 * get the row either as an intent extra or as a sticky EventBus ProperGroup, after updateIndex has
 * been set so that onActivityResult can put the edited row back in place.
 */
package com.torbenix.module_scene.ui.scene.executedevice

import androidx.lifecycle.ViewModelProvider
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.DelayDialog
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.NewLampControlActivity
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.NewSelectExecuteDeviceActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectcombinedscene.SelectCombinedSceneActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.selectmindfuncationdetail.SelectMindFuncationDetailActivity
import com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.TwoColorTemperatureActivity
import com.torbenix.module_scene.ui.scene.SceneViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Group
import com.example.penn.jz_core.command.device.CentralAcCommand
import com.example.penn.jz_core.command.device.ClothesHangerCommand
import com.example.penn.jz_core.command.device.HeaterCommand
import com.example.penn.jz_core.command.device.MusicBackgroundCommand
import com.example.penn.jz_core.command.device.SwitchPanelCommand
import com.example.penn.jz_core.command.device.TempControlPanelCommand
import com.example.penn.jz_core.command.device.TwoColorTemperatureCommand
import com.example.penn.jz_core.command.scene.GroupCommand
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener

import java.util.Collections

import kotlinx.android.synthetic.main.fragment_execute_device.*
import kotlinx.coroutines.flow.first

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

class ExecuteDeviceFragment : BaseViewModelFragment<SceneViewModel>() {
    var selectedDevices: java.util.ArrayList<Device>? = null
    /**
     * Set to the row whose state option was tapped, just before switchExecute runs.
     */
    var smartexecuteDevice: SmartExecuteDevice? = null
    /**
     * REQUEST_ADD_EXECUTE returns combined-scene picks, which are written into viewModel.scene.
     * REQUEST_AUTO_ADD_EXECUTE returns device picks, which are written into viewModel.autoScene.
     * REQUEST_EXECUTE_DETAIL returns an edited item that replaces the row at updateIndex.
     */
    val REQUEST_ADD_EXECUTE = 1000
    val REQUEST_AUTO_ADD_EXECUTE = 1002
    val REQUEST_EXECUTE_DETAIL = 1001
    val executeRVAdapter = ExecuteDeviceRVAdapter()
    /**
     * Position of the row being edited, -1 until an option click sets it. onActivityResult writes
     * edited rows back at this index, so it has to name the same row when the editor returns.
     */
    var updateIndex = -1
    companion object {
        fun newInstance() = ExecuteDeviceFragment()
    }

    //侧滑菜单创建
    private val mSwipeMenuCreator =
        SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, position ->
            val width = DensityUtil.dp2px(47f)
            val height: Int = ViewGroup.LayoutParams.MATCH_PARENT
            // Every row gets the same single right-side delete item, 47dp wide and full row
            // height, on a red background. The position argument is not used. Taps on it are
            // handled in initSwipeMenu.
            val swipeRightMenuItem = SwipeMenuItem(context)
            swipeRightMenuItem.setImage(R.drawable.icon_delete).setWidth(width).setHeight(height)
            swipeRightMenuItem.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.red, null))
            swipeRightMenu?.addMenuItem(swipeRightMenuItem)
        }

    // The head and the action list edit the SceneActivity's scene, so they share its view model.
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(SceneViewModel::class.java)
    }

    override fun getLayoutId(): Int {
       return R.layout.fragment_execute_device
    }

    override fun initView() {
        initSwipeMenu()
       rv_execute.layoutManager = NewLinearLayoutManager(context)
       rv_execute.addItemDecoration(
           LinearItemDecoration(
               context!!,
               1.0f,
               ResourcesCompat.getColor(resources, R.color.grey4, null)
           )
       )
       rv_execute.adapter = executeRVAdapter
       // Long-press drag only moves views. The data swap that keeps the list in step is done in
       // the OnItemMoveListener set in bindListener.
       rv_execute.setLongPressDragEnabled(true)
    }

    override fun initData() {
        // viewModel.sceneType chooses the source: 0 and 1 read the JSON of viewModel.scene, and
        // any other value reads viewModel.autoScene. A missing scene or missing JSON becomes an
        // empty string through orEmpty. Gson parses that to null, so the list stays empty instead
        // of throwing.
        val executeList =
            if (viewModel.sceneType == 0 || viewModel.sceneType == 1) {
                val type = object : TypeToken<MutableList<SmartExecuteDevice>>() {}.type
                Gson().fromJson<MutableList<SmartExecuteDevice>>(viewModel.scene?.executeDeviceState.orEmpty(), type)
            } else {
                val type = object : TypeToken<MutableList<SmartExecuteDevice>>() {}.type
                Gson().fromJson<MutableList<SmartExecuteDevice>>(viewModel.autoScene?.executeDeviceState.orEmpty(), type)
            }
        // The view model keeps the parsed list in stored order. sortedBy builds a new list of the
        // same item objects for the adapter.
        viewModel.smartExecuteDevices =executeList
        executeList?.let {
            if (it.isNotEmpty()){
                // Rows are shown by their sort field, for example items with sort 2, 0, 1 appear
                // as 0, 1, 2.
                executeRVAdapter.addAll(it.sortedBy { device -> device.sort })
                executeRVAdapter.notifyDataSetChanged()
            }
        }
    }
    override fun bindListener() {
        iv_add_execute.setOnClickListener {
            // This branch tests viewModel.scene?.sceneType, not viewModel.sceneType as initData
            // does. A scene of type 0, or an automation of type 0 or 1, opens the device picker. A
            // scene of type 1 opens the combined-scene picker. Any other combination does nothing
            // on tap.
            if (viewModel.scene?.sceneType == 0||viewModel.autoScene?.automateType==0||viewModel.autoScene?.automateType==1){
                val intent = Intent(context, NewSelectExecuteDeviceActivity::class.java)
                //预置
                intent.putExtra("selected_execute",Gson().toJson(executeRVAdapter.items))
                // Only automations of type 0 add "autoType" with value "auto". Type-1 automations
                // and type-0 scenes open the picker without it.
                if (viewModel.autoScene?.automateType==0){
                    intent.putExtra("autoType","auto")
                }
                // Every case of this branch uses REQUEST_AUTO_ADD_EXECUTE, so even for a type-0
                // scene the merged JSON is written only to autoScene. If autoScene is null, the
                // new rows live only in the adapter until getExecuteDevices is read.
                startActivityForResult(intent, REQUEST_AUTO_ADD_EXECUTE)
            }else if (viewModel.scene?.sceneType == 1) {//组合场景
                // The cap of ten is checked only before opening the picker, against rows already
                // listed. Whatever the picker returns is appended in onActivityResult without a
                // further count.
                if(executeRVAdapter.items.size>=10){
                    ToastUtils.showToast("组合场景最多只能选10个场景")
                    return@setOnClickListener
                }
                val intent = Intent(context, SelectCombinedSceneActivity::class.java)
                intent.putExtra("selected_execute",Gson().toJson(executeRVAdapter.items))
                startActivityForResult(intent, REQUEST_ADD_EXECUTE)

            }
        }
        // Type 0 toggles the device, type 1 opens the delay dialog and type 2 opens an editor.
        // Type 2 must store updateIndex before compileExecute, which copies it into the
        // ProperGroup it posts. The delay dialog edits the row object in place and needs no index.
        executeRVAdapter.setOnItemOptionClickListener { executeDevice, type, updateIndex ->
            when (type) {
                0 -> {
                    this.updateIndex = updateIndex
                    smartexecuteDevice = executeDevice
                    switchExecute(executeDevice)
                } // state
                1 -> {
                    showDelayDialog(executeDevice)
                }//延时
                2 -> {
                    this.updateIndex = updateIndex
                    compileExecute(executeDevice)
                }//编辑
            }
        }
        rv_execute.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder,targetHolder: RecyclerView.ViewHolder): Boolean {
                //onMove方法返回值是确认是否已经移动了item位置
                val fromPosition = srcHolder.adapterPosition
                val toPosition = targetHolder.adapterPosition
                //数据上的位置交换
                Collections.swap(executeRVAdapter.items, fromPosition, toPosition);
                //UI界面的位置交换
                executeRVAdapter.notifyItemMoved(fromPosition, toPosition);

                return true
            }

            // Swipe-to-dismiss does nothing. Rows are deleted only through the swipe menu.
            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {}
        })
        rv_execute.setOnItemStateChangedListener { _, _ -> }
    }
    private fun showDelayDialog(executeDevice: SmartExecuteDevice) {
        // The dialog opens at the stored delay, or at 0:00 when none is set. Only the seconds
        // string is tested, so this relies on the minute being set whenever the seconds are. Every
        // setter below writes or clears both fields together.
        var m = 0
        var s = 0
        if (!TextUtils.isEmpty(executeDevice.deleyTimeSecond)) {
            m = executeDevice.deleyTimeMinute!!.toInt()
            s = executeDevice.deleyTimeSecond!!.toInt()
        }
        DelayDialog(m, s).apply {
            // Cancelling clears the delay instead of keeping the old one.
            setCancelListener {
                executeDevice.deleyTimeMinute = null
                executeDevice.deleyTimeSecond = null
                executeRVAdapter.notifyDataSetChanged()
            }
            setPositiveListener { minute, second ->
                if (minute == 0 && second == 0) {
                    executeDevice.deleyTimeMinute = null
                    executeDevice.deleyTimeSecond = null
                    executeRVAdapter.notifyDataSetChanged()
                } else {
                    executeDevice.deleyTimeMinute = minute.toString()
                    // The row's delay is capped at 4 min 15 s. With minute 4, any second above 15
                    // is stored as "15", so 4:40 becomes "4" and "15". Other minutes keep the
                    // seconds as picked.
                    if (minute == 4 && second > 15) {
                        executeDevice.deleyTimeSecond = "15"
                    } else {
                        executeDevice.deleyTimeSecond = second.toString()
                    }
                    // Child actions of a grouped row get the minute and second exactly as the
                    // dialog returned them.
                    executeDevice.childExecuteDevices?.let {
                        if (it.isNotEmpty()) {
                            for (childDevice in it) {
                                childDevice.deleyTimeSecond = second.toString()
                                childDevice.deleyTimeMinute = minute.toString()
                            }
                        }
                    }

                    if (
                        TextUtils.equals(executeDevice.deleyTimeSecond, "0") &&
                        TextUtils.equals(executeDevice.deleyTimeMinute, "0")
                    ) {
                        executeDevice.deleyTimeSecond = "0"

                        executeDevice.childExecuteDevices?.let {
                            if (it.isNotEmpty())
                                for (i in it.indices) {
                                    if (i > 59) {
                                        it[i].deleyTimeMinute = ((i + 1) / 60).toString()
                                        it[i].deleyTimeSecond = ((i + 1) % 60).toString()
                                    } else it[i].deleyTimeSecond = "${i + 1}"
                                }
                        }
                    }
                    executeRVAdapter.notifyDataSetChanged()
                }
            }
        }.show(childFragmentManager, "delay")
    }

   /**
    * Sends an on/off toggle to the device at once, without changing the row; the row supplies only
    * deviceId. A device that can no longer be found shows a toast and stops. If
    * fetchDeviceSwitchCmd gives no command, nothing is sent.
    */
   private fun switchExecute(executeDevice: SmartExecuteDevice){
        safeLaunch {
            val device = viewModel.fetchDevice(executeDevice.deviceId)
            if(device==null){
                ToastUtils.showToast("找不到该设备")
                return@safeLaunch
            }else{
                // Sends the opposite of the device's current on/off state (switchState "01" is on).
                val cmd = viewModel.fetchDeviceSwitchCmd(device!!, device.switchState != "01")
                if (cmd != null)
                    cmd.let { viewModel.deviceSwitch(
                        it,
                        device,
                        "",
                        false
                    ) }
            }
        }
    }

    /**
     * Picks an editor for the row and hands the row to it. Rows without identify are told apart
     * only by imgName: "group_01" opens the two-colour temperature editor and "group_03" opens the
     * lamp editor. Rows with identify are first matched against device codes, then fall back to
     * the same imgName test. A row that matches nothing does nothing when edit is tapped.
     */
    private fun compileExecute(executeDevice: SmartExecuteDevice) {
        if (executeDevice.identify.isNullOrEmpty()) {
            val imgName = executeDevice.imgName
            if (imgName.contains("group_01")) { // 二路色温
               // The group is looked up first, so a removed group ends in a toast instead of an
               // empty editor.
               safeLaunch {
                   val group = viewModel.fetchGroup(executeDevice.deviceId)
                   if (group == null) {
                       ToastUtils.showToast("找不到该群组")
                       return@safeLaunch
                   } else {
                       val intent =
                           Intent(context, TwoColorTemperatureActivity::class.java)
                       // Request code 10 has no RESULT_OK branch in onActivityResult. Results from
                       // these editors are applied only when they finish with result code 111,
                       // which is handled for any request code.
                       startActivityForResult(intent, 10)
                       // EventBus keeps a sticky event and delivers it to subscribers that
                       // register later, so the editor receives it even though it is posted after
                       // startActivityForResult. Group rows pass the found group with 3.
                       // Single-device rows below pass null with 2 and put the device in the
                       // "singledevice" extra instead.
                       EventBus.getDefault().postSticky(
                           ProperGroup(
                               group,
                               3,
                               true,
                               updateIndex,
                               executeDevice.deleyTimeMinute,
                               executeDevice.deleyTimeSecond,
                               executeDevice
                           )
                       )
                   }
               }
            } else if (imgName.contains("group_03")) {
                safeLaunch {
                    val group = viewModel.fetchGroup(executeDevice.deviceId)
                    if (group == null) {
                        ToastUtils.showToast("找不到该群组")
                        return@safeLaunch
                    } else {
                        val intent =
                            Intent(context, NewLampControlActivity::class.java)
                        startActivityForResult(intent, 10)
                        EventBus.getDefault().postSticky(
                            ProperGroup(
                                group,
                                3,
                                true,
                                updateIndex,
                                executeDevice.deleyTimeMinute,
                                executeDevice.deleyTimeSecond,
                                executeDevice
                            )
                        )
                    }

                }

            }

        } else {
            // Upper-casing lets a lower-case identify match, so "0faa0d02" still hits "0FAA0D02".
            // contains is used, so the code may appear anywhere in the string.
            val identify = executeDevice.identify!!.uppercase()
            when {
                identify.contains("0FAA0D02") || identify.contains("0FAA0D03") -> {
                    safeLaunch {
                        val device =  viewModel.fetchDevice(executeDevice.deviceId)
                        if (device == null) {
                            ToastUtils.showToast("找不到该设备")
                            return@safeLaunch
                        } else {
                            val intent =
                                Intent(context, TwoColorTemperatureActivity::class.java)
                            intent.putExtra("singledevice", device)
                            startActivityForResult(intent, 10)
                            EventBus.getDefault().postSticky(ProperGroup(null, 2, true,updateIndex,executeDevice.deleyTimeMinute,executeDevice.deleyTimeSecond,executeDevice))
                        }
                    }

                }
                identify.contains("0FAA0B02") || identify.contains("0FAA0B03") -> {

                    safeLaunch {
                        val device = viewModel.fetchDevice(executeDevice.deviceId)
                        if (device == null) {
                            ToastUtils.showToast("找不到该设备")
                            return@safeLaunch
                        } else {
                            val intent =
                                Intent(context, NewLampControlActivity::class.java)
                            intent.putExtra("singledevice", device)
                            startActivityForResult(intent, 10)
                            EventBus.getDefault().postSticky(ProperGroup(null, 2, true,updateIndex,executeDevice.deleyTimeMinute,executeDevice.deleyTimeSecond,executeDevice))
                        }
                    }
                }
                else -> {
                    // A row that has identify but no lamp code is still opened as a group if its
                    // imgName names one.
                    if (executeDevice.imgName.contains("group_01")) { // 二路色温
                        safeLaunch {
                            val group = viewModel.fetchGroup(executeDevice.deviceId)
                            if (group == null) {
                                ToastUtils.showToast("找不到该群组")
                                return@safeLaunch
                            } else {
                                val intent =
                                    Intent(context, TwoColorTemperatureActivity::class.java)
                                startActivityForResult(intent, 10)
                                EventBus.getDefault().postSticky(
                                    ProperGroup(
                                        group,
                                        3,
                                        true,
                                        updateIndex,
                                        executeDevice.deleyTimeMinute,
                                        executeDevice.deleyTimeSecond,
                                        executeDevice
                                    )
                                )
                            }
                        }

                    } else if (executeDevice.imgName.contains("group_03")) {
                        safeLaunch {
                            val group = viewModel.fetchGroup(executeDevice.deviceId)
                            if (group == null) {
                                ToastUtils.showToast("找不到该群组")
                                return@safeLaunch
                            } else {
                                val intent =
                                    Intent(context, NewLampControlActivity::class.java)
                                startActivityForResult(intent, 10)
                                EventBus.getDefault().postSticky(
                                    ProperGroup(
                                        group,
                                        3,
                                        true,
                                        updateIndex,
                                        executeDevice.deleyTimeMinute,
                                        executeDevice.deleyTimeSecond,
                                        executeDevice
                                    )
                                )
                            }

                        }

                    }
                }
            }
        }
    }

    /**
     * Opens the function picker for a gateway row, passing function 4 and the gateway as "target".
     * The result comes back under REQUEST_EXECUTE_DETAIL and replaces the row at updateIndex. A
     * gateway that can no longer be found gives a toast and nothing opens.
     */
    private suspend fun switchGateway(executeDevice: SmartExecuteDevice) {
        val intent =
            Intent(context, SelectFunctionActivity::class.java)
        val gateway: Gateway? = viewModel.fetchGateway(executeDevice.deviceId)
        if (gateway == null) {
            ToastUtils.showToast("找不到该设备,请重新添加")
            return
        }
        intent.putExtra("function", 4)
        intent.putExtra("target", gateway)
        startActivityForResult(intent, REQUEST_EXECUTE_DETAIL)
    }

    /**
     * Builds the raw on/off command string for a device. Branches are tried in order and the first
     * match wins: devices with a detail editor (only when state is true), central AC type 7, the
     * heater, two switch-panel families, single od codes, server-built commands, and finally the
     * view model fallback. For example, a type-7 device with state true opens the editor and
     * returns "", while with state false it gets CentralAcCommand's code 2.
     */
    internal suspend fun switchDevice(device: Device, gatewayMac: String, state: Boolean, option: Int): String {

        // A failed response and a successful one with empty data both give "". Only the log line
        // tells them apart.
        fun responseResult(response: BaseResponse<String>): String {
            val cmd: String = if (response.success) {
                if (response.dataObject.isNullOrEmpty()) {
                    Log.d("switchDevice: ", "新接口返回为null")
                    ""
                } else
                    response.dataObject!!
            } else {
                Log.d("switchDevice: ", "新接口返回失败")
                ""
            }
            return cmd
        }
        // goExecuteDetail starts an activity as a side effect. Because && short-circuits, it is
        // only called when state is true, so turning off never opens an editor.
        val cmd = if (state && goExecuteDetail(device)) {
            ""
        } else if (device.type == 7) {
            // The zigbeeMac comes from the Device that fetchDevice returns for device.deviceId,
            // not from this device, and is null if none is found. state true maps to 1 and false
            // to 2.
            CentralAcCommand.getInstance().getSwitchCmd(
                gatewayMac,
                device.deviceId?.let { viewModel.fetchDevice(it) }?.zigbeeMac,
                device.centralAcCode, if (state) 1 else 2
            )
        } else if ((device.odIndex ?: "") == "0FE6" && (device.productType ?: "") == "06") {
            // 浴霸开关命令
            HeaterCommand.getInstance()
                .getSwitchCmd(gatewayMac, device.zigbeeMac, state)
        } else if (TextUtils.equals(device.odIndex, "0FAA") && TextUtils.equals("08", device.deviceType)
            ||  TextUtils.equals(device.odIndex, "0FAA") && TextUtils.equals("8A", device.deviceType)){
            // productType must hold an underscore followed by a number, so "X_3" gives channel 3.
            // Without that part, the index or toInt throws.
            SwitchPanelCommand.getInstance().getSwitchCmd(
                device.odIndex,
                gatewayMac, device.zigbeeMac, device.productType!!.split("_")[1].toInt(), if (state) 1 else 2
            )
        } else if((device.odIndex?:"")== "0FAB"&&((device.deviceType?:"") == "06"||(device.deviceType?:"") == "02") ){
            // 操作面板开关命令0FAB
            SwitchPanelCommand.getInstance().getSwitchCmd0FAB(
                device.odIndex,
                gatewayMac, device.zigbeeMac, device.productType!!.split("_")[1].toInt(), if (state) 1 else 2
            )
        } else {
            // The music background device always gets a pause command, whatever state is. It uses
            // the room number from the first value of its state flow, or "" if that value is null.
            if (device.od == "0FE60203") {
                // 音乐背景请求暂停
                MusicBackgroundCommand.getInstance()
                    .getControlCmd(
                        gatewayMac,
                        device.zigbeeMac,
                        viewModel.fetchMusicBgState(device.id).first()?.roomNumber ?: "",
                        MusicBackgroundCommand.DeviceControl.PAUSE
                    )
            } else {
                // These two-colour lamps pass the caller's option. 0FAA0D04 always passes 0.
                if (device.od == "0FAA0D02" || device.od == "0FAA0D03") {
                    TwoColorTemperatureCommand.getInstance().getSwitchTemperGearCmd(
                        gatewayMac,
                        device.zigbeeMac,
                        state,
                        option
                    )
                } else {
                    if (device.od == "0FAA0D04")
                        TwoColorTemperatureCommand.getInstance()
                            .getSwitchTemperGearCmd(gatewayMac, device.zigbeeMac, state, 0)
                    else {
                        if (device.od == "0FAA0C02") {
                            ClothesHangerCommand.getInstance().getClothesHangerLightCmd(
                                gatewayMac,
                                device.zigbeeMac,
                                if (state) 1 else 2
                            )
                        } else {
                            if (device.od == "0FAC0202") {
                                TempControlPanelCommand.getInstance().getTempControlSwitchCmd(
                                    gatewayMac,
                                    device.zigbeeMac,
                                    state
                                )
                            } else {
                                if (device.od == "0FAC0502") {
                                    // These od codes and type 71 get their command from the server
                                    // through the view model. responseResult turns each response
                                    // into a string.
                                    val response = viewModel.fetchNewDeviceControlCmd(device, state)
                                    responseResult(response)

                                } else if (device.od == "0FAC0503") {
                                    val response =
                                        viewModel.airConditioningPartnerOff(device, state)
                                    responseResult(response)

                                } else if (device.type == 71) {
                                    // The !! below throws if no Device is found for this device's
                                    // deviceId.
                                    val centralGateway = device.deviceId?.let { viewModel.fetchDevice(it) }
                                    val response = viewModel.fetchNewCenterDeviceControlCmd(
                                        device,
                                        centralGateway!!,
                                        state
                                    )
                                    responseResult(response)
                                } else viewModel.fetchDeviceControlCmd(device, state)
                            }
                        }
                    }
                }
            }
        }
        return cmd
    }

    /**
     * Group on/off needs no lookup: the group code, state and option go straight to GroupCommand.
     */
    internal suspend fun switchGroup(group: Group, gatewayMac: String, state: Boolean, option: Int): String {
        val cmd = GroupCommand.getInstance()
            .getSwitchGroupCmd(
                gatewayMac,
                group.code,
                state,
                option
            )
        return cmd
    }

    private fun goExecuteDetail(executeDevice: Device): Boolean {
        // 跳转到详情页，编辑指令。否则直接发送
        val cls = when {
            executeDevice.od == "0FE60207" -> SelectFunctionDetailActivity::class.java
            executeDevice.od == "0FE60203" -> SelectFunctionDetailActivity::class.java
            executeDevice.od == "0FAA0B02" -> SelectFunctionDetailActivity::class.java
            (executeDevice.odIndex ?: "") == "0FAC" -> SelectMindFuncationDetailActivity::class.java
            executeDevice.type == 4 -> SelectMindFuncationDetailActivity::class.java
            executeDevice.type == 71 -> SelectMindFuncationDetailActivity::class.java
            executeDevice.type == 7 -> SelectFunctionDetailActivity::class.java // 中央空调
            else -> null
        }
        return if (cls != null) {
            val intent = Intent(context, cls)
            intent.putExtra("device_function", executeDevice)
            // The edited item comes back under REQUEST_EXECUTE_DETAIL and is placed at
            // updateIndex. Returning true tells switchDevice to send nothing now.
            startActivityForResult(intent, REQUEST_EXECUTE_DETAIL)
            true
        } else {
            false
        }
    }

    //初始化
    private fun initSwipeMenu() {
        rv_execute.setSwipeMenuCreator(mSwipeMenuCreator)
        rv_execute.setOnItemMenuClickListener(object : OnItemMenuClickListener {
            override fun onItemClick(bridge: SwipeMenuBridge, position: Int) {
                //关闭侧滑菜单
                bridge.closeMenu()
                // position is the tapped row. Removing it changes only the adapter's list; the
                // scene JSON in the view model keeps the row until getExecuteDevices is read.
                executeRVAdapter.items.removeAt(position)
                executeRVAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_EXECUTE) {
                val executeJson = data?.getStringExtra("add_execute")
                // A result of "null" text, which Gson.toJson gives for a null list, is skipped
                // along with a missing extra.
                if (executeJson != null&&executeJson!="null") {
                    var outputList: java.util.ArrayList<SmartExecuteDevice> =
                        Gson().fromJson<java.util.ArrayList<SmartExecuteDevice>>(
                            executeJson,
                            object : TypeToken<java.util.ArrayList<SmartExecuteDevice>>() {}.type
                        )
                    // Picks are passed to addAll after the current rows. The whole list, not just
                    // the picks, is then written back as the scene's JSON.
                    executeRVAdapter.addAll(
                        outputList
                    )
                    executeRVAdapter.notifyDataSetChanged()
                    val executeJsonChange = Gson().toJson(executeRVAdapter.items)
                    viewModel.scene?.executeDeviceState = executeJsonChange

                }
            } else if (requestCode == REQUEST_AUTO_ADD_EXECUTE) {
                val executeJson = data?.getStringExtra("add_execute")
                if (executeJson != null&&executeJson!="null") {
                    var outputList: java.util.ArrayList<SmartExecuteDevice> =
                        Gson().fromJson<java.util.ArrayList<SmartExecuteDevice>>(
                            executeJson,
                            object : TypeToken<java.util.ArrayList<SmartExecuteDevice>>() {}.type
                        )
                    executeRVAdapter.addAll(
                         outputList
                    )
                    executeRVAdapter.notifyDataSetChanged()
                    val executeJsonChange = Gson().toJson(executeRVAdapter.items)
                    viewModel.autoScene?.executeDeviceState = executeJsonChange
                }
            } else if (requestCode == REQUEST_EXECUTE_DETAIL) {
                // This branch requires the editor to return data holding "add_execute" JSON,
                // because the !! throws on a missing intent.
                val executeJson = data!!.getStringExtra("add_execute")
                val outputList: MutableList<SmartExecuteDevice> =
                    Gson().fromJson<java.util.ArrayList<SmartExecuteDevice>>(
                        executeJson,
                        object : TypeToken<java.util.ArrayList<SmartExecuteDevice>>() {}.type
                    )
                // Each returned item is compared with every row by deviceId and deviceType. On any
                // match, the row at updateIndex is set to the first returned item. For example,
                // one edited light whose id is listed is written at updateIndex; the position of
                // the matched row is not used.
                for (output in outputList) {
                    for (execute in executeRVAdapter.items) {
                        if (output.deviceId == execute.deviceId && output.deviceType == execute.deviceType) {
                            executeRVAdapter.items[updateIndex] = outputList[0]
                            executeRVAdapter.notifyItemChanged(updateIndex)
                        }
                    }
                }
            }
        }else if (resultCode==111) {
            // Result code 111 is handled for any request code, including 10 used by the lamp
            // editors. The returned "smartExecuteDevice" replaces the row at the returned
            // "updateIndex", which defaults to 0 when that extra is missing. The !! requires the
            // parcelable to be present.
            val execute = data?.getParcelableExtra<SmartExecuteDevice>("smartExecuteDevice")!!
            val updateIndex = data.getIntExtra("updateIndex", 0)
            executeRVAdapter.items[updateIndex] = execute
            executeRVAdapter.notifyDataSetChanged()
        }
    }
    /**
     * Serializes the rows in their current order, with deletions, drags, delays and edits applied.
     * The add branches also write JSON to the view model, but deletions, drags and delay changes
     * reach JSON only through this call.
     */
    fun getExecuteDevices(): String {
        return Gson().toJson(executeRVAdapter.items)
    }
}
