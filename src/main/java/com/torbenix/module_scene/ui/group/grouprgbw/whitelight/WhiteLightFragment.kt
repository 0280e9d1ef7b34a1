/*
 * Sets the white channel's brightness for an RGBW group. The label follows every slider step. Only
 * letting go of the slider sends the value through the shared view model, so one drag makes one
 * request.
 */
package com.torbenix.module_scene.ui.group.grouprgbw.whitelight

import android.widget.SeekBar
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.module_scene.ui.group.grouprgbw.RgbwGroupViewModel
import com.torbenix.service_scene.db.entity.Group

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * RGBW group white-light page: the white channel's brightness, sent when the slider is let go.
 */
class WhiteLightFragment(group: Group) : BaseGroupDetailFragment<RgbwGroupViewModel>(group) {

    companion object {
        fun newInstance(group: Group) = WhiteLightFragment(group)
    }

    override fun getLayoutId() = R.layout.group_white_light_fragment

    override fun initView() {
        // Shows the slider's starting progress from the layout before any touch.
        showBrightness(requireView().findViewById<SeekBar>(R.id.sb_brightness).progress)
    }

    override fun initData() {}

    private fun showBrightness(brightness: Int) {
        requireView().findViewById<TextView>(R.id.tv_brightness).text = "$brightness%"
    }

    override fun bindListener() {
        requireView().findViewById<SeekBar>(R.id.sb_brightness).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = showBrightness(progress)

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                vibrate()
                // Sends the progress at release: letting go at 40 calls setWhite with 40, and the
                // label reads "40%".
                safeLaunch { ToastUtils.showToast(viewModel.setWhite(mGroup, seekBar.progress).msg) }
            }
        })
    }
}
