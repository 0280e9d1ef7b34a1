/*
 * Opens the device selection screen for one room when the add-device row is tapped. Either public
 * constructor takes an add row from one of two adapters. It copies that adapter's roomId and
 * roomName when the listener is created. The click handler then checks the fast-click guard and
 * the shared-home preference before it starts the activity with both values as extras.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.selectroomdevice.SelectRoomDeviceActivity
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * 添加设备按钮点击监听
 */
internal class RoomDeviceAddClickListener private constructor(
    private val adapter: BaseRVAdapter<Device, *>,
    private val roomId: String,
    private val roomName: String
) : View.OnClickListener {
    constructor(holder: NewIndexRoomDeviceRVAdapter.RoomDeviceAddViewHolder) :
            this(holder.adapter, holder.adapter.roomId, holder.adapter.roomName)
    constructor(holder: NewRoomDeviceRVAdapter.RoomDeviceAddViewHolder) :
            this(holder.adapter, holder.adapter.roomId, holder.adapter.roomName)

    override fun onClick(v: View?) {
        // The tap is ignored unless IdsUtils.isFastClick() returns true.
        if (IdsUtils.isFastClick()) {
            val card = SPUtil.getBoolean("id_shared_home", false)
            // For a shared home the user only gets a toast and no screen opens.
            if (card) {
                ToastUtils.showToast("分享家庭没有该权限")
                return
            }
            val intent = Intent(adapter.context, SelectRoomDeviceActivity::class.java)
            intent.putExtra("roomID", roomId)
            intent.putExtra("roomName", roomName)
            adapter.context.startActivity(intent)
        }
    }
}
