/*
 * Lists the songs or voices of one background-music host by name and marks one row as picked. The
 * holders keep no state: each bind reads the song at that position and compares the position with
 * [selected]. The owner must change [selected] and then notify the adapter for the mark to move.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.musicbgfunctiondetail

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.service_device.db.entity.MusicBgSong

import kotlinx.android.synthetic.main.item_music_bg_song.view.*

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * A background-music host's songs or voices; [selected] is the picked row (-1 none).
 */
class MusicBgSongRVAdapter : BaseRVAdapter<MusicBgSong, MusicBgSongRVAdapter.MusicBgSongViewHolder>() {

    var selected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicBgSongViewHolder =
        MusicBgSongViewHolder(mLayoutInflater.inflate(R.layout.item_music_bg_song, parent, false))

    override fun onBindViewHolder(holder: MusicBgSongViewHolder, position: Int) {
        holder.itemView.tv_song_name.text = getItem(position).name
        // Binding sets the flag both ways, so a recycled holder that showed the old pick is
        // unmarked when it is rebound.
        holder.itemView.tv_song_name.isSelected = position == selected
    }

    class MusicBgSongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
