/*
 * Shows a fixed list of spoken curtain commands in a RecyclerView from the fragment's layout.
 * initView sets up the list's layout manager, decoration and adapter, then loads three phrases:
 * open, close and pause the curtains. Each lookup uses view!!, so the view must exist when
 * initView runs.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.curtain

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.VoiceTipsRVAdapter

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.NewLinearLayoutManager

class VoiceCurtainsInfoFragment : BaseFragment<VoiceCurtainsInfoViewModel>() {
    var adapter = VoiceTipsRVAdapter()

    companion object {
        fun newInstance() = VoiceCurtainsInfoFragment()
    }
    override fun getLayoutId(): Int= R.layout.voice_curtains_info_fragment

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_curtains).layoutManager =
            NewLinearLayoutManager(context)
        // The decoration is built from AppHelper's application context and the platform's
        // transparent colour, not from the fragment's own context.
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_curtains)
            .addItemDecoration(
                LinearItemDecoration(
                    AppHelper.context,
                    21f,
                    ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
                )
            )
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_curtains).adapter = adapter
        // Clearing first keeps exactly three rows if initView runs again on this same adapter
        // field.
        adapter.clear()
        adapter.add("打开窗帘")
        adapter.add("关闭窗帘")
        adapter.add("暂停窗帘")
        // One refresh after all the adds makes the RecyclerView rebind every row.
        adapter.notifyDataSetChanged()
    }

    override fun bindListener() {
    }

    override fun initData() {
    }

}
