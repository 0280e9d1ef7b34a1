/*
 * Power toggle for a thermostat row. After the optional vibration it reads the item at the
 * holder's position and, in a GlobalScope coroutine, parses the stored actions JSON into the model
 * for that device kind. It then asks the view model for the opposite of the stored on state. Type
 * 1 with odIndex "0FAC" uses ACPanelAction, type 1 with od "0FE60206" uses HeaterAction and type 4
 * uses ACAction; any other device sends nothing.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.ACPanelAction
import com.torbenix.service_device.deviceaction.HeaterAction
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * 温控器开关监听：温控面板(0FAC)、地暖(0FE60206)、红外空调(type 4)
 */
class TempControlButton1ClickListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<Any>,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        // The item is read at click time, so a recycled holder acts on the device it now shows.
        val device = holder.adapter.getItem(holder.position)
        GlobalScope.safeLaunch {
            if (device.type == 1) {
                // The odIndex check comes first, so a type 1 device with odIndex "0FAC" is handled
                // as a panel even if its od also matches the heater.
                if (device.odIndex == "0FAC") {
                    val acPanelAction = if (device.actions == null) ACPanelAction() else
                        Gson().fromJson(device.actions, ACPanelAction::class.java)
                    // Any switchState other than "01", including the default of a model built from
                    // null actions, counts as off, so the request is true (switch on).
                    holder.adapter.viewModel.controlTempControlSwitch(device, acPanelAction.switchState != "01")
                } else if (device.od == "0FE60206") {
                    val heaterAction = if (device.actions == null) HeaterAction() else
                        Gson().fromJson(device.actions, HeaterAction::class.java)
                    // Same rule as the panel: "01" sends false, anything else sends true.
                    holder.adapter.viewModel.controlHeaterSwitch(device, heaterAction.switchState != "01")
                }
            } else if (device.type == 4) {
                val acAction = if (device.actions == null) ACAction() else
                    Gson().fromJson(device.actions, ACAction::class.java)
                // Type 4 keeps its state as the boolean open, and the command asks for its
                // inverse.
                holder.adapter.viewModel.controlACSwitch(device, !acAction.open)
            }
        }
    }
}
