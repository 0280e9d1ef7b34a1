/*
 * Handles a tap on the central AC temperature-down button for type-71 devices. It may vibrate
 * first, then parses the device's actions on the click thread. If the switch state reads "01", a
 * background coroutine asks the view model for a setpoint one degree lower and then refreshes the
 * row on the main thread. If the device is off, it shows a toast instead.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.jvm.internal.Ref
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * 中央空调温度降低按钮点击监听
 */
internal class AcTempDownClickListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        val device = holder.adapter.getItem(holder.position)
        if (device != null) {
            if (device.type == 71) {
                val deviceAction = if (device.actions == null) CenterAcAction() else
                    Gson().fromJson(device.actions, CenterAcAction::class.java)
                // Only the exact value "01" counts as on.
                if (deviceAction.switchState == "01") {
                    safeLaunch(GlobalScope) {
                        // A null setTemperature throws here, and so does text that is not an
                        // integer.
                        var currentSettTemp = deviceAction.setTemperature!!.toInt()
                        // 16 is the floor. For example, 17 sends 16, while 16 or lower sends
                        // nothing and skips the refresh.
                        if (currentSettTemp <= 16) {
                            return@safeLaunch
                        }
                        currentSettTemp -= 1
                        // 下发指令
                        holder.adapter.viewModel.controlCenterACTemp(
                            device.deviceId.toString(), device.centralAcCode.toString(),
                            currentSettTemp.toString(), device
                        )
                        safeLaunch(CoroutineScope(Dispatchers.Main)) { notifyAcTempChanged(holder) }
                    }
                } else {
                    ToastUtils.showToast("设备已关闭，请先打开设备")
                }
            }
        }
    }
}
