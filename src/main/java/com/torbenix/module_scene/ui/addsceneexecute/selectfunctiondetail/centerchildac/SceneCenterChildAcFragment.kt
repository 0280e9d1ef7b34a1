/*
 * Lets the user configure a central air conditioner as a scene action and turns that choice into a
 * list of executable commands. Taps on the four mode cards and drags on the temperature arc write
 * into acAction, and setACMode mirrors the mode onto the cards' selected state. getExecutesList
 * then reads the card state and acAction, looks up the gateway and the central AC through the view
 * model, and builds one switch-on entry per target with mode and temperature entries nested under
 * it. Which targets get entries depends on selectedDevices, which is filled by a sticky EventBus
 * event received only while the fragment is started.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.centerchildac

import android.util.Log
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction
import com.example.penn.jz_core.command.device.CentralAcCommand

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.ArcSeekBar

class SceneCenterChildAcFragment : BaseFunctionDetailFragment<SelectFunctionDetailViewModel> {

    /**
     * 实际操作动作的子设备
     */
    var selectedDevices: ArrayList<Device>? = null

    override fun getLayoutId(): Int {
        return R.layout.scene_center_child_ac_fragment
    }

    private val modes = arrayOf("制冷", "除湿", "新风", "制热")
    /**
     * Holds the pending settings; the temperature starts at "16" to match the arc seek bar's
     * initial value set in initView.
     */
    val acAction = ACAction(open = true, tem = "16")


    constructor(device: Device) : super(device) {

    }

    override fun initView() {
        // Limits the selectable temperature to 10–30 degrees and starts at 16, the same value
        // acAction.tem holds before any drag.
        requireView().findViewById<ArcSeekBar>(R.id.seekbar_temp).apply {
            maxValue = 30f
            minValue = 10f
            currentValue = 16f
        }

    }

    /**
     * Each card first stores its mode code in acAction and then calls setACMode, so the selected
     * look always follows acAction.mode.
     */
    override fun bindListener() {
        // 模式值：1 制冷，2 除湿，4 新风，8 制热
        requireView().findViewById<CardView>(R.id.cv_mode_refrigeration).setOnClickListener {
            acAction.mode = "1"
            setACMode()
        }
        requireView().findViewById<CardView>(R.id.cv_mode_heating).setOnClickListener {
            acAction.mode = "8"
            setACMode()
        }
        requireView().findViewById<CardView>(R.id.cv_mode_fresh_air).setOnClickListener {
            acAction.mode = "4"
            setACMode()
        }
        requireView().findViewById<CardView>(R.id.cv_mode_dehumidification).setOnClickListener {
            acAction.mode = "2"
            setACMode()
        }
        // Updates both the shown temperature and acAction.tem on every change, so the last
        // position reached is the one used when the commands are built.
        requireView().findViewById<ArcSeekBar>(R.id.seekbar_temp).setOnProgressChangeListener { progress, isLow ->
            requireView().findViewById<TextView>(R.id.tv_temp).apply {
                text = "${progress}"
            }
            acAction.tem = progress.toString()
        }
    }

    /**
     * Marks only the card whose code equals acAction.mode as selected and clears the other three;
     * if the mode is none of 1, 2, 4 or 8, no card is selected.
     */
    private fun setACMode() {
        requireView().findViewById<CardView>(R.id.cv_mode_refrigeration).apply { isSelected = (acAction.mode == "1") }
        requireView().findViewById<CardView>(R.id.cv_mode_dehumidification).apply { isSelected = (acAction.mode == "2") }
        requireView().findViewById<CardView>(R.id.cv_mode_heating).apply { isSelected = (acAction.mode == "8") }
        requireView().findViewById<CardView>(R.id.cv_mode_fresh_air).apply { isSelected = (acAction.mode == "4") }
    }


    override fun initData() {

    }

    /**
     * Runs on the IO dispatcher and returns null after a toast when the gateway or the central AC
     * can't be found, including when device.deviceId is null, since no lookup is made then.
     */
    override suspend fun getExecutesList(): ArrayList<SmartExecuteDevice>? = withContext(Dispatchers.IO) {
        val gateway = viewModel.getGateway()
        val centralAc = device.deviceId?.let { viewModel.getDevice(it) }
        if (gateway == null) {
            ToastUtils.showToast("找不到当前家庭下的网关信息")
            return@withContext null
        } else if (centralAc == null) {
            ToastUtils.showToast("找不到当前设备下的信息")
            return@withContext null
        }

        val mode = if (requireView().findViewById<CardView>(R.id.cv_mode_refrigeration).isSelected) {
            1
        } else if (requireView().findViewById<CardView>(R.id.cv_mode_heating).isSelected) {
            8
        } else if (requireView().findViewById<CardView>(R.id.cv_mode_fresh_air).isSelected) {
            4
        } else {
            2
        }
        // The label is read back from the cards rather than from acAction; with no card selected
        // it falls through to the dehumidify label.
        val modeCn = if (requireView().findViewById<CardView>(R.id.cv_mode_refrigeration).isSelected) {
            "制冷"
        } else if (requireView().findViewById<CardView>(R.id.cv_mode_heating).isSelected) {
            "制热"
        } else if (requireView().findViewById<CardView>(R.id.cv_mode_fresh_air).isSelected) {
            "新风"
        } else {
            "除湿"
        }
        // The mode label view is written on the main dispatcher, then work resumes on IO.
        withContext(Dispatchers.Main) {
            requireView().findViewById<TextView>(R.id.tv_mode).text = modeCn
        }


        val command: CentralAcCommand = CentralAcCommand.getInstance()
        val array = ArrayList<SmartExecuteDevice>()
        // 因为有可能选择的一级子设备有多个
        var executeDevice: SmartExecuteDevice
        // With no child devices chosen, a single entry is built for the fragment's own device;
        // otherwise one entry is built per chosen child, all addressed through the same gateway
        // and central AC MAC addresses and differing only in the central AC code.
        if (selectedDevices.isNullOrEmpty()) {
            // A mode string that isn't a number is sent as mode 0.
            val command2 = command.getPatternCmd(gateway.zigbeeMac, centralAc.zigbeeMac, device.centralAcCode, 1, acAction.mode.toIntOrNull() ?: 0)
            val command3 = command.getTemperatureCmd(gateway.zigbeeMac, centralAc.zigbeeMac, device.centralAcCode, 1, acAction.tem.toInt())
            val command1 = command.getSwitchCmd(gateway.zigbeeMac, centralAc.zigbeeMac, device.centralAcCode, 1)
            // The parent entry carries the switch command with state 1; its description combines
            // mode label and temperature, e.g. heating at 24 gives "制热-24℃".
            executeDevice = viewModel.getEmptyExecuteDevice(device, gateway.zigbeeMac!!, 1, centralAc)
            executeDevice.cmd = command1
            Log.d("getExecutesList: ", "$command1")
            executeDevice.state = 1
            executeDevice.stateDes = "$modeCn-${acAction.tem}℃"
            val executeDevice1 = viewModel.getEmptyExecuteDevice(device, gateway.zigbeeMac!!, 1, centralAc)
            executeDevice1.cmd = command2
            Log.d("getExecutesList: ", "$command2")
            executeDevice1.state = 3
            executeDevice1.stateDes = "空调模式-$modeCn"
            // Mode is delayed by 1 second and temperature by 2, so after switch-on they are
            // applied in that order.
            executeDevice1.deleyTimeSecond = "1"

            val executeDevice2 = viewModel.getEmptyExecuteDevice(device, gateway.zigbeeMac!!, 1, centralAc)
            executeDevice2.cmd = command3
            Log.d("getExecutesList: ", "$command3")
            executeDevice2.state = 3
            executeDevice2.stateDes = "空调温度-${acAction.tem}℃"
            executeDevice2.deleyTimeSecond = "2"
            val childExecuteDevices = ArrayList<SmartExecuteDevice>()
            childExecuteDevices.add(executeDevice1)
            childExecuteDevices.add(executeDevice2)
            executeDevice.childExecuteDevices = childExecuteDevices
            array.add(executeDevice)
        } else {
            // For two chosen children the result holds two parent entries, each with its own mode
            // and temperature child entries.
            selectedDevices?.forEach { centralAcChileDevice ->
                val command22 = command.getPatternCmd(gateway.zigbeeMac, centralAc.zigbeeMac, centralAcChileDevice.centralAcCode, 1, acAction.mode.toIntOrNull() ?: 0)
                val command33 = command.getTemperatureCmd(gateway.zigbeeMac, centralAc.zigbeeMac, centralAcChileDevice.centralAcCode, 1, acAction.tem.toInt())
                val command11 = command.getSwitchCmd(gateway.zigbeeMac, centralAc.zigbeeMac, centralAcChileDevice.centralAcCode, 1)
                // Unlike the single-device branch, the chosen child is passed as the first
                // argument, while the looked-up central AC is still passed last.
                executeDevice = viewModel.getEmptyExecuteDevice(centralAcChileDevice, gateway.zigbeeMac!!, 1, centralAc)
                executeDevice.cmd = command11
                Log.d("getExecutesList: ", "$command11")
                executeDevice.state = 1
                executeDevice.stateDes = "$modeCn-${acAction.tem}℃"
                val executeDevice1 = viewModel.getEmptyExecuteDevice(centralAcChileDevice, gateway.zigbeeMac!!, 1, centralAc)
                executeDevice1.cmd = command22
                Log.d("getExecutesList: ", "$command22")
                executeDevice1.state = 3
                executeDevice1.stateDes = "空调模式-$modeCn"
                executeDevice1.deleyTimeSecond = "1"

                val executeDevice2 = viewModel.getEmptyExecuteDevice(centralAcChileDevice, gateway.zigbeeMac!!, 1, centralAc)
                executeDevice2.cmd = command33
                Log.d("getExecutesList: ", "$command33")
                executeDevice2.state = 3
                executeDevice2.stateDes = "空调温度-${acAction.tem}℃"
                executeDevice2.deleyTimeSecond = "2"
                val childExecuteDevices = ArrayList<SmartExecuteDevice>()
                childExecuteDevices.add(executeDevice1)
                childExecuteDevices.add(executeDevice2)
                executeDevice.childExecuteDevices = childExecuteDevices
                array.add(executeDevice)
            }
        }
        // On success the list is never empty, since either branch adds at least one parent entry.
        return@withContext array
    }

    override suspend fun getExecutes(): SmartExecuteDevice? {
        TODO("Not yet implemented")
    }

    /**
     * Registering in onStart makes EventBus deliver the last sticky child-device list right away,
     * and unregistering in onStop stops updates while the fragment is not started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives the child devices chosen elsewhere; null or empty lists are ignored, so an earlier
     * non-empty selection stays in place and cannot be cleared back to the single-device case from
     * here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(hasSelectedControlCentralAcChildDevices: ArrayList<Device>?) {
        if (!hasSelectedControlCentralAcChildDevices.isNullOrEmpty()) {
            selectedDevices = hasSelectedControlCentralAcChildDevices
        }
    }

    companion object {
        /**
         * Wraps the constructor, which passes the device on to the base fragment as the device
         * used when no children are chosen.
         */
        fun newInstance(device: Device): SceneCenterChildAcFragment {
            return SceneCenterChildAcFragment(device)
        }
    }
}
