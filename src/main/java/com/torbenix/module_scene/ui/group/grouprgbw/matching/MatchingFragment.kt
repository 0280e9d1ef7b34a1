/*
 * Lists six fixed colours in a grid for an RGBW group. A tap parses the row's hex code into red,
 * green and blue and asks the shared RGBW view model to set that colour on every lamp. The off
 * button asks it to turn the group off. Each request runs in a coroutine and toasts the response
 * message.
 */
package com.torbenix.module_scene.ui.group.grouprgbw.matching

import android.graphics.Color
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
 * RGBW group colour page: a tap sends one colour to every lamp of the group; the button turns them off.
 */
class MatchingFragment(group: Group) : BaseGroupDetailFragment<RgbwGroupViewModel>(group) {

    companion object {
        fun newInstance(group: Group) = MatchingFragment(group)
    }

    private val rvAdapter = TypeAdapter()

    override fun getLayoutId() = R.layout.group_rgbw_list_fragment

    override fun initView() {
        // Three columns lay the six colours out in two rows of three.
        requireView().findViewById<RecyclerView>(R.id.rv_rgbw).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rv_rgbw).adapter = rvAdapter
        // Each code here is a six-digit hex colour string that Color.parseColor reads in the click
        // listener.
        rvAdapter.setList(
            listOf(
                TypeBean("红", "#FF0000"), TypeBean("绿", "#00FF00"), TypeBean("蓝", "#0000FF"),
                TypeBean("黄", "#FFFF00"), TypeBean("青", "#00FFFF"), TypeBean("紫", "#FF00FF")
            )
        )
    }

    override fun initData() {}

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            vibrate()
            // "#FFFF00", for example, gives red 255, green 255 and blue 0.
            val color = Color.parseColor(rvAdapter.getItem(position).code)
            safeLaunch {
                ToastUtils.showToast(viewModel.setColor(mGroup, Color.red(color), Color.green(color), Color.blue(color)).msg)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_off).setOnClickListener {
            vibrate()
            safeLaunch { ToastUtils.showToast(viewModel.turnOff(mGroup).msg) }
        }
    }
}
