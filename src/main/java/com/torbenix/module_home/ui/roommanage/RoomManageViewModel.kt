package com.torbenix.module_home.ui.roommanage

import androidx.lifecycle.ViewModel
import com.torbenix.module_home.bean.RoomDelegate
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import pers.dpal.common.util.ToastUtils

class RoomManageViewModel : ViewModel() {
    private val roomRepo = RoomRepo.INSTANCE

    /** Brings the home's rooms from the server into the local list. */
    fun fetchRooms(homeId: String) = flow { emit(roomRepo.fetchRooms(homeId)) }

    /** The home's rooms, in their saved order. */
    fun fetchLocalRooms(homeId: String): Flow<List<RoomDelegate>> =
        roomRepo.flowLocalRooms(homeId).map { rooms -> rooms.sortedBy { it.sort }.map { RoomDelegate(it) } }

    suspend fun deleteRoom(room: Room) {
        val response = roomRepo.deleteRoom(room)
        if (!response.success) ToastUtils.showToast(response.msg)
    }

    /** Saves the new order of the moved rooms locally. */
    suspend fun setRoomsSort(rooms: List<RoomDelegate>) = roomRepo.updateRoomsWithoutDeal(rooms)
}
