/*
 * Handles a tap on the central AC's raise-temperature control: it may vibrate, then parses the
 * row's device actions JSON into a CenterAcAction and asks the adapter's view model to set the
 * temperature one degree higher. After that call, it launches the refresh step on the main
 * dispatcher.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.jvm.internal.Ref
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class CenterAcTempIncreaseListener(
    val holder: NewRoomDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) :View.OnClickListener{
    override fun onClick(p0: View?) {
        // Vibration runs for 200 ms only when the "is_vibrate" preference is true, which defaults
        // to false.
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200L)
        }
        // The item is read at click time from the holder's current position, so a rebound holder
        // acts on its new row; a null item does nothing.
        val deviceInfo: Device? = holder.adapter.getItem(holder.position)
        deviceInfo?.let{
            if (it.type == 71) {
                var centralAcAction = if (it.actions == null) {
                    CenterAcAction()
                } else {
                    Gson().fromJson(it.actions, CenterAcAction::class.java)
                }
                // Any switch state other than "01" shows a toast and returns before any coroutine
                // starts.
                if (centralAcAction.switchState != "01") {
                    ToastUtils.showToast("设备已关闭，请先打开设备")
                    return
                }
                safeLaunch(GlobalScope) {
                    val nowTemp = centralAcAction.setTemperature!!.toInt()
                    // 30 is the highest temperature that can be set
                    if (nowTemp >= 30) {
                        return@safeLaunch
                    }
                    // Example: a set temperature of 25 sends "26", while 30 or higher returns
                    // without a call.
                    val targetTemp = nowTemp + 1
                    holder.adapter.viewModel.controlCenterACTemp(
                        "${it.deviceId}",
                        "${it.centralAcCode}",
                        "$targetTemp",
                        it
                    )
                    safeLaunch(CoroutineScope(Dispatchers.Main), refreshCenterAcTempAction(this@CenterAcTempIncreaseListener))

                }
            }
        }
    }
}
