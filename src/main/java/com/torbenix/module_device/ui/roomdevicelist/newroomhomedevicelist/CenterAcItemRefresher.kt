/*
 * Redraws one central air conditioner row by notifying the holder's adapter that its position
 * changed.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

/**
 * 中央空调项目刷新器
 * 负责刷新中央空调设备的显示项
 */
class CenterAcItemRefresher(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceCenterAcTempControlViewHolder
) {
    /**
     * 刷新中央空调设备项
     */
    fun refresh() {
        holder.adapter.notifyItemChanged(holder.position)
    }
}
