/*
 * Sends a close command for a WiFi curtain row. After an optional 200 ms vibration, it sets the
 * row device's switchState to "02" and passes the device to controlDeviceWiFiSwitch on the IO
 * dispatcher.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

class WiFiCurtainCloseClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceWiFiCurtainViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        val device = holder.adapter.getItem(holder.position)
        if (device != null) {
            // No row refresh follows, unlike in the temperature switch listener. The item is
            // changed inside the background coroutine, not before it starts.
            CoroutineScope(Dispatchers.IO).safeLaunch {
                device.switchState = "02"
                holder.adapter.viewModel.controlDeviceWiFiSwitch(device)
            }
        }
    }
}
