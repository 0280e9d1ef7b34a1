package com.torbenix.module_device.ui.roomdevicelist

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.selectroomdevice.SelectRoomDeviceActivity
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * 添加设备按钮点击监听
 */
internal class RoomDeviceAddClickListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceAddViewHolder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The action runs only when IdsUtils.isFastClick() returns true; otherwise the click is
        // ignored.
        if (IdsUtils.isFastClick()) {
            // A shared home has no permission to add devices, so the user gets a toast and no
            // screen opens.
            val card = SPUtil.getBoolean("id_shared_home", false)
            if (card) {
                ToastUtils.showToast("分享家庭没有该权限")
                return
            }
            // The room id and name come from the adapter, so the device picker opens for the room
            // this list shows.
            val intent = Intent(holder.adapter.context, SelectRoomDeviceActivity::class.java)
            intent.putExtra("roomID", holder.adapter.roomId)
            intent.putExtra("roomName", holder.adapter.roomName)
            holder.adapter.context.startActivity(intent)
        }
    }
}
