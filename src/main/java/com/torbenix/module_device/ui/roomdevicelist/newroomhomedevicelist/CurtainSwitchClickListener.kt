/*
 * Sends a curtain button's state. After the optional vibration, the item at the holder's position
 * gets this listener's switchState inside an IO coroutine and is handed to the view model's switch
 * command. The state is fixed when the listener is built, so each button has its own instance.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * Open ("01"), close ("02") or stop ("04") button of a Zigbee curtain row: the state goes out
 * through the device switch command.
 */
class CurtainSwitchClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceCurtainViewHolder,
    private val vibrator: Ref.ObjectRef<*>,
    private val switchState: String
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        val device = holder.adapter.getItem(holder.position)
        CoroutineScope(Dispatchers.IO).safeLaunch {
            // The requested state reaches controlDeviceSwitch only through this field on the
            // device, so it has to be set before the call.
            device.switchState = switchState
            holder.adapter.viewModel.controlDeviceSwitch(device)
        }
    }
}
