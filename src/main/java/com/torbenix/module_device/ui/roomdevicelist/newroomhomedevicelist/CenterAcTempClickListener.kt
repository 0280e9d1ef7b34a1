/*
 * Raises a central AC unit's set temperature by one when its row's control is tapped in the room
 * device list. It may vibrate first, then reads the holder's current item and parses its actions
 * JSON into a CenterAcAction. If the device is on, it asks the adapter's view model to send the
 * new value and redraws the row on the main thread.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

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
import pers.dpal.common.util.ToastUtils

class CenterAcTempClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<*>,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Vibration runs only when the "is_vibrate" preference is true; a missing preference
        // counts as false.
        if (SPUtil.getBoolean("is_vibrate", false)) {
            // The ref's element is cast to Vibrator, so the caller must have stored a Vibrator in
            // it before any click.
            vibrator.element.run { (this as Vibrator).vibrate(200L) }
        }
        val item = holder.adapter.getItem(holder.position)
        // A null item or any type other than 71 ends the tap after the optional vibration.
        if (item?.type == 71) {
            // With no actions JSON, a default CenterAcAction is used, and its switchState decides
            // whether the toast below shows.
            val action = if (item.actions == null) CenterAcAction()
            else Gson().fromJson(
                item.actions,
                CenterAcAction::class.java
            )
            // "01" means the device is switched on
            val switchState = action.switchState
            if (switchState != "01") {
                ToastUtils.showToast("设备已关闭，请先打开设备")
                return
            }
            GlobalScope.safeLaunch {
                // setTemperature is asserted non-null and parsed as an integer, e.g. "26" gives
                // 26.
                val temp = action.setTemperature!!.toInt()
                // 30 is the highest settable temperature
                if (temp >= 30) return@safeLaunch
                // For example, 26 becomes 27 and is sent as the string "27".
                val newTemp = temp + 1
                holder.adapter.viewModel.controlCenterACTemp(
                    item.deviceId.toString(),
                    item.centralAcCode.toString(),
                    newTemp.toString(),
                    item
                )
                // The redraw goes to the main dispatcher because adapter notifications touch
                // views.
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    holder.adapter.notifyItemChanged(holder.position)
                }
            }
        }
    }
}
