/*
 * Background-music page with previous, play/pause and next buttons. initChildData collects the
 * music state and stores it on the view model, whose commands read its roomNumber as the zone. The
 * play/pause label and state text come only from the local playing flag, which the middle button
 * flips before sending.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.musicbg

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.fragment_device_buttons_page.*
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch

/**
 * 背景音乐 (0FE60203): previous, play/pause and next in the zone of its last reported state.
 */
class MusicBgFragment(device: Device) : ZigbeeDeviceDetailFragment<MusicBgViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = MusicBgFragment(device)
    }

    override fun getChildLayoutId(): Int = R.layout.fragment_device_buttons_page

    override fun initChildView() {
        tv_button_left.text = "上一首"
        tv_button_right.text = "下一首"
        showState()
    }

    override fun initChildData() {
        safeLaunch {
            viewModel.fetchMusicBgState(mDevice.id).collect {
                // Kept on the view model rather than here because its control methods read the
                // zone from it.
                viewModel.musicBgState = it
                showState()
            }
        }
    }

    override fun bindChildListener() {
        tv_button_left.setOnClickListener {
            vibrate()
            safeLaunch { viewModel.controlMusicBgPrev(mDevice) }
        }
        tv_button_middle.setOnClickListener {
            vibrate()
            // Flipped before sending so the label and the command agree: from paused, a tap shows
            // 播放中 and sends play = true.
            playing = !playing
            showState()
            safeLaunch { viewModel.controlMusicPlay(mDevice, playing) }
        }
        tv_button_right.setOnClickListener {
            vibrate()
            safeLaunch { viewModel.controlMusicBgNext(mDevice) }
        }
    }

    private var playing = false

    private fun showState() {
        tv_device_state.text = if (playing) "播放中" else "已暂停"
        tv_button_middle.text = if (playing) "暂停" else "播放"
    }
}
