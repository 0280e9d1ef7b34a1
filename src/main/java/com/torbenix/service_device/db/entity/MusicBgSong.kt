package com.torbenix.service_device.db.entity

/** A song or voice clip of the background-music device. */
data class MusicBgSong(var id: String = "", var name: String? = null, var type: Int = TYPE_MUSIC, var deviceId: String? = null) {
    companion object {
        const val TYPE_MUSIC = 0
        const val TYPE_VOICE = 1
    }
}
