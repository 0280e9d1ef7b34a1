package com.torbenix.service_home.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.Flow

@Dao
interface RoomDao {
    /**
     * REPLACE overwrites a room with the same id, so inserting again acts as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRooms(vararg rooms: Room)

    /**
     * Matches rows by id; rooms with no stored row are skipped.
     */
    @Update
    fun updateRoomWithoutDeal(vararg rooms: Room)

    @Delete
    fun delete(room: Room)

    /**
     * Emits null while the room is absent and again after it is deleted.
     */
    @Query("SELECT * FROM Room WHERE id = :roomId")
    fun getRoom(roomId: String): Flow<Room?>

    @Query("SELECT * FROM Room WHERE id = :roomId")
    fun getRoomNotFlow(roomId: String): Room?

    /**
     * The user's drag order (sort ascending, as RoomManageActivity numbers it) comes first; equal
     * sort values fall back to the oldest createTime.
     */
    @Query("SELECT * FROM Room WHERE homeId = :homeId ORDER BY sort ASC, createTime ASC")
    fun getRooms(homeId: String): List<Room>

    @Query("SELECT * FROM Room WHERE homeId = :homeId ORDER BY sort ASC, createTime ASC")
    fun flowRooms(homeId: String): Flow<List<Room>>

    @Query("SELECT * FROM Room WHERE homeId = :homeId")
    fun getRoomNotFlowHomeId(homeId: String): List<Room>

    @Query("SELECT COUNT(*) FROM Room WHERE homeId = :homeId")
    fun getRoomCount(homeId: String): Int
}
