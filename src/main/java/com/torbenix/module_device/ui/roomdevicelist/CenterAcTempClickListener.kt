/*
 * Handles a tap that raises a central AC's set temperature by one degree. It gives optional
 * vibration, reads the row's device and parses that device's actions JSON into a CenterAcAction,
 * and continues only when the switch state is "01". The new setpoint goes to the adapter's view
 * model, and centerAcTempLaunchBlock then runs on a main-dispatcher scope.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * 中央空调升温
 */
internal class CenterAcTempClickListener(
    val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    val vibrator: Ref.ObjectRef<Any?>,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Vibration is opt-in: the preference defaults to false, so no vibration happens until it
        // is set.
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }

        val device = holder.adapter.getItem(holder.position)
        // Rows of any other type, and positions with no item, are ignored.
        if (device != null && device.type == 71) {
            var centerAcAction: CenterAcAction
            // A device with null actions uses a new CenterAcAction instead of parsing JSON.
            if (device.actions == null) {
                centerAcAction = CenterAcAction()
            } else {
                centerAcAction = Gson().fromJson(device.actions, CenterAcAction::class.java)
            }
            if (centerAcAction.switchState != "01") {
                ToastUtils.showToast("设备已关闭，请先打开设备")
                return
            }
            GlobalScope.safeLaunch {
                val currentTemperature = centerAcAction.setTemperature?.toInt()
                if (currentTemperature != null) {
                    // At 29 the sent value becomes 30, but at 30 or above the coroutine returns
                    // without sending anything.
                    if (currentTemperature >= 30) {
                        return@safeLaunch
                    }
                }
                val temp = currentTemperature!! + 1
                holder.adapter.viewModel.controlCenterACTemp(
                    device.deviceId.toString(), device.centralAcCode.toString(), "$temp", device
                )
                // This is reached only after the control call returns, so the follow-up block
                // starts after the request.
                val coroutineScope = CoroutineScope(Dispatchers.Main)
                coroutineScope.centerAcTempLaunchBlock(this@CenterAcTempClickListener)
            }

        }
    }
}
