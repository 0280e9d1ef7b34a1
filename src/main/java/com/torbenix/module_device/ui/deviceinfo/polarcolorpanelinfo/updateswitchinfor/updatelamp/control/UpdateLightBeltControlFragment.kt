/*
 * Control page of the light-belt linkage editor, bound to the activity's
 * UpdateLightBeltControllerViewModel. initData copies the stored colour, brightness and gear into
 * the widgets. The listeners write every slider move and dialog pick straight back, so the
 * activity reads current values from the view model. After each dialog pick, setView redoes the
 * dependent rows. When off, it hides the light choice and both panels. When on, it shows the
 * colour panel for mode 1 and the white panel for mode 2.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.control

import android.view.View
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.ViewModelProvider

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.UpdateLightBeltControllerViewModel

import layout.SelectOptionsDialog

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * The light-belt linkage editor's control page: on or off, colour light (red, green, blue) or
 * white light (brightness), and the gear.
 */
class UpdateLightBeltControlFragment : BaseViewModelFragment<UpdateLightBeltControllerViewModel>() {
    companion object {
        fun newInstance(): UpdateLightBeltControlFragment {
            return UpdateLightBeltControlFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.update_light_belt_control_fragment
    }

    // The editor activity holds the linkage being edited: share its view model.
    override fun initViewModel() {
        // Scoped to the activity, so this page and the activity read and write the same fields.
        viewModel = ViewModelProvider(requireActivity()).get(UpdateLightBeltControllerViewModel::class.java)
    }

    override fun initView() {
    }

    override fun initData() {
        // SeekBar clamps progress to its range, so a stored value outside that range shows at the
        // nearest end.
        seekBar(R.id.bv_upd_red).progress = viewModel.red
        seekBar(R.id.bv_upd_green).progress = viewModel.green
        seekBar(R.id.bv_upd_blue).progress = viewModel.blue
        seekBar(R.id.bv_upd_white).progress = viewModel.newsetBrightness
        // The gear is shown as its number; for example, duration 2 shows 2档.
        item(R.id.siv_upd_duration).setContent("${viewModel.duration}档")
        // setView fills the switch and light rows, which initData does not set itself.
        setView()
    }

    override fun bindListener() {
        // Every progress change, from the user or from code, is written straight to the view
        // model; this page has no separate save step.
        seekBar(R.id.bv_upd_red).setOnSeekBarChangeListener(Progress { viewModel.red = it })
        seekBar(R.id.bv_upd_green).setOnSeekBarChangeListener(Progress { viewModel.green = it })
        seekBar(R.id.bv_upd_blue).setOnSeekBarChangeListener(Progress { viewModel.blue = it })
        seekBar(R.id.bv_upd_white).setOnSeekBarChangeListener(Progress { viewModel.newsetBrightness = it })
        item(R.id.siv_upd_switch).setOnClickListener {
            // Index 0 (开启) gives OPEN; any other index gives CLOSE.
            choose("选择状态", arrayListOf("开启", "关闭")) { _, i -> viewModel.switchState = if (i == 0) "OPEN" else "CLOSE" }
        }
        item(R.id.siv_upd_color_mode).setOnClickListener {
            // Index 0 gives colour mode 1, and index 1 gives white mode 2.
            choose("选择灯光", arrayListOf("彩光", "白光")) { _, i -> viewModel.newcolorMode = i + 1 }
        }
        item(R.id.siv_upd_duration).setOnClickListener {
            choose("挡位选择", arrayListOf("0档", "1档", "2档", "3档", "4档", "5档")) { _, i ->
                viewModel.duration = i
                // The gear row is updated here because setView, which runs after, does not touch
                // it.
                item(R.id.siv_upd_duration).setContent("${viewModel.duration}档")
            }
        }
    }

    /**
     * Shared by the three dialog rows. Each dialog is tagged with its title, and setView runs
     * after each pick so the dependent rows follow.
     */
    private fun choose(title: String, options: ArrayList<String>, picked: (String, Int) -> Unit) {
        val m = SelectOptionsDialog(title, options)
        m.setPositiveListener { content, index ->
            m.dismiss()
            // The pick is stored before setView, so the visibility is worked out from the new
            // value.
            picked(content, index)
            setView()
        }
        m.show(childFragmentManager, title)
    }

    /** Shows the rows that apply to the chosen state and light. */
    private fun setView() {
        val open = viewModel.switchState == "OPEN"
        item(R.id.siv_upd_switch).setContent(if (open) "开启" else "关闭")
        item(R.id.siv_upd_color_mode).setContent(if (viewModel.newcolorMode == 2) "白光" else "彩光")
        // When switched off, the light choice is hidden but newcolorMode is kept, so switching on
        // again restores it.
        item(R.id.siv_upd_color_mode).visibility = if (open) View.VISIBLE else View.GONE
        // When on, one panel shows: the colour panel for mode 1 and the white panel for mode 2.
        requireView().findViewById<View>(R.id.ll_upd_color).visibility =
            if (open && viewModel.newcolorMode == 1) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.ll_upd_white).visibility =
            if (open && viewModel.newcolorMode == 2) View.VISIBLE else View.GONE
    }

    private fun item(id: Int) = requireView().findViewById<SimpleItemView>(id)

    private fun seekBar(id: Int) = requireView().findViewById<AppCompatSeekBar>(id)

    /**
     * Adapts SeekBar's three-method listener to one lambda; the fromUser flag and the tracking
     * callbacks are ignored.
     */
    private class Progress(val changed: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = changed(progress)
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }
}
