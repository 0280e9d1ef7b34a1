/*
 * Handles a tap on a room device row. Once the IdsUtils.isFastClick() check passes, it takes the
 * row's item from the holder's adapter and opens a screen for it: NewCenterChildAcActivity for
 * items of type 71 and DeviceDetailActivity for every other type.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.devicedetail.DeviceDetailActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac.NewCenterChildAcActivity
import pers.dpal.common.util.IdsUtils

class RoomDeviceClickListener(private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceViewHolder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // When this check returns false, the tap does nothing.
        if (IdsUtils.isFastClick()) {
            if (holder.adapter.getItem(holder.position).type == 71) {
                val intent = Intent(holder.adapter.context, NewCenterChildAcActivity::class.java)
                intent.putExtra(
                    "ZhudeviceId",
                    holder.adapter.getItem(holder.position).deviceId
                )
                intent.putExtra("deviceId", holder.adapter.getItem(holder.position).id)
                holder.adapter.context.startActivity(intent)
            } else {
                val intent = Intent(holder.adapter.context, DeviceDetailActivity::class.java)
                // The whole item goes in as one extra, while the type 71 branch passes only two
                // ids.
                intent.putExtra("device", holder.adapter.getItem(holder.position))
                holder.adapter.context.startActivity(intent)
            }
        }

    }
}
