/*
 * Handles a tap on the central AC on/off button in a room device row. It may vibrate first, then
 * looks up the row's device and acts only when its type is 71. In that case, a background
 * coroutine reads the current switch state from the device's actions JSON. It stores that state in
 * the shared isopen ref and asks the view model to set the opposite state. Finally, the row is
 * refreshed on the main thread.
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

/**
 * 中央空调开关按钮点击监听
 */
internal class AcSwitchClickListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<*>,
    private val isopen: Ref.BooleanRef
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The vibration depends on the "is_vibrate" preference, and vibrator.element must hold a
        // Vibrator or the cast throws.
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        val device = holder.adapter.getItem(holder.position)
        if (device != null) {
            if (device.type == 71) {
                safeLaunch(GlobalScope) {
                    // When actions is null, a default CenterAcAction is used instead.
                    val deviceAction = if (device.actions == null) CenterAcAction() else
                        Gson().fromJson(device.actions, CenterAcAction::class.java)
                    // Only "01" counts as on, so "01" sends false and any other value sends true.
                    isopen.element = deviceAction.switchState.equals("01")
                    // With a null deviceId no command is sent, but the row is still refreshed.
                    device.deviceId?.let {
                        holder.adapter.viewModel.controlCenterACSwitch(
                            device, !isopen.element,
                            device.centralAcCode.toString(), it
                        )
                    }
                    safeLaunch(CoroutineScope(Dispatchers.Main)) { notifyAcTempChanged(holder) }
                }
            }
        }
    }
}
