/*
 * Shows a fixed list of spoken dimming-light commands in a RecyclerView from the fragment's
 * layout. initView sets up the list's layout manager, decoration and adapter, then loads ten
 * phrases: on, off, brighter, dimmer, cooler and warmer, then warmest, coolest, brightest and
 * dimmest. Each lookup uses view!!, so the view must exist when initView runs.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.dimming

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.VoiceTipsRVAdapter

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.NewLinearLayoutManager

class VoiceDimmingInfoFragment : BaseFragment<VoiceDimmingInfoViewModel>() {
    /**
     * The adapter is a field, so it lives as long as the fragment and can outlast a recreated
     * view.
     */
    var adapter = VoiceTipsRVAdapter()

    companion object {
        fun newInstance() = VoiceDimmingInfoFragment()
    }
    override fun getLayoutId(): Int= R.layout.voice_dimming_info_fragment

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_dimming).layoutManager =
            NewLinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_dimming)
            .addItemDecoration(
                LinearItemDecoration(
                    AppHelper.context,
                    21f,
                    ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
                )
            )
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_dimming).adapter = adapter
        // Clearing first keeps exactly ten rows if initView runs again.
        adapter.clear()
        adapter.add("打开调光灯")
        adapter.add("关闭调光灯")
        adapter.add("调光灯亮一点")
        adapter.add("调光灯暗一点")
        adapter.add("调光灯冷一点")
        adapter.add("调光灯暖一点")
        adapter.add("调光灯最暖")
        adapter.add("调光灯最冷")
        adapter.add("调光灯最亮")
        adapter.add("调光灯最暗")
        // Rebinds every row once, after all ten adds.
        adapter.notifyDataSetChanged()
    }

    override fun bindListener() {
    }

    override fun initData() {
    }

}
