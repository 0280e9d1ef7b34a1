/*
 * Keeps the local room tables of a home in step with the server and wraps local room reads. Reads
 * go straight to the DAOs, some as Flows and some as one-off lookups. Writes call the API first
 * and touch local rows only when the response reports success, so the local data follows the
 * server. Adding or deleting a room also changes the owning home's room count, and the home row is
 * saved again.
 */
package com.torbenix.module_home.repo

import android.util.Log
import androidx.room.withTransaction
import com.torbenix.module_home.bean.RoomDelegate
import com.torbenix.module_home.net.HomeRetrofitClient
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_home.db.HomeDatabase
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_home.db.entity.RoomState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse

class RoomRepo private constructor() {
    /**
     * Rooms, homes and room states come from the home database, while device counts are read from
     * the separate device database.
     */
    private val db = HomeDatabase.getInstance(AppHelper.context)
    private val deviceBase = DeviceDatabase.getInstance(AppHelper.context)
    private val roomDao = db.roomDao()
    private val homeDao = db.homeDao()
    private val deviceDao = deviceBase.deviceDao()
    private val roomStateDao = db.roomStateDao()
    private val api = HomeRetrofitClient.apiService
    fun fetchLocalRoom(roomId: String): Flow<Room?> {
        return roomDao.getRoom(roomId)
    }

    fun fetchLocalNotRoom(roomId: String): Room? {
        return roomDao.getRoomNotFlow(roomId)
    }

    /**
     * Returns the server response unchanged; on success it diffs the server list against the rooms
     * stored for this home, then writes the differences.
     */
    suspend fun fetchRooms(homeId: String) = withContext(Dispatchers.IO){
        api.fetchRooms(homeId).apply {
            if(success){
                val updateRooms = arrayListOf<Room>()
                val deleteRooms = arrayListOf<Room>()
                val insertRooms = arrayListOf<Room>()

                // Compare local rooms with the server list: matches are updated (keeping the local sort),
                // local-only rooms are deleted and server-only rooms are inserted
                CoroutineScope(Dispatchers.Unconfined).safeLaunch {
                    updateRooms.clear()
                    deleteRooms.clear()
                    insertRooms.clear()
                    // If the home has no local rooms, this yields null and the whole diff is
                    // skipped, so no lists are filled.
                    val localRooms = roomDao.getRoomNotFlowHomeId(homeId)
                    if (localRooms != null) {
                        for (r in localRooms) {
                            var find = false
                            for (room in dataObject!!) {
                                if(r.id == room.id){
                                    // For example, local rooms A (sort 3) and B, against server
                                    // rooms A and C, give update A with sort 3, delete B and
                                    // insert C.
                                    room.sort = r.sort
                                    updateRooms.add(room)
                                    find = true
                                    break
                                }
                            }
                            if(!find){
                                deleteRooms.add(r)
                            }
                        }
                        // This second pass finds the server rooms with no local id match, which
                        // become new rows.
                        for (room in dataObject!!) {
                            var find = false
                            for (r in localRooms) {
                                if(r.id == room.id){
                                    find = true
                                    break
                                }
                            }
                            if(!find){
                                insertRooms.add(room)
                            }
                        }
                    }
                }

                Log.d("fetchRooms: ",insertRooms.size.toString())
                Log.d("fetchRooms: ",updateRooms.size.toString())
                Log.d("fetchRooms: ",deleteRooms.size.toString())
                // Writes run in a fixed order: deletes, then inserts, then updates.
                safeLaunch {
                    for (r in deleteRooms){
                        roomDao.delete(r)
                    }
                    for (r in insertRooms){
                        roomDao.insertRooms(r)
                    }
                    for (r in updateRooms){
                        roomDao.updateRoomWithoutDeal(r)
                    }
                }
            }
        }
    }

    suspend fun fetchLocalRoomDevices(roomId: String) = withContext(Dispatchers.IO) {
        deviceDao.getRoomDevicesCounts(roomId)
    }

    /**
     * All updates share one transaction; a null list writes nothing, but every delegate and its
     * room must be non-null.
     */
    suspend fun updateRoomsWithoutDeal(rooms: List<RoomDelegate?>?) {
        db.withTransaction {
            rooms?.forEach {
                roomDao.updateRoomWithoutDeal(it?.room!!)
            }
        }
    }


    fun flowLocalRooms(homeId: String): Flow<List<Room>> = roomDao.flowRooms(homeId)
    fun fetchLocalRooms(homeId: String): List<Room> = roomDao.getRooms(homeId)


    /**
     * The DAO Flow is only obtained on the IO dispatcher; later collection of it is not bound to
     * that dispatcher.
     */
    suspend fun getFeathRoomName(roomId: String): Flow<Room?> = withContext(Dispatchers.IO) {
        roomDao.getRoom(roomId)
    }

    suspend fun getfeathRoomNameNotFlow(roomId: String): Room? = withContext(Dispatchers.IO) {
        roomDao.getRoomNotFlow(roomId)
    }


    fun fetchLocalRoomCount(homeId: String): Int = roomDao.getRoomCount(homeId)
    fun fetchRoomState(roomId: String): RoomState? = roomStateDao.getRoomState(roomId)

    suspend fun saveRoom(room: Room) {
        roomDao.insertRooms(room)
    }

    /**
     * On success, the room returned by the server is stored, and the home it names has its count
     * raised, for example from 4 to 5, before both rows are saved.
     */
    suspend fun addRoom(homeId: String, name: String, imgUrl: String) = withContext(Dispatchers.IO) {
        api.addRoom(homeId, name, imgUrl).run {
            if (!success)return@run this
            // A successful response without a room returns early, so the local data stays
            // untouched.
            dataObject ?: return@run this
            val home = homeDao.getHomeNoFlow(dataObject!!.homeId)
            home?.let {
                it.roomCount = it.roomCount + 1
            }
            Log.d("adadaRoom: ", "" + home?.roomCount)
            if (home != null) homeDao.insertHomes(home)
            roomDao.insertRooms(dataObject!!)
            this
        }
    }

    /**
     * On success, the owning home's room count goes down by one and that home is saved again
     * before the local room row is deleted.
     */
    suspend fun deleteRoom(room: Room) = withContext(Dispatchers.IO) {
        api.deleteRoom(room.id).run {
            if (!success)return@run this
            val home = homeDao.getHomeNoFlow(room.homeId)
            home?.let {
                it.roomCount = it.roomCount - 1
            }
            Log.d("adadaRoom: ", "" + home?.roomCount)
            if (home != null) homeDao.insertHomes(home)
            roomDao.delete(room)
            this
        }
    }

    /**
     * Only sends the change to the server; the local room row is not updated here.
     */
    suspend fun modifyRoom(room: Room): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        api.modifyRoom(room)
    }

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one repository and its DAO
         * handles.
         */
        val INSTANCE: RoomRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RoomRepo() }
    }

}
