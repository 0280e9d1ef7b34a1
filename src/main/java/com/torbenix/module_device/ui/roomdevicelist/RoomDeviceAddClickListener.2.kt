package com.torbenix.module_device.ui.roomdevicelist

import android.content.Intent
import android.view.View

import com.torbenix.module_device.ui.selectroomdevice.SelectRoomDeviceActivity

import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * Opens room device selection for the adapter's room; shared homes are refused before any other
 * check.
 */
class RoomDeviceAddClickListener(private val holder: NewRoomDeviceRVAdapter.RoomDeviceAddViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        // 如果是分享家庭
        if (SPUtil.getBoolean("id_shared_home", false)){
            ToastUtils.showToast("分享家庭没有该权限")
            return
        }
        // The activity starts only when IdsUtils.isFastClick() returns true, so repeated taps do
        // not open several screens.
        if (IdsUtils.isFastClick()) {
            val intent = Intent(
                holder.adapter.getContext(),
                SelectRoomDeviceActivity::class.java
            )
            // The room ID and room name travel as "roomID" and "roomName" extras, and the
            // receiving screen reads those exact keys.
            intent.putExtra("roomID", holder.adapter.getRoomId())
            intent.putExtra("roomName", holder.adapter.getRoomName())
            holder.adapter.getContext().startActivity(intent)
        }
    }

}
