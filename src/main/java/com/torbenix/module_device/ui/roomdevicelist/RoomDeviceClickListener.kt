/*
 * Opens a screen for the tapped row in either room device list: devices of type 71 go to
 * NewCenterChildAcActivity with their deviceId and id as extras, and all others go to
 * DeviceDetailActivity with the whole Device. The private constructor takes any holder with its
 * adapter, and each public one takes the adapter from its own adapter's view holder type.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.devicedetail.DeviceDetailActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac.NewCenterChildAcActivity
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.IdsUtils

/**
 * 房间内设备列表监听
 */
class RoomDeviceClickListener private constructor(
    private val holder: RecyclerView.ViewHolder,
    private val adapter: BaseRVAdapter<Device, *>
) : View.OnClickListener {
    constructor(holder: NewIndexRoomDeviceRVAdapter.RoomDeviceViewHolder) : this(holder, holder.adapter)
    constructor(holder: NewRoomDeviceRVAdapter.RoomDeviceViewHolder) : this(holder, holder.adapter)

    override fun onClick(view: View) {
        // The tap goes on only when IdsUtils.isFastClick() returns true; otherwise it is dropped.
        if (!IdsUtils.isFastClick()) {
            return
        }
        // The device is read from holder.position when the tap happens, so the row's current item
        // is used.
        if (adapter.getItem(holder.position).type == 71) {
            val intent = Intent(adapter.context, NewCenterChildAcActivity::class.java)
            intent.putExtra("ZhudeviceId",adapter.getItem(holder.position).deviceId)
            intent.putExtra("deviceId",adapter.getItem(holder.position).id)
            adapter.context.startActivity(intent)
        } else {
            val intent = Intent(adapter.context, DeviceDetailActivity::class.java)
            intent.putExtra("device", adapter.getItem(holder.position))
            adapter.context.startActivity(intent)
        }
    }
}
