/*
 * Click handler that lowers a central AC's set temperature by one degree from its list row. It
 * parses the item's cached actions on the main thread so it can block the change with a toast when
 * the switch state is not "01". When the state is "01", the decrement and view model call run in a
 * GlobalScope coroutine, and the row refresh is posted back to the main dispatcher.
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
import pers.dpal.common.util.ToastUtils

/**
 * 中央空调温度降低的点击事件监听器
 * @param  holder 房间设备适配器持有者
 * @param  vibrator 震动器
 */
class RoomDeviceCenterAcTempDownClickListener(
    private val holder: NewRoomDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<Vibrator>,
) : View.OnClickListener {
    /**
     * Vibration happens before any checks, so it also fires when the device is off or at the
     * minimum.
     */
    override fun onClick(v: View?) {
        // 判断是否震动
        if (SPUtil.getBoolean("is_vibrate", false)) {
            vibrator.element.vibrate(200L)
        }
        // The item at the holder's current position is looked up at click time; a null item or any
        // type other than 71 does nothing.
        holder.adapter.getItem(holder.position)?.let {
            // 判断设备类型
            if (it.type == 71) {
                val actionEntity: CenterAcAction =
                    if (it.actions == null) CenterAcAction() else Gson().fromJson(
                        it.actions,
                        CenterAcAction::class.java
                    )
                // 判断是否打开
                if (actionEntity.switchState != "01") {
                    // The device-closed toast is shown here, before any coroutine starts.
                    ToastUtils.showToast("设备已关闭，请先打开设备")
                } else {
                    safeLaunch(GlobalScope) {
                        // 如果设备打开，则设置温度
                        var temp = actionEntity.setTemperature!!.toInt()
                        // 16 is the floor: a stored 17 sends 16, while a stored 16 sends nothing
                        // and skips the refresh.
                        if (temp <= 16) return@safeLaunch
                        else {
                            // Only the local copy is decremented; this method does not write the
                            // new value into it.actions.
                            temp--
                            holder.adapter.viewModel.controlCenterACTemp(
                            it.deviceId.toString(),
                            it.centralAcCode.toString(),
                            temp.toString(),
                            it
                        )
                            // The adapter notification is dispatched to the main thread because
                            // this code runs in a background coroutine.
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
    }
}
