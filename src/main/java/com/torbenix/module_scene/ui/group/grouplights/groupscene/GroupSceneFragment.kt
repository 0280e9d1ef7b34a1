/*
 * Shows eight fixed preset scenes for a light group. Tapping one sends a set brightness and
 * colour-temperature pair to the group through GroupSceneViewModel. The same pair is mirrored into
 * the host activity and posted as an EventBus event, and a sent label shows on the tapped row for
 * two seconds. initView fills the adapter, initData starts collecting the group's local data, and
 * bindListener wires the taps. Each tap's values are chosen by list position, so the click handler
 * relies on the order in which initView adds the items.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupscene

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.GroupSceneEntity
import com.torbenix.module_scene.entity.GroupTextEntity
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.module_scene.ui.group.grouplights.GroupdetailsActivity
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class GroupSceneFragment(group: Group) : BaseGroupDetailFragment<GroupSceneViewModel>(group) {

    companion object {
        fun newInstance(group: Group) = GroupSceneFragment(group)
    }

    /**
     * Public and kept for the fragment's lifetime; onDestroy empties it.
     */
    val rvAdapter = GroupSceneAdapter()

    override fun getLayoutId(): Int {
        return R.layout.group_scene_fragment
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).adapter = rvAdapter

        rvAdapter.apply {
            // Clearing first means a second initView call rebuilds the list instead of appending
            // eight more items.
            clear()
            add(GroupSceneEntity("group_spring", "春天", "#9FBDF8"))
            add(GroupSceneEntity("group_summer", "夏天", "#69A6EB"))
            add(GroupSceneEntity("group_autumn", "秋天", "#F6A52F"))
            add(GroupSceneEntity("group_winter", "冬天", "#F88916"))
            add(GroupSceneEntity("group_mingliang", "明亮", "#3699FF"))
            add(GroupSceneEntity("group_dianshi", "电视", "#5873FE"))
            add(GroupSceneEntity("group_rouguang", "柔光", "#F08E00"))
            add(GroupSceneEntity("group_qiye", "起夜", "#F56D0A"))
        }
        // Refreshes the whole list once, after all eight items are added.
        rvAdapter.notifyDataSetChanged()
    }

    override fun initData() {
        safeLaunch {
            // catch {} swallows any error from the flow, and collect {} ignores each emitted
            // Group, so the values are never used here.
            viewModel.getLocalGroupName(mGroup).catch { }.collect { }
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { holder, position ->
            ToastUtils.showToast("已发送")
            // The label is found on the tapped holder's own row view, so only that row shows it.
            val view = holder.itemView.findViewById<TextView>(R.id.tv_send)
            view.visibility = View.VISIBLE
            // Runs 2000 ms with 1000 ms ticks; onTick does nothing, and only onFinish matters,
            // hiding the label again.
            val timer = object : CountDownTimer(2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    val view = holder.itemView.findViewById<TextView>(R.id.tv_send)
                    view.visibility = View.GONE
                }
            }
            // Positions must match the adding order in initView. For example, position 0
            // (group_spring) sends brightness 90 and colour temperature 60, and position 7
            // (group_qiye) sends 4 and 1. Any position outside 0..7 sends nothing, but the label
            // and timer still run.
            when (position) {
                0 -> {
                    setViewModelBrightnessColorTemp(90, 60)
                    setText(90, 60)
                }
                1 -> {
                    setViewModelBrightnessColorTemp(90, 90)
                    setText(90, 90)
                }
                2 -> {
                    setViewModelBrightnessColorTemp(90, 40)
                    setText(90, 40)
                }
                3 -> {
                    setViewModelBrightnessColorTemp(90, 5)
                    setText(90, 5)
                }
                4 -> {
                    setViewModelBrightnessColorTemp(100, 100)
                    setText(100, 100)
                }
                5 -> {
                    setViewModelBrightnessColorTemp(80, 38)
                    setText(80, 38)
                }
                6 -> {
                    setViewModelBrightnessColorTemp(50, 1)
                    setText(50, 1)
                }
                7 -> {
                    setViewModelBrightnessColorTemp(4, 1)
                    setText(4, 1)
                }
            }
            // Started straight after the send is launched, so the label hides after two seconds
            // whatever the send's result.
            timer.start()
        }
    }

    private fun setViewModelBrightnessColorTemp(brightness: Int, colorTemp: Int) {
        // The BaseResponse from the ViewModel is not inspected, so a failed send is not reported
        // to the user.
        safeLaunch {
            viewModel.groupTemperatureSetting(
                mGroup,
                brightness,
                colorTemp
            )
        }
    }

    /**
     * 点击调整亮度和温度时更新UI
     */
    fun setText(brightness: Int, colorTemp: Int) {
        // The activity is updated only when the fragment is hosted by GroupdetailsActivity.
        if (activity is GroupdetailsActivity) {
            (activity as GroupdetailsActivity?)?.setPattern(brightness, colorTemp, true)
        }
        // Posted in every case, so other subscribers receive the new brightness and colour
        // temperature even when the host activity is different.
        EventBus.getDefault().post(GroupTextEntity(brightness, colorTemp))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the adapter's items when the fragment is destroyed.
        rvAdapter.clear()
    }

}
