/*
 * Mode page of the lamp linkage editor: it shows the shared view model's mode and gear and writes
 * the user's picks back. Both rows open a SelectOptionsDialog. Confirming closes the dialog,
 * updates that row's text and stores the picked index in the view model. The editor activity reads
 * it from there.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.mode

import androidx.lifecycle.ViewModelProvider

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.UpdateLinkageViewModel

import layout.SelectOptionsDialog

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * The lamp linkage editor's mode page: which of the 9 lamp modes (9 = stop) the lamp runs, and
 * the gear.
 */
class UpdateLinkageModeFragment : BaseViewModelFragment<UpdateLinkageViewModel>() {
    companion object {
        fun newInstance(): UpdateLinkageModeFragment {
            return UpdateLinkageModeFragment()
        }

        /**
         * Order matters, because position i is stored as modeIndex i + 1; the last entry, the stop
         * mode, is therefore 9.
         */
        val modeName = arrayListOf(
            "冷光呼吸", "暖光呼吸", "日光呼吸", "强冷暖呼吸", "弱冷暖呼吸", "冷暖呼吸交替", "冷暖渐变", "冷暖日光跳变", "停止模式"
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.update_linkage_mode_fragment
    }

    // The editor activity holds the linkage being edited: share its view model.
    override fun initViewModel() {
        // Scoped to the activity, so this page and the rest of the editor share the same fields.
        viewModel = ViewModelProvider(requireActivity()).get(UpdateLinkageViewModel::class.java)
    }

    override fun initView() {
    }

    override fun initData() {
        // modeIndex is 1-based and must stay within 1..9 for this lookup. For example, the default
        // 1 shows modeName[0].
        requireView().findViewById<SimpleItemView>(R.id.siv_upd_mode).setContent(modeName[viewModel.modeIndex - 1])
        // The gear is shown as its own number; for example, modeDuration 3 shows 3档.
        requireView().findViewById<SimpleItemView>(R.id.siv_upd_mode_duration).setContent("${viewModel.modeDuration}档")
    }

    override fun bindListener() {
        requireView().findViewById<SimpleItemView>(R.id.siv_upd_mode).setOnClickListener {
            val m = SelectOptionsDialog("模式选择", modeName)
            m.setPositiveListener { content, index ->
                m.dismiss()
                requireView().findViewById<SimpleItemView>(R.id.siv_upd_mode).setContent(content)
                // The mode is stored 1-based: picking the third entry (index 2) gives modeIndex 3.
                viewModel.modeIndex = index + 1
            }
            m.show(childFragmentManager, "mode")
        }
        requireView().findViewById<SimpleItemView>(R.id.siv_upd_mode_duration).setOnClickListener {
            val m = SelectOptionsDialog("挡位选择", arrayListOf("0档", "1档", "2档", "3档", "4档", "5档"))
            m.setPositiveListener { content, index ->
                m.dismiss()
                requireView().findViewById<SimpleItemView>(R.id.siv_upd_mode_duration).setContent(content)
                // The gear index equals the gear: index 0 is 0档, and so on up to 5.
                viewModel.modeDuration = index
            }
            m.show(childFragmentManager, "duration")
        }
    }
}
