/*
 * Sets and cancels an RGBW group's delay-off with a slider in minutes. The label starts at zero.
 * initData then asks the view model for the running delay and, if one comes back, moves the slider
 * and label to the minutes left. The send button turns the slider's minutes into seconds for the
 * request, and cancel asks for the delay to stop. Both toast the response message.
 */
package com.torbenix.module_scene.ui.group.grouprgbw.delayoff

import android.widget.SeekBar
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.service_scene.db.entity.Group

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * RGBW group delay-off page: minutes until the group turns off (sent in seconds) (shows the running delay the cloud reports);
 * the cancel button stops it.
 */
class DelayOffFragment(group: Group) : BaseGroupDetailFragment<DelayOffViewModel>(group) {

    companion object {
        fun newInstance(group: Group) = DelayOffFragment(group)
    }

    override fun getLayoutId() = R.layout.group_rgbw_delay_fragment

    override fun initView() {
        // Fills the label before the cloud answers, so the page never shows an empty value.
        showDelay(0)
    }

    override fun initData() {
        safeLaunch {
            // delayTime is the running delay's end, nowTime the server's time, both in ms
            viewModel.queryDevicedelaytime(mGroup.id)?.let {
                // Rounds the time left up to whole minutes: 61,000 ms left gives (61,000 + 59,999)
                // / 60,000 = 2, and exactly 60,000 ms gives 1.
                val minutes = ((it.delayTime - it.nowTime + 59_999) / 60_000).toInt()
                requireView().findViewById<SeekBar>(R.id.sb_delay).progress = minutes
                showDelay(minutes)
            }
        }
    }

    private fun showDelay(minutes: Int) {
        requireView().findViewById<TextView>(R.id.tv_delay).text = getString(R.string.group_rgbw_delay_minutes, minutes)
    }

    override fun bindListener() {
        requireView().findViewById<SeekBar>(R.id.sb_delay).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label follows every progress change, including the one initData makes in code.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = showDelay(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        requireView().findViewById<TextView>(R.id.tv_delay_send).setOnClickListener {
            vibrate()
            val minutes = requireView().findViewById<SeekBar>(R.id.sb_delay).progress
            // The request takes seconds, so 15 minutes on the slider is sent as 900.
            safeLaunch { ToastUtils.showToast(viewModel.requestDelayInterface(mGroup, minutes * 60).msg) }
        }
        requireView().findViewById<TextView>(R.id.tv_delay_cancel).setOnClickListener {
            vibrate()
            safeLaunch { ToastUtils.showToast(viewModel.cancelSendingDelay(mGroup).msg) }
        }
    }
}
