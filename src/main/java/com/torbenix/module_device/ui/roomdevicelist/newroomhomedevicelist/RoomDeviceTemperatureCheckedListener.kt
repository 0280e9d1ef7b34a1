/*
 * Turns a temperature-control device on or off from a row's compound button and then redraws that
 * row.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.widget.CompoundButton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

class RoomDeviceTemperatureCheckedListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceTemperatureControlViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // Ignore changes that were not made by the user
        if (!compoundButton.isPressed) {
            return
        }
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        val device = holder.adapter.getItem(holder.position)
        if (device != null) {
            // The new state is written onto the adapter's item before either coroutine starts:
            // checked gives "01" and unchecked gives "02".
            device.switchState = if (isChecked) "01" else "02"
            // The control call and the row refresh run in separate scopes with no ordering between
            // them. The row can therefore redraw from the locally set state before
            // controlDeviceSwitch returns.
            CoroutineScope(Dispatchers.IO).safeLaunch {
                holder.adapter.viewModel.controlDeviceSwitch(device)
            }
            CoroutineScope(Dispatchers.Main).safeLaunch {
                holder.adapter.notifyItemChanged(holder.position)
            }
        }
    }

}
