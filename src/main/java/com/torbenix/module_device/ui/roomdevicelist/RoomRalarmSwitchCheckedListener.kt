/*
 * Sends the alarm row's new switch state. Only changes made by a press go on, with an optional 200
 * ms vibration. Then the item at the holder's position gets switchState "01" for checked or "02"
 * for unchecked, and the view model's switch command runs on an IO coroutine.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.widget.CompoundButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import kotlin.jvm.internal.Ref

/**
 * 无线警报器开关监听
 */
class RoomRalarmSwitchCheckedListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomRalarmSwitchViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // isPressed is false when isChecked is set in code, for example while a row is bound, so
        // only a user tap sends a command; without this check a rebind would send the state again.
        if (!compoundButton.isPressed) return
        if (SPUtil.getBoolean("is_vibrate", false))
            (vibrator.element as Vibrator).vibrate(200)
        holder.adapter.apply {
            // A position with no item sends nothing.
            getItem(holder.position)?.let { device ->
                device.switchState = if (isChecked) "01" else "02"
                // The state is written to the device before the launch, and controlDeviceSwitch
                // reads it from that same object.
                safeLaunch(CoroutineScope(Dispatchers.IO))
                {
                    viewModel.controlDeviceSwitch(device)
                }
            }
        }
    }
}
