/*
 * Lets the user pick the light belt's mode and keeps the choice as a 1-based modeIndex in the view
 * model it shares with the editor activity. initData shows the name of the stored mode. A tap
 * opens a SelectOptionsDialog over modeName, and the dialog's positive callback updates the row
 * and writes the new index back.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.mode

import androidx.lifecycle.ViewModelProvider

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.UpdateLightBeltControllerViewModel

import layout.SelectOptionsDialog

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.widget.itemview.SimpleItemView

/** The light-belt linkage editor's mode page: 1 colourful gradient, 2 colourful jump, 3 breathing. */
class UpdateLightBeltModeFragment : BaseViewModelFragment<UpdateLightBeltControllerViewModel>() {
    companion object {
        fun newInstance(): UpdateLightBeltModeFragment {
            return UpdateLightBeltModeFragment()
        }

        /**
         * Position in this list is modeIndex minus one, so the order must follow the mode numbers
         * 1, 2 and 3.
         */
        val modeName = arrayListOf("七彩渐变模式", "七彩跳变模式", "呼吸灯模式")
    }

    override fun getLayoutId(): Int {
        return R.layout.update_light_belt_mode_fragment
    }

    // The editor activity holds the linkage being edited: share its view model.
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(UpdateLightBeltControllerViewModel::class.java)
    }

    override fun initView() {
    }

    override fun initData() {
        // modeIndex is 1-based, so it is shifted down by one. getOrNull gives null instead of
        // throwing when there is no valid mode, for example modeIndex 0 gives index -1.
        requireView().findViewById<SimpleItemView>(R.id.siv_upd_belt_mode).setContent(modeName.getOrNull(viewModel.modeIndex - 1))
    }

    override fun bindListener() {
        requireView().findViewById<SimpleItemView>(R.id.siv_upd_belt_mode).setOnClickListener {
            val m = SelectOptionsDialog("模式选择", modeName)
            m.setPositiveListener { content, index ->
                m.dismiss()
                requireView().findViewById<SimpleItemView>(R.id.siv_upd_belt_mode).setContent(content)
                // The dialog index is 0-based. Picking "呼吸灯模式" gives index 2, which is stored as
                // 3.
                viewModel.modeIndex = index + 1
            }
            m.show(childFragmentManager, "mode")
        }
    }
}
