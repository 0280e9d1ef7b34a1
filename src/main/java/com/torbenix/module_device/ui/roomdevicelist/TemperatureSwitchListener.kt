/*
 * Turns a user's toggle of a device item's switch into a control request. It writes "01" (checked)
 * or "02" into the item's switchState, has the adapter's viewModel send it on an IO coroutine, and
 * refreshes the row on the main thread.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.widget.CompoundButton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

class TemperatureSwitchListener(
    private val holder: NewRoomDeviceRVAdapter.RoomDeviceTemperatureControlViewHolder,
    private val vibrator: Ref.ObjectRef<Any>,
) : CompoundButton.OnCheckedChangeListener {

    // Sends the new switch state of the device and refreshes its item
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only react to changes made by the user
        if (!buttonView!!.isPressed) return
        // Determine whether vibration is enabled
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        val device = holder.adapter.getItem(holder.position)
        if (device != null) {
            // The shared item is changed in place, so the later refresh can show the new state.
            // The IO and Main launches are not ordered, so the refresh does not wait for
            // controlDeviceSwitch.
            device.switchState = if (isChecked) "01" else "02"
            CoroutineScope(Dispatchers.IO).safeLaunch {
                holder.adapter.viewModel.controlDeviceSwitch(device)
            }
            // notifyItemChanged is a RecyclerView adapter call meant for the main thread, hence
            // the separate Main scope.
            CoroutineScope(Dispatchers.Main).safeLaunch {
                holder.adapter.notifyItemChanged(holder.position)
            }
        }
    }
}
