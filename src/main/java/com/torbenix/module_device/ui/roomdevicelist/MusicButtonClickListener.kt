/*
 * Click listeners for a background-music card. Play/pause flips the button's selected state and
 * sends it as the play flag, and the other two send previous-track and next-track commands. Each
 * looks up the device with holder.adapter.getItem(holder.position), sends nothing when that is
 * null, and runs the view model call in a new IO scope.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch

/**
 * 背景音乐播放/暂停监听
 */
class MusicButton1ClickListener(
    private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceMusicViewHolder,
    view: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The selected state is both the display and the command. After the flip, true asks to
        // play and false asks to pause.
        v.isSelected = !v.isSelected
        holder.adapter.apply {
            // Captures the flipped state when the coroutine reads v.isSelected, so rapid taps each
            // send their own value only if read before the next flip.
            getItem(holder.position)?.let { device ->
                safeLaunch(CoroutineScope(Dispatchers.IO)) { viewModel.controlMusicPlay(device, v.isSelected) }
            }
        }
    }
}

/**
 * 背景音乐上一首监听
 */
class MusicButton2ClickListener(private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceMusicViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        holder.adapter.apply {
            // Same position-based lookup as play/pause. Nothing is sent for a row without an item.
            getItem(holder.position)?.let { device ->
                safeLaunch(CoroutineScope(Dispatchers.IO)) { viewModel.controlMusicBgPrev(device) }
            }
        }
    }
}

/**
 * 背景音乐下一首监听
 */
class MusicButton3ClickListener(private val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceMusicViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        holder.adapter.apply {
            // Same lookup, then sends the next-track command.
            getItem(holder.position)?.let { device ->
                safeLaunch(CoroutineScope(Dispatchers.IO)) { viewModel.controlMusicBgNext(device) }
            }
        }
    }
}
