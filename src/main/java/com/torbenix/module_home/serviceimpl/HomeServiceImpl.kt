package com.torbenix.module_home.serviceimpl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_home.service.HomeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.arouter.HOME_SERVICE
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/** The home module's service for the other modules: the user's homes and the current home's rooms. */
@Route(path = HOME_SERVICE)
class HomeServiceImpl : HomeService {

    private val homeRepo get() = HomeRepo.INSTANCE
    private val roomRepo get() = RoomRepo.INSTANCE

    /** Brings the logged-in user's homes from the server into the local list, in the background. */
    override fun fetchHomes() {
        CoroutineScope(Dispatchers.IO).safeLaunch { homeRepo.fetchHomes(SPUtil.getString(SPUtil.USER_ID)) }
    }

    /** Removes a home the user no longer has (deleted, transferred) from the local list. */
    override fun deleteHome(homeId: String) {
        CoroutineScope(Dispatchers.IO).safeLaunch { homeRepo.deleteLocalHome(homeId) }
    }

    override fun fetchLocalRooms(): List<Room> = roomRepo.fetchLocalRooms(SPUtil.getString(SPUtil.HOME_ID))

    override fun flowLocalRooms(): Flow<List<Room>> = roomRepo.flowLocalRooms(SPUtil.getString(SPUtil.HOME_ID))

    override suspend fun fetchCurrentHome(): Home? = withContext(Dispatchers.IO) {
        homeRepo.fetchLocalHomeNoFlow(SPUtil.getString(SPUtil.HOME_ID))
    }

    override fun modifyLocalRoom(room: Room) {
        CoroutineScope(Dispatchers.IO).safeLaunch { roomRepo.saveRoom(room) }
    }

    override fun init(context: Context?) {}
}
