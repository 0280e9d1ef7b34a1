package com.torbenix.module_home.bean

import com.torbenix.service_home.db.entity.Room

/** A room as a row of the room list. */
data class RoomDelegate(var room: Room? = null)
