/*
 * Shows a fixed list of spoken smart-light commands in a RecyclerView from the fragment's layout.
 * initView sets up the list's layout manager, decoration and adapter, then loads ten phrases: on,
 * off, brighter, dimmer, cooler and warmer, then warmest, coolest, brightest and dimmest. Each
 * lookup uses view!!, so the view must exist when initView runs.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.intelligence

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.VoiceTipsRVAdapter

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.NewLinearLayoutManager

class VoiceIntelligenceInfoFragment : BaseFragment<VoiceIntelligenceInfoViewModel>() {
    var adapter = VoiceTipsRVAdapter()

    companion object {
        fun newInstance() = VoiceIntelligenceInfoFragment()
    }
    override fun getLayoutId(): Int= R.layout.voice_intelligence_info_fragment

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_intelligence).layoutManager =
            NewLinearLayoutManager(context)
        // The decoration uses AppHelper's application context and the platform's transparent
        // colour, while the layout manager gets the fragment's context.
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_intelligence)
            .addItemDecoration(
                LinearItemDecoration(
                    AppHelper.context,
                    21f,
                    ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
                )
            )
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_intelligence).adapter = adapter
        // Clearing first keeps exactly ten rows if initView runs again on this adapter.
        adapter.clear()
        adapter.add("打开智能灯")
        adapter.add("关闭智能灯")
        adapter.add("智能灯亮一点")
        adapter.add("智能灯暗一点")
        adapter.add("智能灯冷一点")
        adapter.add("智能灯暖一点")
        adapter.add("智能灯最暖")
        adapter.add("智能灯最冷")
        adapter.add("智能灯最亮")
        adapter.add("智能灯最暗")
        // Rebinds every row once, after all ten adds.
        adapter.notifyDataSetChanged()
    }

    override fun bindListener() {
    }

    override fun initData() {
    }

}
