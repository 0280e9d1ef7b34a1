/*
 * Asks the holder's adapter to rebind the row at the holder's position.
 */
package com.torbenix.module_device.ui.roomdevicelist

/**
 * 刷新中央空调所在条目。
 */
internal fun notifyAcTempChanged(holder: NewIndexRoomDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder) {
    holder.adapter.notifyItemChanged(holder.position)
}
