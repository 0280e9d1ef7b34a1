/*
 * Handles a click on a WiFi curtain row. When the "is_vibrate" preference is on, it vibrates for
 * 200 ms. If the adapter has an item at the holder's position, it sends a curtain control call on
 * an IO coroutine.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import kotlin.jvm.internal.Ref

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * 处理 WiFi 窗帘设备点击事件的监听器，点击后触发设备控制逻辑。
 *
 * @param vibrator 震动器引用，在配置开启时触发震动反馈。
 * @property holder 当前绑定的 WiFi 窗帘视图持有者。
 */
class WiFiCurtainClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceWiFiCurtainViewHolder,
    private val vibrator: Ref.ObjectRef<Vibrator>
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            val visOn = 200L
            vibrator.element.vibrate(visOn)
        }

        val item = holder.adapter.getItem(holder.position)
        if (item != null) {
            CoroutineScope(Dispatchers.IO).safeLaunch {
                // "04" is set inside the IO coroutine, off the main thread. This listener does not
                // refresh the row afterwards.
                item.switchState = "04"
                holder.adapter.viewModel.controlDeviceWiFiSwitch(item)
            }
        }
    }
}
