package com.torbenix.service_home.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.torbenix.service_home.db.entity.RoomState

@Dao
interface RoomStateDao {
    /**
     * Returns null when the room has no state row.
     */
    @Query("SELECT * FROM RoomState WHERE roomId = :roomId")
    fun getRoomState(roomId: String): RoomState?
}
