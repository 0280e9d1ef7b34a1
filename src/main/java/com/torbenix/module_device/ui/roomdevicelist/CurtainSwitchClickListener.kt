/*
 * Click listeners for a curtain card's buttons in the room device list. Each subclass fixes the
 * command the shared base sends: "01", "02" or "04". On click the base optionally vibrates, finds
 * the card's device through the holder's adapter, sets switchState and sends it through the
 * adapter's viewModel in an IO coroutine.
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
 * 窗帘打开(01)/关闭(02)/暂停(04)监听
 */
open class CurtainSwitchClickListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceCurtainViewHolder,
    private val vibrator: Ref.ObjectRef<*>,
    private val switchState: String
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Vibrates for 200 ms only when the "is_vibrate" preference is on. The ref's element is
        // cast to Vibrator, which throws if it holds anything else.
        if (SPUtil.getBoolean("is_vibrate", false))
            (vibrator.element as Vibrator).vibrate(200)
        holder.adapter.apply {
            // Looks the device up at the holder's current position. Nothing is sent when getItem
            // returns null.
            getItem(holder.position)?.let { device ->
                safeLaunch(CoroutineScope(Dispatchers.IO))
                {
                    // Writes the command onto the list's own device object before sending it.
                    device.switchState = switchState
                    viewModel.controlDeviceSwitch(device)
                }
            }
        }
    }
}

class CurtainOpenClickListener(holder: NewIndexRoomDeviceRVAdapter.RoomDeviceCurtainViewHolder, vibrator: Ref.ObjectRef<*>) :
    CurtainSwitchClickListener(holder, vibrator, "01")

class CurtainCloseClickListener(holder: NewIndexRoomDeviceRVAdapter.RoomDeviceCurtainViewHolder, vibrator: Ref.ObjectRef<*>) :
    CurtainSwitchClickListener(holder, vibrator, "02")

class CurtainStopClickListener(holder: NewIndexRoomDeviceRVAdapter.RoomDeviceCurtainViewHolder, vibrator: Ref.ObjectRef<*>) :
    CurtainSwitchClickListener(holder, vibrator, "04")
