/*
 * Reads the item and the view model on the main thread, then in an IO coroutine parses the actions
 * JSON into the model for the device kind and sends the inverse of the stored on state. The
 * branches are checked in order, so a type 1 device with odIndex "0FAC" is a panel even if its od
 * matches the heater. Any other device sends nothing.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.ACPanelAction
import com.torbenix.service_device.deviceaction.HeaterAction
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * Power button of a thermostat row: switches the AC panel (odIndex "0FAC"), the heater
 * ("0FE60206") or the IR AC (type 4) to the opposite of its stored state.
 */
class TempControlSwitchClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        // The item is fetched at click time from the holder's current position.
        val device = holder.adapter.getItem(holder.position)
        val viewModel = holder.adapter.viewModel
        CoroutineScope(Dispatchers.IO).safeLaunch {
            if (device.type == 1 && device.odIndex == "0FAC") {
                // Gson returns null for null or empty JSON, so the elvis operator falls back to a
                // default model. Any state but "01" counts as off and asks to switch on.
                val tmp = Gson().fromJson(device.actions, ACPanelAction::class.java) ?: ACPanelAction()
                viewModel.controlTempControlSwitch(device, tmp.switchState != "01")
            } else if (device.type == 1 && device.od == "0FE60206") {
                val tmp = Gson().fromJson(device.actions, HeaterAction::class.java) ?: HeaterAction()
                viewModel.controlHeaterSwitch(device, tmp.switchState != "01")
            } else if (device.type == 4) {
                val tmp = Gson().fromJson(device.actions, ACAction::class.java) ?: ACAction()
                // Type 4 stores its state as the boolean open, and the command asks for its
                // inverse.
                viewModel.controlACSwitch(device, !tmp.open)
            }
        }
    }
}
