package com.torbenix.module_device.ui.roomdevicelist

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.devicedetail.DeviceDetailActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac.NewCenterChildAcActivity
import pers.dpal.common.util.IdsUtils

class RoomDeviceClickListener(
    private val holder: NewRoomDeviceRVAdapter.RoomDeviceViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Navigation only happens when isFastClick returns true, which filters out repeated taps.
        if (IdsUtils.isFastClick()) {
            // Type 71 devices open the child AC screen and get only the ids; every other type gets
            // the whole device object as an extra.
            if (holder.adapter.getItem(holder.position).type == 71) {
                val intent = Intent(holder.adapter.context, NewCenterChildAcActivity::class.java)
                // "ZhudeviceId" carries the device's deviceId, while "deviceId" carries its id
                // field.
                intent.putExtra("ZhudeviceId", holder.adapter.getItem(holder.position).deviceId)
                intent.putExtra("deviceId", holder.adapter.getItem(holder.position).id)
                holder.adapter.context.startActivity(intent)
            } else {
                val intent2 = Intent(holder.adapter.context, DeviceDetailActivity::class.java)
                intent2.putExtra("device", holder.adapter.getItem(holder.position))
                holder.adapter.context.startActivity(intent2)
            }
        }
    }
}
