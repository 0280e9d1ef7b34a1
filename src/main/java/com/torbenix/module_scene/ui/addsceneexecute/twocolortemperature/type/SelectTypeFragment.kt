/*
 * Lists eight mode names in a two-column grid and keeps the chosen one in the activity-scoped view
 * model, both as a 1-based modeindex and as its modeName. initView fills the adapter with
 * SelectType entries numbered from 1. initData restores a saved index onto that list. A click
 * updates both view model fields and moves the adapter's marked tile.
 */
package com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.type

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SelectType
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.mode.NewLampModeAdapter
import com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.TwoColorTemperatureViewModel

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration

/**
 * The two-colour-temperature lamp action's mode page: the lamp's breathing and fading modes
 * (index 1 to 8, as on the light group's type page).
 */
class SelectTypeFragment : BaseViewModelFragment<TwoColorTemperatureViewModel>() {
    companion object {
        fun newInstance(): SelectTypeFragment {
            return SelectTypeFragment()
        }
    }

    val rvAdapter = NewLampModeAdapter()

    override fun getLayoutId(): Int {
        return R.layout.new_lamp_mode_fragment
    }

    // The editor activity builds the action from these values: share its view model.
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(TwoColorTemperatureViewModel::class.java)
    }

    override fun initView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.type_recycle)
        rv.layoutManager = GridLayoutManager(context, 2)
        rv.adapter = rvAdapter
        rv.addItemDecoration(
            GridItemDecoration(requireContext(), 12f, 16f, ResourcesCompat.getColor(resources, android.R.color.transparent, null)).apply {
                showTop = true
                column = 2
            }
        )
        // The adapter belongs to the fragment, not the view, so it is cleared first. Without this,
        // a recreated view would append the eight modes a second time.
        rvAdapter.clear()
        listOf("冷光呼吸", "暖光呼吸", "日光呼吸", "强冷暖呼吸", "弱冷暖呼吸", "冷暖呼吸交替", "冷暖渐变", "冷暖日光跳变")
            .forEachIndexed { i, name -> rvAdapter.add(SelectType(name, i + 1, "")) }
        rvAdapter.notifyDataSetChanged()
    }

    override fun initData() {
        // Only indexes from 1 to the row count are restored; for example, modeindex 3 marks row 2,
        // 日光呼吸. Any other value, such as 0, marks nothing and leaves modeName unchanged.
        if (viewModel.modeindex in 1..rvAdapter.itemCount) {
            viewModel.modeName = rvAdapter.getItem(viewModel.modeindex - 1).name
            rvAdapter.setDefSelect(viewModel.modeindex - 1)
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            viewModel.modeindex = position + 1
            viewModel.modeName = rvAdapter.getItem(position).name
            rvAdapter.setDefSelect(position)
        }
    }
}
