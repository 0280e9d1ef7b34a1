/*
 * Shows the light group's saved brightness and colour-temperature presets in a three-column grid,
 * and applies one on tap. initView fills the grid from the group passed in. initData then follows
 * the local group record and refills the grid on each change. A tap sends the preset through
 * GroupSceneViewModel, marks its tile, updates the hosting GroupdetailsActivity and posts a
 * GroupTextEntity.
 */
package com.torbenix.module_scene.ui.group.grouplights.grouppersonality

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.GroupTextEntity
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.module_scene.ui.group.grouplights.GroupdetailsActivity
import com.torbenix.module_scene.ui.group.grouplights.groupscene.GroupSceneViewModel
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * 个性化: the light group's own presets (brightness and colour temperature); a tap sends one to the group and
 * marks it. The adapter's last tile is its add tile.
 */
class GroupPersonalityFragment(group: Group) : BaseGroupDetailFragment<GroupSceneViewModel>(group) {

    companion object {
        fun newInstance(group: Group) = GroupPersonalityFragment(group)
    }

    val rvAdapter = GroupPersonalityAdapter()

    override fun getLayoutId() = R.layout.group_personality_fragment

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_personality).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rv_personality).adapter = rvAdapter
        // Shows the group as passed in straight away, before the local record arrives.
        showPresets(mGroup)
    }

    override fun initData() {
        safeLaunch {
            viewModel.getLocalGroupName(mGroup).catch { }.collect {
                // Later taps use this latest copy of the group.
                mGroup = it
                showPresets(it)
            }
        }
    }

    private fun showPresets(group: Group) {
        // The add tile is the adapter's last row, so the list ends with a placeholder for it.
        rvAdapter.setList(group.groupQuickRelation + GroupQuickRelationBean())
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            if (position == rvAdapter.itemCount - 1) return@setOnItemClickListener
            vibrate()
            val preset = rvAdapter.getItem(position)
            rvAdapter.setDefSelect(position)
            // The request runs in a coroutine, so the activity and the event are updated before
            // the reply arrives. The toast then shows the reply's message.
            safeLaunch {
                val response = viewModel.groupTemperatureSetting(mGroup, preset.brightness, preset.colorTemperature)
                ToastUtils.showToast(response.msg)
            }
            (activity as? GroupdetailsActivity)?.setPattern(preset.brightness, preset.colorTemperature, true)
            EventBus.getDefault().post(GroupTextEntity(preset.brightness, preset.colorTemperature))
        }
    }
}
