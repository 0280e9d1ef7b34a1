/*
 * Handles a tap on a temperature step button in a room device row. It can vibrate, then looks up
 * the row's device and parses its actions JSON into the action class that fits the device kind. If
 * the device is on, it launches a GlobalScope control coroutine that receives this listener, the
 * parsed action and the device.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.ACPanelAction
import com.torbenix.service_device.deviceaction.HeaterAction
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * onClick never reads step itself; the control objects get it through this listener, which they
 * receive.
 */
class RoomDeviceTempControlClickListener(
    val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<*>,
    val step: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Vibration runs before the device lookup, so the tap vibrates for 200 ms even when no
        // branch below sends a command.
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        val device = holder.adapter.getItem(holder.position)
        if (device != null) {
            // Only type 1 with one of the two identifiers below, or type 4, leads to a command. A
            // type 1 device that matches neither identifier, or any other type, is ignored without
            // a toast.
            if (device.type == 1) {
                if (device.odIndex == "0FAC") {
                    // A null actions string yields a default-constructed action, so the off check
                    // then reads that default's state.
                    val tmp = if (device.actions == null) {
                        ACPanelAction()
                    } else {
                        Gson().fromJson(device.actions, ACPanelAction::class.java)
                    }
                    // Switched-off devices cannot be adjusted
                    if (tmp.switchState == "02") {
                        ToastUtils.showToast("设备已关闭，请先打开设备")
                        return
                    }
                    GlobalScope.safeLaunch(ACPanelControl(this, tmp, device))
                } else if (device.od == "0FE60206") {
                    val tmp = if (device.actions == null) {
                        HeaterAction()
                    } else {
                        Gson().fromJson(device.actions, HeaterAction::class.java)
                    }
                    if (tmp.switchState == "02") {
                        ToastUtils.showToast("设备已关闭，请先打开设备")
                        return
                    }
                    GlobalScope.safeLaunch(HeaterControl(this, tmp, device))
                }
            } else if (device.type == 4) {
                val tmp = if (device.actions == null) {
                    ACAction()
                } else {
                    Gson().fromJson(device.actions, ACAction::class.java)
                }
                // Type 4 actions use a boolean open flag instead of a switchState string.
                if (!tmp.open) {
                    ToastUtils.showToast("设备已关闭，请先打开设备")
                    return
                }
                GlobalScope.safeLaunch(ACControl(this, tmp, device))
            }
        }
    }
}
