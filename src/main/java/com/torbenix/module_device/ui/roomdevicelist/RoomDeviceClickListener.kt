package com.torbenix.module_device.ui.roomdevicelist

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.devicedetail.DeviceDetailActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac.NewCenterChildAcActivity
import pers.dpal.common.util.IdsUtils

/**
 * 房间内设备列表监听
 */
class RoomDeviceClickListener(private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceViewHolder) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // The click goes on only when isFastClick returns true; otherwise it is dropped.
        if (!IdsUtils.isFastClick()) {
            return
        }
        // Type 71 rows open the child screen instead of the detail screen. The row's deviceId is
        // passed as ZhudeviceId and its id as deviceId.
        if (holder.adapter.getItem(holder.position).type == 71) {
            val intent = Intent(holder.adapter.context, NewCenterChildAcActivity::class.java)
            intent.putExtra("ZhudeviceId",holder.adapter.getItem(holder.position).deviceId)
            intent.putExtra("deviceId",holder.adapter.getItem(holder.position).id)
            holder.adapter.context.startActivity(intent)
        } else {
            val intent = Intent(holder.adapter.context, DeviceDetailActivity::class.java)
            // Every other type passes the whole device object as the "device" extra.
            intent.putExtra("device", holder.adapter.getItem(holder.position))
            holder.adapter.context.startActivity(intent)
        }
    }
}
