/*
 * Lists the colour lamp's three fixed modes in a two-column grid. A tap sends the row's code as
 * the mode through the shared RGBW view model, and the off button turns the group off. Each result
 * is shown as a toast.
 */
package com.torbenix.module_scene.ui.group.grouprgbw.type

import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeAdapter
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeBean
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.module_scene.ui.group.grouprgbw.RgbwGroupViewModel
import com.torbenix.service_scene.db.entity.Group

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * RGBW group mode page: the colour lamp's modes (as on the lamp's scene action page); a tap runs one on the group.
 */
class TypeFragment(group: Group) : BaseGroupDetailFragment<RgbwGroupViewModel>(group) {

    companion object {
        fun newInstance(group: Group) = TypeFragment(group)
    }

    private val rvAdapter = TypeAdapter()

    override fun getLayoutId() = R.layout.group_rgbw_list_fragment

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_rgbw).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_rgbw).adapter = rvAdapter
        // Here the second TypeBean field carries the mode number ("1", "2" or "3"), not a colour
        // code as on the colour page.
        rvAdapter.setList(listOf(TypeBean("七彩渐变模式", "1"), TypeBean("七彩跳变模式", "2"), TypeBean("呼吸灯模式", "3")))
    }

    override fun initData() {}

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            vibrate()
            // The item is read by position when the tap happens, so the code sent is that of the
            // row tapped.
            safeLaunch { ToastUtils.showToast(viewModel.setMode(mGroup, rvAdapter.getItem(position).code).msg) }
        }
        requireView().findViewById<TextView>(R.id.tv_off).setOnClickListener {
            vibrate()
            safeLaunch { ToastUtils.showToast(viewModel.turnOff(mGroup).msg) }
        }
    }
}
