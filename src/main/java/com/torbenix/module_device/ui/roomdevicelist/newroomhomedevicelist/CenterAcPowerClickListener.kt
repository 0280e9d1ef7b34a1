/*
 * Handles a tap on the power button of a central air conditioner row. It vibrates first if
 * enabled. On a background coroutine it reads the row's stored actions and saves whether the unit
 * is on into the caller-supplied flag. It then asks the adapter's view model for the opposite
 * switch state and redraws the row on the main thread.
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

/**
 * 中央空调电源点击监听器
 * 负责处理中央空调开关机的点击事件
 */
class CenterAcPowerClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<Any?>,
    private val isopen: Ref.BooleanRef
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        // 震动反馈
        if(SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        
        val item = holder.adapter.getItem(holder.position)
        // Only items of type 71 are handled; a null item or any other type makes the tap do
        // nothing beyond the vibration.
        if(item?.type == 71) {
            GlobalScope.safeLaunch {
                // With no stored actions, a default CenterAcAction is used instead of parsing
                // JSON.
                val centralAirConditionerAction = if(item.actions == null) {
                    CenterAcAction()
                } else {
                    Gson().fromJson(item.actions, CenterAcAction::class.java)
                }
                
                // 记录当前开关状态，请求时发送相反状态
                isopen.element = centralAirConditionerAction.switchState.equals("01")

                // Example: a stored switchState of "01" sets the flag to true and requests false.
                // Without a device id no request is sent, but the row is still redrawn.
                item.deviceId?.let {
                    holder.adapter.viewModel.controlCenterACSwitch(
                        item,
                        !isopen.element,
                        item.centralAcCode.toString(),
                        it
                    )
                }
                
                // 在主线程中刷新UI
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    holder.adapter.notifyItemChanged(holder.position)
                }
            }
        }
    }
}
