package com.torbenix.service_home.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.Flow

/**
 * Home and room data for other modules, looked up through ARouter (path HOME_SERVICE). The room
 * calls act on the current home.
 */
interface HomeService : IProvider {
    fun fetchHomes()
    fun deleteHome(homeId: String)
    fun fetchLocalRooms(): List<Room>
    fun flowLocalRooms(): Flow<List<Room>>
    suspend fun fetchCurrentHome(): Home?
    fun modifyLocalRoom(room: Room)
}
