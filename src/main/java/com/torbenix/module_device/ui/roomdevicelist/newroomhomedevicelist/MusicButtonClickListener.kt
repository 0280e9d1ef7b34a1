/*
 * Flips the play button's selected state on the main thread before launching. Then, on an IO
 * coroutine, it sends play/pause, previous or next for the item, chosen by the button number given
 * at construction.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch

/**
 * Buttons of a background-music row: 1 play/pause (the button's selected state is the playing
 * state), 2 previous song, 3 next song.
 */
class MusicButtonClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceMusicViewHolder,
    private val button: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val device = holder.adapter.getItem(holder.position)
        // Only button 1 flips its selection. play is read after the flip, so tapping an unselected
        // play button sends play = true.
        if (button == 1) view.isSelected = !view.isSelected
        val play = view.isSelected
        CoroutineScope(Dispatchers.IO).safeLaunch {
            // A button number outside 1–3 launches a coroutine that does nothing.
            when (button) {
                1 -> holder.adapter.viewModel.controlMusicPlay(device, play)
                2 -> holder.adapter.viewModel.controlMusicBgPrev(device)
                3 -> holder.adapter.viewModel.controlMusicBgNext(device)
            }
        }
    }
}
