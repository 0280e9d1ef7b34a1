/*
 * Handles a tap on a room device item's TempDown control. It takes the item at the holder's
 * current position from the holder's adapter and picks a device kind from its type, odIndex and
 * od. It then decodes that kind's actions JSON with Gson into ACPanelAction, HeaterAction or
 * ACAction. If the decoded state says the device is off, a toast is shown and nothing is sent.
 * Otherwise the matching TempDown command, built from this listener, the action and the device,
 * goes to GlobalScope.safeLaunch.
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
 * Click handler for the temperature control button of a room device item; shares its dispatch with
 * TempUpClickListener and differs only in the command it launches.
 */
class TempDownClickListener(
    val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<Any>,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The 200 ms vibration comes before any device check, so a tap that sends nothing still
        // vibrates; vibrator.element must hold a Vibrator, because it is cast without a check.
        if (SPUtil.getBoolean("is_vibrate",false)){
            (vibrator.element as Vibrator).vibrate(200)
        }

        var device = holder.adapter.getItem(holder.position)
        if (device != null){
            // Only three kinds are handled: type 1 with odIndex 0FAC (AC panel), type 1 with od
            // 0FE60206 (heater), and type 4 (ACAction). Any other type, or a type 1 item matching
            // neither id, is ignored without a toast.
            if (device.type == 1){
                if (device.odIndex == "0FAC"){
                    var acPanelAction: ACPanelAction
                    acPanelAction = if (device.actions == null) {
                        ACPanelAction()
                    }else{
                        Gson().fromJson<ACPanelAction>(device.actions, ACPanelAction::class.java)
                    }
                    // A switchState of "02" counts as off; when actions is null, the default
                    // ACPanelAction's switchState decides instead.
                    if (acPanelAction.switchState == "02") {
                        ToastUtils.showToast("\u8bbe\u5907\u5df2\u5173\u95ed\uff0c\u8bf7\u5148\u6253\u5f00\u8bbe\u5907")
                        return
                    }

                    GlobalScope.safeLaunch(acPanelTempDown(this, acPanelAction, device))
                }else if (device.od == "0FE60206") {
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
                    GlobalScope.safeLaunch(heaterTempDown(this, heaterAction, device))

                }
            }else if (device.type == 4) {
                var acAction: ACAction
                acAction = if (device.actions == null) {ACAction()} else {
                    Gson().fromJson<ACAction>(device.actions, ACAction::class.java)
                }
                if (!acAction.open) {
                    ToastUtils.showToast("\u8bbe\u5907\u5df2\u5173\u95ed\uff0c\u8bf7\u5148\u6253\u5f00\u8bbe\u5907")
                    return
                }
                GlobalScope.safeLaunch(acTempDown(this, acAction, device))

            }
        }
    }
}
