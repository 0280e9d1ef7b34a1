/*
 * Shows two lists of fixed voice-command phrases, each in its own RecyclerView backed by a
 * separate VoiceTipsRVAdapter. initView gives each list a linear layout manager, a transparent
 * item decoration and its adapter. It then clears each adapter, adds hard-coded strings and
 * notifies the list. No data is loaded from anywhere else, and initData and bindListener do
 * nothing.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.airconditioner

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.VoiceTipsRVAdapter

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.NewLinearLayoutManager

class VoiceAirConditionerInfoFragment : BaseFragment<VoiceAirConditionerInfoViewModel>() {
    /**
     * adapter1 feeds rv_recycle_conditioner and adapter2 feeds rv_recycle_conditioner_awaken. Both
     * are created with the fragment, so they already exist when initView attaches them.
     */
    var adapter1 = VoiceTipsRVAdapter()
    var adapter2 = VoiceTipsRVAdapter()
    companion object {
        fun newInstance()= VoiceAirConditionerInfoFragment()
    }

    override fun getLayoutId() = R.layout.voice_air_conditioner_info_fragment

    override fun initView() {
        // requireView throws if the fragment's view does not exist yet, so initView must run only
        // after the view is created.
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_conditioner).layoutManager = NewLinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_conditioner).addItemDecoration(
            LinearItemDecoration(AppHelper.getContext(), 21f, ContextCompat.getColor(AppHelper.getContext(), android.R.color.transparent)))
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_conditioner).adapter = adapter1
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_conditioner_awaken).layoutManager = NewLinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_conditioner_awaken).addItemDecoration(
            LinearItemDecoration(AppHelper.getContext(), 21f, ContextCompat.getColor(AppHelper.getContext(), android.R.color.transparent)))
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_conditioner_awaken).adapter = adapter2

        // Clearing first means that if initView runs again, the lists are rebuilt rather than
        // filled with duplicates.
        adapter1.clear()
        adapter1.add("打开空调")
        adapter1.add("关闭空调")
        // Refreshes the whole list once, after all the adds are done.
        adapter1.notifyDataSetChanged()
        adapter2.clear()
        adapter2.add("制冷模式")
        adapter2.add("制热模式")
        adapter2.add("制热")
        adapter2.add("除湿模式")
        adapter2.add("除湿")
        adapter2.add("送风模式")
        adapter2.add("送风")
        // Eleven phrases follow, one per whole degree from twenty to thirty. Together with the
        // seven mode phrases above, adapter2 ends up with 18 rows.
        adapter2.add("空调二十度")
        adapter2.add("空调二十一度")
        adapter2.add("空调二十二度")
        adapter2.add("空调二十三度")
        adapter2.add("空调二十四度")
        adapter2.add("空调二十五度")
        adapter2.add("空调二十六度")
        adapter2.add("空调二十七度")
        adapter2.add("空调二十八度")
        adapter2.add("空调二十九度")
        adapter2.add("空调三十度")
        adapter2.notifyDataSetChanged()
    }

    override fun initData() {

    }

    override fun bindListener() {
    }
}
