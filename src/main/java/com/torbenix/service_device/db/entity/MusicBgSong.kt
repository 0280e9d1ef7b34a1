package com.torbenix.service_device.db.entity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** A song or voice clip of the background-music device; the last lists the device reported are kept here. */
data class MusicBgSong(var id: String = "", var name: String? = null, var type: Int = TYPE_MUSIC, var deviceId: String? = null) {
    companion object {
        const val TYPE_MUSIC = 0
        const val TYPE_VOICE = 1
        private val all = MutableStateFlow<List<MusicBgSong>>(emptyList())

        /** The kept songs of one type, updated as new lists are saved. */
        fun findInAll(type: Int): Flow<List<MusicBgSong>> = all.map { songs -> songs.filter { it.type == type } }

        /** Replaces the kept songs of the types in [songs]. */
        fun saveAll(songs: List<MusicBgSong>) {
            val types = songs.map { it.type }.toSet()
            all.value = all.value.filter { it.type !in types } + songs
        }

        fun deleteAll() {
            all.value = emptyList()
        }
    }
}
