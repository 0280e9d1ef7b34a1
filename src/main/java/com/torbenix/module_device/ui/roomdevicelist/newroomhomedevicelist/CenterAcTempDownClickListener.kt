/*
 * Handles a tap on the temperature-down button of a central air conditioner row. It parses the
 * row's actions and shows a toast if the unit is not on. Otherwise, on a background coroutine, it
 * asks the adapter's view model to set the temperature one degree lower, then redraws the row on
 * the main thread.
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

/**
 * 中央空调温度下降点击监听器
 * 负责处理中央空调温度减少的点击事件
 */
class CenterAcTempDownClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder,
    private val vibrator: Ref.ObjectRef<Any?>
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        // 震动反馈
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        
        val item = holder.adapter.getItem(holder.position)
        if(item?.type == 71) {
            val centralAirConditionerAction = if (item.actions == null) {
                CenterAcAction()
            } else {
                Gson().fromJson(item.actions, CenterAcAction::class.java)
            }
            
            // Any value other than "01", including null, counts as off and ends the tap here,
            // before any coroutine starts.
            if (centralAirConditionerAction.switchState != "01") {
                ToastUtils.showToast("设备已关闭，请先打开设备")
                return
            }
            
            GlobalScope.safeLaunch {
                // setTemperature is asserted non-null before being converted to a whole number.
                val temp = centralAirConditionerAction.setTemperature!!.toInt()
                // 16 is the floor: 17 is sent as 16. At 16 or lower nothing is sent and the row is
                // not redrawn.
                if (temp > 16) {
                    val newTemp = temp - 1
                    
                    // 调用接口设置温度
                    holder.adapter.viewModel.controlCenterACTemp(
                        item.deviceId.toString(),
                        item.centralAcCode.toString(),
                        newTemp.toString(),
                        item
                    )
                    
                    // 在主线程中刷新UI
                    CoroutineScope(Dispatchers.Main).safeLaunch {
                        holder.adapter.notifyItemChanged(holder.position)
                    }
                }
            }
        }
    }
}
