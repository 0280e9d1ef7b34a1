/*
 * Supplies room data for the index grid: the rooms of the home whose id is stored under HOME_ID, a
 * rating device fetched from the device module through ARouter, and a device count per room.
 */
package com.torbenix.module_home.ui.indexroomlist

import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import pers.dpal.common.util.SPUtil

class IndexRoomListViewModel : ViewModel() {
    private val roomRepo = RoomRepo.INSTANCE

    /** The current home's rooms, in their saved order. */
    fun fetchLocalRooms() = roomRepo.flowLocalRooms(SPUtil.getString(SPUtil.HOME_ID)).map { rooms -> rooms.sortedBy { it.sort } }

    /** The room's sensor or air conditioner whose readings rate the room. */
    suspend fun getfetchGatewayHomeRoom(id: String): Flow<Device?> =
        ARouter.getInstance().navigation(DeviceService::class.java).fetchGatewayHomeRoom(id)

    /**
     * Emits one count, read once; the flow does not update when devices change.
     */
    fun fetchLocalRoomDevices(id: String): Flow<Int> = flow { emit(roomRepo.fetchLocalRoomDevices(id)) }
}
