/*
 * Handles the TempUp side in the same way: it reads the item at the holder's position, sorts it by
 * type and id, and decodes its actions JSON into the matching action class. If the device is on,
 * it builds acPanelTempUp, heaterTempUp or acTempUp and launches it on GlobalScope through
 * safeLaunch.
 */
package com.torbenix.module_device.ui.roomdevicelist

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
 * Click handler for the other temperature control button; same checks as
 * TempDownClickListener, but it launches the raising variant of each command.
 */
class TempUpClickListener(
    val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<Any>,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }

        // holder.position is read at click time, so the item matches the row the holder is bound
        // to now, not the one it had when the listener was made; a null item ends the handler
        // after the vibration.
        var device = holder.adapter.getItem(holder.position)

        if (device != null) {
            if (device.type == 1) {
                if (device.odIndex == "0FAC") {
                    var acPanelAction: ACPanelAction
                    // A missing actions string gives a newly built ACPanelAction, whose default
                    // switchState then decides the off check; a malformed string makes Gson throw
                    // out of onClick.
                    acPanelAction = if (device.actions == null) {
                        ACPanelAction()
                    } else {
                        Gson().fromJson<ACPanelAction>(device.actions, ACPanelAction::class.java)
                    }
                    // "02" is the off code for both the panel and the heater, and either case
                    // stops with the same toast before any command is built.
                    if (acPanelAction.switchState == "02") {
                        ToastUtils.showToast("\u8bbe\u5907\u5df2\u5173\u95ed\uff0c\u8bf7\u5148\u6253\u5f00\u8bbe\u5907")
                        return
                    }
                    GlobalScope.safeLaunch(acPanelTempUp(this, acPanelAction, device))
                } else if (device.od == "0FE60206") {
                    var heaterAction: HeaterAction
                    heaterAction = if (device.actions == null) {
                        HeaterAction()
                    } else {
                        Gson().fromJson<HeaterAction>(device.actions, HeaterAction::class.java)
                    }
                    if (heaterAction.switchState == "02") {
                        ToastUtils.showToast("\u8bbe\u5907\u5df2\u5173\u95ed\uff0c\u8bf7\u5148\u6253\u5f00\u8bbe\u5907")
                        return
                    }
                    GlobalScope.safeLaunch(heaterTempUp(this, heaterAction, device))
                }
            } else if (device.type == 4) {
                var acAction: ACAction
                acAction = if (device.actions == null) {
                    ACAction()
                } else {
                    Gson().fromJson<ACAction>(device.actions, ACAction::class.java)
                }
                // ACAction keeps an open flag instead of a switchState code, so here off means
                // open is false.
                if (!acAction.open) {
                    ToastUtils.showToast("\u8bbe\u5907\u5df2\u5173\u95ed\uff0c\u8bf7\u5148\u6253\u5f00\u8bbe\u5907")
                    return
                }
                // acTempUp is called right here on the click thread; only its result is passed to
                // safeLaunch.
                GlobalScope.safeLaunch(acTempUp(this, acAction, device))
            }
        }
    }

}
