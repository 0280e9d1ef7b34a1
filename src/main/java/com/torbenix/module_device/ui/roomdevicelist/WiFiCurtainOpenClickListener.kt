/*
 * Sets the tapped WiFi curtain row's switchState to "01" and sends it through
 * controlDeviceWiFiSwitch, vibrating for 200 ms first when is_vibrate is true.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import kotlin.jvm.internal.Ref

/**
 * WiFi窗帘打开监听
 */
class WiFiCurtainOpenClickListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceWiFiCurtainViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // vibrator.element must hold a Vibrator when vibration is on, or the cast throws.
        if (SPUtil.getBoolean("is_vibrate", false))
            (vibrator.element as Vibrator).vibrate(200)
        holder.adapter.apply {
            getItem(holder.position)?.let { device ->
                safeLaunch(CoroutineScope(Dispatchers.IO))
                {
                    // The state changes on the IO coroutine; no notifyItemChanged follows, so the
                    // row keeps its drawn state.
                    device.switchState= "01"
                    viewModel.controlDeviceWiFiSwitch(device)
                }
            }
        }
    }
}
