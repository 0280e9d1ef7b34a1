/*
 * Creates a room with the fixed image key "room" and returns the repository's response.
 */
package com.torbenix.module_home.ui.addroom

import androidx.lifecycle.ViewModel
import com.torbenix.module_home.repo.RoomRepo

class AddRoomViewModel : ViewModel() {
    suspend fun addRoom(homeId: String, name: String) = RoomRepo.INSTANCE.addRoom(homeId, name, "room")
}
