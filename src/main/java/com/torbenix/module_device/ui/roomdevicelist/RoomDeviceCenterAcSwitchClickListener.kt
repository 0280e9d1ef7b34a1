/*
 * Click handler that toggles a central AC's power from its list row. It reads the item at the
 * holder's current position and, for type 71, parses its cached actions JSON off the main thread.
 * It sends the opposite of the parsed switch state to the adapter's view model. It then posts a
 * row refresh back to the main dispatcher.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View

import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * The vibrator and isOpen are Ref holders, so whoever holds the same reference shares their
 * values; isOpen is overwritten on every click.
 */
class RoomDeviceCenterAcSwitchClickListener(
    private val holder: NewRoomDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<Vibrator>,
    private val isOpen: Ref.BooleanRef,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 判断是否震动
        if (SPUtil.getBoolean("is_vibrate", false)) {
            vibrator.element.vibrate(200L)
        }
        // The position is read at click time, so the listener follows the row if items move; if
        // getItem returns null, nothing further happens.
        holder.adapter.getItem(holder.position)?.let {
            // 判断设备类型
            if (it.type == 71) {
                // 中央空调
                safeLaunch(GlobalScope) {
                    val actionEntity: CenterAcAction
                    // With no cached actions, a default CenterAcAction is used.
                    if (it.actions == null) {
                        actionEntity = CenterAcAction()
                    } else actionEntity =
                        Gson().fromJson<CenterAcAction>(it.actions, CenterAcAction::class.java)
                    // For example, switchState "01" sets isOpen to true, so the request below asks
                    // for the switch to be off (false).
                    isOpen.element = actionEntity.switchState.equals("01")
                    // If deviceId is null, no request is sent, but the row is still refreshed.
                    it.deviceId?.let { it1 ->
                        holder.adapter.viewModel.controlCenterACSwitch(
                            it,
                            !isOpen.element,
                            it.centralAcCode.toString(),
                            it1
                        )
                    }
                    // The adapter must be notified on the main thread, so this hops back from the
                    // GlobalScope coroutine.
                    safeLaunch(CoroutineScope(Dispatchers.Main)) {
                        holder.adapter.notifyItemChanged(
                            holder.position
                        )
                    }
                }
            }
        }
    }
}
