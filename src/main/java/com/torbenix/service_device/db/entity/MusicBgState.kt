package com.torbenix.service_device.db.entity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The play state of a background-music device: its zone (`roomNumber`) and playing song; the last one is kept. */
data class MusicBgState(
    var deviceId: String = "",
    var roomNumber: String = "",
    var state: String? = null,
    var playMusicNumber: Int = 0,
) {
    /** Keeps this as the last reported state. */
    fun save() {
        last.value = this
    }

    companion object {
        private val last = MutableStateFlow<MusicBgState?>(null)

        /** The last reported state; null until one is saved. */
        fun lastOne(): Flow<MusicBgState?> = last
    }
}
