/*
 * Coroutine blocks and listeners for the polar colour panel page; they run against the fragment
 * and write into its rows and fields. initView1Action rebuilds the linkage state from the cloud,
 * clearing arrayLinkageEntity and both switch rows first. UnbindConfirmListener deletes those
 * linkages and then runs initView1Action again. The four switch actions share relayCommand, which
 * sends one command. On success it cancels the fragment's timer and passes the control type to
 * failMqtt; on failure it closes the loading dialog and shows a toast.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.LinkageEntity
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemInForView

/**
 * 搜索联动信息: the panel's linkages from the cloud fill the linkage row (target name, mode, the
 * expand click) and the open/close rows.
 */
fun initView1Action(fragment: PolarColorPanelFragment): suspend CoroutineScope.() -> Unit = {
    val device = fragment.mDevice
    val response = fragment.viewModel.getLinkageList(device.gatewayId!!, device.zigbeeMac!!, device.productType!!)
    val row = fragment.requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
    fragment.arrayLinkageEntity.clear()
    fragment.openSwitchNull()
    fragment.closeSwitchNull()
    if (response.dataObject.isNullOrEmpty()) {
        // The row is reset in full, so the icon, mode and click of an earlier binding do not stay
        // after an unbind.
        row.setRightIcon(-1)
        row.setEndType("")
        row.setContent("未绑定")
        row.setOnClickListener(null)
    } else {
        // The list is kept for UnbindConfirmListener, which deletes each id in it.
        fragment.arrayLinkageEntity.addAll(response.dataObject)
        row.setRightIcon(R.drawable.icon_back_right)
        // Only the first linkage sets the mode and chooses between group and device name; the
        // others only feed the switch rows.
        row.setEndType(response.dataObject[0].mode)
        row.setOnClickListener(LinkageModeClickListener(fragment, response))
        // An endType of "group" loads a group name; any other value is treated as a device.
        if (response.dataObject[0].endType == "group") fragment.loadGroupName(response) else fragment.loadDeviceName(response)
        response.dataObject.forEach {
            // A linkage whose actions parse to null is skipped. A startSwitchState of "OPEN" fills
            // the open row; any other value fills the close row.
            val action = Gson().fromJson(it.actions, SetColorTemperaturePercentageRequest::class.java) ?: return@forEach
            if (it.startSwitchState == "OPEN") fragment.openSwitch(action) else fragment.closeSwitch(action)
        }
    }
}

/**
 * 联控数量: the joint-control records stored for this panel's button give the count on the
 * joint-control row.
 */
fun initChildDataAction(fragment: PolarColorPanelFragment): suspend CoroutineScope.() -> Unit = {
    val productType = fragment.mDevice.productType!!
    val startDeviceNum = if (productType.contains("_")) productType.split("_")[1] else "1"
    fragment.viewModel.fetchLocalCombinedDeviceMacControl(fragment.mDevice.zigbeeMac!!, startDeviceNum)
        .collect(ItemJointControlCollector(fragment))
}

/** 切换开关打开 */
fun actuationEnableAction(listener: SbActuationCheckedListener, isChecked: Boolean): suspend CoroutineScope.() -> Unit =
    relayCommand(listener.fragment, "CLOSE_01") { it.switchActuationOpenOrClose(listener.fragment.mDevice.id, isChecked) }

/** 切换开关关闭 */
fun actuationDisableAction(listener: SbActuationCheckedListener, isChecked: Boolean): suspend CoroutineScope.() -> Unit =
    relayCommand(listener.fragment, "CLOSE_00") { it.switchActuationOpenOrClose(listener.fragment.mDevice.id, isChecked) }

/** 继电器开关打开 */
fun jsqEnableAction(listener: SbJsqCheckedListener, isChecked: Boolean): suspend CoroutineScope.() -> Unit =
    relayCommand(listener.fragment, "OPEN") { it.switchRelayOpenOrClose(listener.fragment.mDevice.id, isChecked) }

/** 继电器开关关闭 */
fun jsqDisableAction(listener: SbJsqCheckedListener, isChecked: Boolean): suspend CoroutineScope.() -> Unit =
    relayCommand(listener.fragment, "CLOSE") { it.switchRelayOpenOrClose(listener.fragment.mDevice.id, isChecked) }

/**
 * Sends the command; once the cloud takes it, the panel's relay report (RelayDeviceEvent) is awaited
 * for 5 s before the switches are put back.
 */
private fun relayCommand(
    fragment: PolarColorPanelFragment,
    controlType: String,
    send: suspend (DeviceRepo) -> BaseResponse<String>
): suspend CoroutineScope.() -> Unit = {
    val result = send(fragment.viewModel.deviceRepo)
    if (result.success) {
        // Any running countdown is cancelled before failMqtt receives this command's control type.
        fragment.uptimer?.cancel()
        fragment.failMqtt(controlType)
    } else {
        // A refused send gets no report, so the loading dialog closes here; a null msg falls back
        // to the generic failure text.
        CommonLoadingDialog.dismiss()
        ToastUtils.showToast(result.msg ?: "发送失败，请重试！")
    }
}

/**
 * Use this with Flow.catch on the target-device lookup; the failure is only shown as a toast.
 */
fun deviceNameErrorHandler(): suspend FlowCollector<Device?>.(Throwable) -> Unit = {
    ToastUtils.showToast("设备信息获取失败")
}

/**
 * Use this with Flow.catch on the target-group lookup; the failure is only shown as a toast.
 */
fun groupNameErrorHandler(): suspend FlowCollector<Group?>.(Throwable) -> Unit = {
    ToastUtils.showToast("群组信息获取失败")
}

/** 确认解绑联动: deletes every linkage of this panel button, then reloads the linkage rows. */
class UnbindConfirmListener(private val dialog: CommonDialog, private val fragment: PolarColorPanelFragment) : () -> Unit {
    /**
     * The dialog closes before the deletes start.
     */
    override fun invoke() {
        dialog.dismiss()
        fragment.safeLaunch {
            var ok = true
            // The loop works on a copy, so changes to arrayLinkageEntity while a delete is
            // suspended do not disturb it. Every delete is tried, because the call comes before &&
            // ok. With three linkages where the second fails, the third is still deleted and the
            // toast reports failure.
            fragment.arrayLinkageEntity.toList().forEach { linkage: LinkageEntity ->
                ok = fragment.viewModel.deviceRepo.deleteLiandongDevice(linkage.id!!).success && ok
            }
            ToastUtils.showToast(if (ok) "解绑成功" else "解绑失败，请重试！")
            // The fragment's flag goes back to 0 before the linkage rows are rebuilt.
            fragment.flag = 0
            // The block is invoked in this coroutine's scope, so the reload runs only after every
            // delete has returned.
            initView1Action(fragment)(this)
        }
    }
}
