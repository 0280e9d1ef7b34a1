package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice

import com.torbenix.service_home.db.entity.Room

import kotlinx.coroutines.flow.FlowCollector

// Errors of the room flow are ignored
internal suspend fun FlowCollector<List<Room>>.onRoomsError(cause: Throwable) {
}
