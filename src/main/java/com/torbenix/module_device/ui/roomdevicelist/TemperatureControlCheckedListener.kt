/*
 * Sends an on or off command when the user flips the toggle on a temperature control row, then
 * redraws that row.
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
 * 温度控制Rv监听
 */
class TemperatureControlCheckedListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceTemperatureControlViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // Only user presses count; a change made in code, such as setting the checked state while
        // binding, leaves isPressed false and is ignored.
        if (!compoundButton.isPressed) return
        // Vibrates for 200 ms only when the is_vibrate preference is true; vibrator.element must
        // hold a Vibrator, or the cast throws.
        if (SPUtil.getBoolean("is_vibrate", false))
            (vibrator.element as Vibrator).vibrate(200)
        holder.adapter.apply {
            getItem(holder.position)?.let { device ->
                device.switchState = if(isChecked) "01" else "02"
                // The IO and Main coroutines start independently, so the row may redraw from the
                // new switchState before controlDeviceSwitch finishes.
                safeLaunch(CoroutineScope(Dispatchers.IO))
                {
                    viewModel.controlDeviceSwitch(device)
                }
                safeLaunch(CoroutineScope(Dispatchers.Main))
                {
                    notifyItemChanged(holder.position)
                }
            }
        }
    }
}
