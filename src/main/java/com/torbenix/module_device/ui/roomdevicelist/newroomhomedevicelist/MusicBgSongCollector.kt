/*
 * Collects the song fetched for the state's playMusicNumber and writes it, with a "now playing"
 * prefix, into the row's tv_device_state view. Fetch errors go to handleMusicBgSongError, so the
 * view is left unchanged.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.MusicBgState

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun collectMusicBgSong(
    adapter: NewIndexRoomHomeDeviceRVAdapter,
    holder: RecyclerView.ViewHolder,
    deviceStates: MusicBgState
) {
    adapter.viewModel.fetchMusicBgSong(deviceStates.playMusicNumber).catch { e ->
        handleMusicBgSongError(e)
    }.collect{
        // A null song takes this branch too, because isNullOrEmpty is true for a null receiver.
        if (it?.name.isNullOrEmpty()){
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正在播放:未知"
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正在播放:${it?.name}"
        }
    }
}
