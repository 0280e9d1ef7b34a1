/*
 * Shows three lamp modes in a two-column grid and keeps the chosen one in the shared
 * NewLampControlViewModel as a 1-based modeIndex plus its name. initView fills the adapter and
 * initData then reads items from it by index, so initData depends on running after initView.
 * initData restores a previously saved modeIndex as the highlighted item, and bindListener writes
 * every new tap back to the view model.
 */
package com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.mode

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SelectType
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.NewLampControlViewModel
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration

class NewLampModeFragment :BaseViewModelFragment<NewLampControlViewModel>(){
    companion object {
        fun newInstance(): NewLampModeFragment {
            return NewLampModeFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.new_lamp_mode_fragment
    }

    val rvAdapter: NewLampModeAdapter = NewLampModeAdapter()

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.type_recycle).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.type_recycle).adapter = rvAdapter
        requireView().findViewById<RecyclerView>(R.id.type_recycle).addItemDecoration(
            GridItemDecoration(
                requireContext(),
                12f,
                16f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            ).apply {
                setShowTop(true)
                setColumn(2)
            }
        )

        // Clearing first means a repeated initView call leaves exactly three entries instead of
        // adding duplicates.
        rvAdapter.clear()
        rvAdapter.add(SelectType("七彩渐变模式",1,""))
        rvAdapter.add(SelectType("七彩跳变模式",1,""))
        rvAdapter.add(SelectType("呼吸灯模式",1,""))

        rvAdapter.notifyDataSetChanged()
    }

    override fun initData() {

        // modeIndex is 1-based and the adapter is 0-based: modeIndex 2 reads item 1 and highlights
        // position 1. Branch 4 only acts when the index is within itemCount, so with three entries
        // it does nothing. Any other value, such as 0, leaves modeName unchanged and nothing
        // highlighted.
        when (viewModel.modeIndex) {
            1 -> {
                viewModel.modeName = rvAdapter.getItem(viewModel.modeIndex - 1).name
                rvAdapter.setDefSelect(viewModel.modeIndex - 1)
            }

            2 -> {
                viewModel.modeName = rvAdapter.getItem(viewModel.modeIndex - 1).name
                rvAdapter.setDefSelect(viewModel.modeIndex - 1)
            }
            3 -> {
                viewModel.modeName = rvAdapter.getItem(viewModel.modeIndex - 1).name
                rvAdapter.setDefSelect(viewModel.modeIndex - 1)
            }
            4 -> {
                if (viewModel.modeIndex <= rvAdapter.itemCount) {
                    viewModel.modeName = rvAdapter.getItem(viewModel.modeIndex - 1).name
                    rvAdapter.setDefSelect(viewModel.modeIndex - 1)
                }
            }

        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            viewModel.modeIndex = position + 1
            viewModel.modeName = rvAdapter.getItem(position).name
            rvAdapter.setDefSelect(position)
        }
    }

}
