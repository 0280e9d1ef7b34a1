package com.torbenix.service_home.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per room, keyed by the room's id.
 */
@Entity
data class RoomState(
    @PrimaryKey
    var roomId: String
)
