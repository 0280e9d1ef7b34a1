/*
 * Shows two vertical lists of fixed phrases, each backed by its own VoiceTipsRVAdapter. initView
 * gives both lists a linear layout manager and a transparent 21f spacing decoration, then attaches
 * the adapters. It then clears and refills each adapter with hard-coded strings and calls
 * notifyDataSetChanged so the lists redraw. initData and bindListener are empty, so the content
 * set here stays fixed for the life of the view.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.scene

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.VoiceTipsRVAdapter

import kotlinx.android.synthetic.main.voice_scene_info_fragment.*

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.NewLinearLayoutManager

class VoiceSceneInfoFragment : BaseFragment<VoiceSceneInfoViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.voice_scene_info_fragment
    }

    override fun initView() {
        // The decoration uses a transparent colour, so its 21f size only adds space between rows
        // and draws nothing visible; the second list repeats the same setup.
        rv_recycle_scene.layoutManager = NewLinearLayoutManager(context)
        rv_recycle_scene.addItemDecoration(
            LinearItemDecoration(
                AppHelper.getContext(), 21f, ContextCompat.getColor(
                    AppHelper
                        .getContext(), android.R.color.transparent
                )
            )
        )
        rv_recycle_scene.adapter = adapter1
        rv_recycle_scene_awaken.layoutManager = NewLinearLayoutManager(context)
        rv_recycle_scene_awaken.addItemDecoration(
            LinearItemDecoration(
                AppHelper.getContext(), 21f, ContextCompat.getColor(
                    AppHelper
                        .getContext(), android.R.color.transparent
                )
            )
        )
        rv_recycle_scene_awaken.adapter = adapter2
        // Clearing first keeps a repeated initView on the same adapter instance from appending the
        // phrases a second time.
        adapter1.apply {
            clear()
            add("打开灯")
            add("关闭灯")
            add("我走了")
            notifyDataSetChanged()
        }
        // The second list is filled the same way with 33 phrases, shown in the order they are
        // added.
        adapter2.apply {
            clear()
            add("明亮场景")
            add("明亮模式")
            add("温馨场景")
            add("温馨模式")
            add("柔光场景")
            add("柔光模式")
            add("全关场景")
            add("全关模式")
            add("用餐场景")
            add("用餐模式")
            add("观影场景")
            add("观影模式")
            add("我要看电视")
            add("睡眠场景")
            add("睡眠模式")
            add("我要睡觉了")
            add("晨起场景")
            add("晨起模式")
            add("我要起床了")
            add("阅读场景")
            add("阅读模式")
            add("我要看书了")
            add("我要学习了")
            add("起夜场景")
            add("起夜模式")
            add("会客场景")
            add("会客模式")
            add("卓悦场景")
            add("卓悦模式")
            add("演示场景")
            add("演示模式")
            add("会议场景")
            add("会议模式")
            notifyDataSetChanged()
        }
    }

    override fun initData() {

    }

    /**
     * The adapters are created with the fragment instance, not in initView, so a recreated view
     * attaches the same adapters again.
     */
    var adapter1 = VoiceTipsRVAdapter()
    var adapter2 = VoiceTipsRVAdapter()
    companion object {
        fun newInstance() = VoiceSceneInfoFragment()

    }

    override fun bindListener() {

    }

}
