/*
 * Edits a two-colour-temperature lamp action's on/off state, brightness, colour temperature and
 * gear. Every change goes straight into the activity-scoped TwoColorTemperatureViewModel rather
 * than being kept here. The seek bars write their progress as it changes. The switch and gear rows
 * open a SelectOptionsDialog, and a pick updates the view model and then redraws through setView.
 * setView shows the brightness block when the lamp is on and the gear row when it is off.
 */
package com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.control

import android.view.View
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.ViewModelProvider

import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.SelectOptionsDialog
import com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.TwoColorTemperatureViewModel

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * The two-colour-temperature lamp action's control page: on with brightness and colour
 * temperature, or off with a gear.
 */
class ControlFragment : BaseViewModelFragment<TwoColorTemperatureViewModel>() {
    companion object {
        fun newInstance(): ControlFragment {
            return ControlFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.two_color_control_fragment
    }

    // The editor activity builds the action from these values: share its view model.
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(TwoColorTemperatureViewModel::class.java)
    }

    override fun initView() {
    }

    override fun initData() {
        // Restores the values already in the view model, so returning to this page shows the last
        // choices.
        seekBar(R.id.sb_two_brightness).progress = viewModel.newsetBrightness
        seekBar(R.id.sb_two_color_temperature).progress = viewModel.newsetColorTemperature
        setView()
    }

    override fun bindListener() {
        // Progress forwards every change, including those not made by the user, so the view model
        // always holds what the bar shows.
        seekBar(R.id.sb_two_brightness).setOnSeekBarChangeListener(Progress { viewModel.newsetBrightness = it })
        seekBar(R.id.sb_two_color_temperature).setOnSeekBarChangeListener(Progress { viewModel.newsetColorTemperature = it })
        item(R.id.siv_two_switch).setOnClickListener {
            // Index 0 is 开启 (on) and index 1 is 关闭 (off). State becomes true only for index 0.
            choose("选择状态", arrayListOf("开启", "关闭")) { _, i -> viewModel.state = i == 0 }
        }
        item(R.id.siv_two_gear).setOnClickListener {
            // The index is the gear number itself: picking 3档 stores 3, and setView shows it back
            // as "3档".
            choose("选择档位", arrayListOf("0档", "1档", "2档", "3档", "4档", "5档")) { _, i -> viewModel.newoption = i }
        }
    }

    /**
     * The title is also the dialog's fragment tag. On confirm, the dialog is closed, the pick is
     * handed to the caller and only then is the page redrawn, so setView sees the new value.
     */
    private fun choose(title: String, options: ArrayList<String>, picked: (String, Int) -> Unit) {
        val m = SelectOptionsDialog(title, options)
        m.setPositiveListener { content, index ->
            m.dismiss()
            picked(content, index)
            setView()
        }
        m.show(childFragmentManager, title)
    }

    /** Brightness and colour temperature for "on", the gear for "off". */
    private fun setView() {
        item(R.id.siv_two_switch).setContent(if (viewModel.state) "开启" else "关闭")
        item(R.id.siv_two_gear).setContent("${viewModel.newoption}档")
        item(R.id.siv_two_gear).visibility = if (viewModel.state) View.GONE else View.VISIBLE
        // ll_two_light holds the brightness and colour-temperature bars. It and the gear row
        // always have opposite visibility.
        requireView().findViewById<View>(R.id.ll_two_light).visibility = if (viewModel.state) View.VISIBLE else View.GONE
    }

    /**
     * Both lookups go through requireView, so they may only run while the fragment has a view.
     */
    private fun item(id: Int) = requireView().findViewById<SimpleItemView>(id)

    private fun seekBar(id: Int) = requireView().findViewById<AppCompatSeekBar>(id)

    /**
     * Adapts a lambda to SeekBar.OnSeekBarChangeListener. Only progress changes are passed on; the
     * start and stop of a touch are ignored.
     */
    private class Progress(val changed: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = changed(progress)
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }
}
