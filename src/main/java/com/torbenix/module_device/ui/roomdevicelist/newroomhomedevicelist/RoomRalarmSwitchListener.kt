/*
 * Handles a user toggling a switch-type device row. When the "is_vibrate" preference is on, it
 * vibrates for 200 ms. It then stores the new switch code on the adapter item, sends the control
 * call on an IO coroutine and refreshes the row on the main thread.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.widget.CompoundButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import kotlin.jvm.internal.Ref

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * 处理开关类设备状态变更的监听器，针对由用户交互导致的状态变化进行处理。
 *
 * @param vibrator 震动器引用，在用户开启震动反馈时触发震动。
 * @property holder 当前绑定的开关类设备视图持有者。
 */
class RoomRalarmSwitchListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomRalarmSwitchViewHolder,
    private val vibrator: Ref.ObjectRef<Vibrator>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Changes made while the button is not pressed return here, such as setChecked during
        // binding.
        if (!buttonView.isPressed) {
            return
        }

        if (SPUtil.getBoolean("is_vibrate", false)) {
            val visOn = 200L
            vibrator.element.vibrate(visOn)
        }

        val item = holder.adapter.getItem(holder.position)
        if (item != null) {
            // Checked maps to "01" and unchecked to "02". The item is changed before either
            // launch, so both the control call and the refresh see the new code.
            item.switchState = if (isChecked) "01" else "02"
            CoroutineScope(Dispatchers.IO).safeLaunch {
                holder.adapter.viewModel.controlDeviceSwitch(item)
            }

            CoroutineScope(Dispatchers.Main).safeLaunch {
                holder.adapter.notifyItemChanged(holder.position)
            }
        }
    }
}
