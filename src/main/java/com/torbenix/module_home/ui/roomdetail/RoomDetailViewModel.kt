/*
 * Holds the rename step for a room on top of RoomRepo.
 */
package com.torbenix.module_home.ui.roomdetail

import androidx.lifecycle.ViewModel
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RoomDetailViewModel : ViewModel() {
    private val roomRepo = RoomRepo.INSTANCE

    /** Renames [room] on the server, then in the local list. */
    suspend fun rename(room: Room, name: String) = roomRepo.modifyRoom(room.copy(name = name)).also {
        // The server gets a copy, and the caller's Room is changed in place only after success.
        // The local save runs on the IO dispatcher.
        if (it.success) withContext(Dispatchers.IO) { roomRepo.saveRoom(room.apply { this.name = name }) }
    }
}
