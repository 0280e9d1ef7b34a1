/*
 * Redraws the central AC row by telling the holder's adapter that the holder's current position
 * changed.
 */
package com.torbenix.module_device.ui.roomdevicelist

/**
 * 中央空调更新
 * @param holder 中央空调控制ViewHolder
 */
fun NewRoomDeviceRVAdapter.NotifyRoomDeviceCenterAc(holder: NewRoomDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder) {
    holder.adapter.notifyItemChanged(
        holder.position,
    )
}
