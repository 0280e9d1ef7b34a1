/*
 * Lets the user set on/off, light kind, RGB sliders, brightness and gear, writing every change
 * straight into the activity's NewLampControlViewModel. initData copies the current values into
 * the sliders and calls setView; the sliders report each progress change through Progress; each
 * option dialog writes its choice and calls setView to refresh labels and hide rows that no longer
 * apply.
 */
package com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.control

import android.view.View
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.ViewModelProvider

import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.SelectOptionsDialog
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.NewLampControlViewModel

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * The RGB lamp action's control page: on or off, colour light (red, green, blue) or white light,
 * brightness, and the gear.
 */
class NewLampControlFragment : BaseViewModelFragment<NewLampControlViewModel>() {
    companion object {
        fun newInstance(): NewLampControlFragment {
            return NewLampControlFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.new_lamp_control_fragment
    }

    // The editor activity builds the action from these values: share its view model.
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(NewLampControlViewModel::class.java)
    }

    override fun initView() {
    }

    override fun initData() {
        // A null channel starts the slider at 255, matching the view model's default.
        seekBar(R.id.sb_lamp_red).progress = viewModel.newcolorR ?: 255
        seekBar(R.id.sb_lamp_green).progress = viewModel.newcolorG ?: 255
        seekBar(R.id.sb_lamp_blue).progress = viewModel.newcolorB ?: 255
        seekBar(R.id.sb_lamp_brightness).progress = viewModel.newsetBrightness
        setView()
    }

    override fun bindListener() {
        seekBar(R.id.sb_lamp_red).setOnSeekBarChangeListener(Progress { viewModel.newcolorR = it })
        seekBar(R.id.sb_lamp_green).setOnSeekBarChangeListener(Progress { viewModel.newcolorG = it })
        seekBar(R.id.sb_lamp_blue).setOnSeekBarChangeListener(Progress { viewModel.newcolorB = it })
        seekBar(R.id.sb_lamp_brightness).setOnSeekBarChangeListener(Progress { viewModel.newsetBrightness = it })
        item(R.id.siv_lamp_switch).setOnClickListener {
            // Index 0 is 开启, so any other choice turns the lamp off.
            choose("选择状态", arrayListOf("开启", "关闭")) { _, i -> viewModel.state = i == 0 }
        }
        item(R.id.siv_lamp_color_mode).setOnClickListener {
            // Index 0 becomes colour mode 1 (彩光) and index 1 becomes 2 (白光), the values setView
            // tests.
            choose("选择灯光", arrayListOf("彩光", "白光")) { _, i -> viewModel.newcolorMode = i + 1 }
        }
        item(R.id.siv_lamp_duration).setOnClickListener {
            // The gear stored is the index itself: 3档 stores 3.
            choose("挡位选择", arrayListOf("0档", "1档", "2档", "3档", "4档", "5档")) { _, i -> viewModel.newduration = i }
        }
    }

    private fun choose(title: String, options: ArrayList<String>, picked: (String, Int) -> Unit) {
        val m = SelectOptionsDialog(title, options)
        // Closes the dialog before applying the choice, then repaints so hidden rows follow the
        // new value.
        m.setPositiveListener { content, index ->
            m.dismiss()
            picked(content, index)
            setView()
        }
        // The title doubles as the fragment tag, so each kind of dialog has its own tag.
        m.show(childFragmentManager, title)
    }

    /** Shows the rows that apply to the chosen state and light. */
    private fun setView() {
        item(R.id.siv_lamp_switch).setContent(if (viewModel.state) "开启" else "关闭")
        item(R.id.siv_lamp_color_mode).setContent(if (viewModel.newcolorMode == 2) "白光" else "彩光")
        item(R.id.siv_lamp_duration).setContent("${viewModel.newduration ?: 0}档")
        // Off hides the light kind, colour and brightness rows; white light (mode 2) also hides
        // the colour sliders, since only 彩光 uses RGB.
        item(R.id.siv_lamp_color_mode).visibility = if (viewModel.state) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.ll_lamp_color).visibility =
            if (viewModel.state && viewModel.newcolorMode != 2) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.ll_lamp_brightness).visibility =
            if (viewModel.state) View.VISIBLE else View.GONE
    }

    private fun item(id: Int) = requireView().findViewById<SimpleItemView>(id)

    private fun seekBar(id: Int) = requireView().findViewById<AppCompatSeekBar>(id)

    private class Progress(val changed: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        // fromUser is ignored, so any progress change, not only a drag, is written to the view
        // model.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = changed(progress)
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }
}
