/*
 * Each tap on a WiFi curtain item vibrates if enabled, takes the item at the holder's position
 * and, on an IO coroutine, passes it to the viewModel's controlDeviceWiFiSwitch.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

class WiFiCurtainClickListener(
    private val holder: NewRoomDeviceRVAdapter.RoomDeviceWiFiCurtainViewHolder,
    private val vibrator: Ref.ObjectRef<Any>,
) :
    View.OnClickListener {
    override fun onClick(v: View) {

        // Determine whether vibration is enabled
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }


        val device = holder.adapter.getItem(holder.position)
        if (device != null) {
            CoroutineScope(Dispatchers.IO).safeLaunch {
                // The state is always "01", the code TemperatureSwitchListener uses for checked,
                // so repeated taps send the same state instead of toggling; the row is not
                // refreshed here.
                device.switchState = "01"
                holder.adapter.viewModel.controlDeviceWiFiSwitch(device)
            }
        }

    }
}
