/*
 * Sends an open command for a WiFi curtain row. After an optional 200 ms vibration, it sets the
 * row device's switchState to "01" and passes the device to controlDeviceWiFiSwitch on the IO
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

class WiFiCurtainOpenClickListener(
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
            // Apart from the "01" value, this matches the close listener. The item is changed in
            // the coroutine and the row is not redrawn here.
            CoroutineScope(Dispatchers.IO).safeLaunch {
                device.switchState = "01"
                holder.adapter.viewModel.controlDeviceWiFiSwitch(device)
            }
        }
    }
}
