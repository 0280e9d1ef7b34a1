/*
 * Shows a fixed list of spoken mute commands in a RecyclerView from the fragment's layout.
 * initView sets up the list's layout manager, decoration and adapter, then loads five phrases:
 * mute, turn on mute, turn on mute mode, turn off mute and turn off mute mode. Each lookup uses
 * view!!, so the view must exist when initView runs.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.mainequipment

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.VoiceTipsRVAdapter

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.NewLinearLayoutManager

class VoiceMainEquipmentInfoFragment : BaseFragment<VoiceMainEquipmentInfoViewModel>() {
    var adapter = VoiceTipsRVAdapter()

    companion object {
        fun newInstance() = VoiceMainEquipmentInfoFragment()
    }
    override fun getLayoutId(): Int= R.layout.voice_main_equipment_info_fragment

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_equipment).layoutManager =
            NewLinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_equipment)
            .addItemDecoration(
                LinearItemDecoration(
                    AppHelper.context,
                    21f,
                    ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
                )
            )
        view!!.findViewById<RecyclerView>(R.id.rv_recycle_equipment).adapter = adapter
        // Clearing first keeps exactly five rows if initView runs again on this adapter.
        adapter.clear()
        adapter.add("静音")
        adapter.add("打开静音")
        adapter.add("打开静音模式")
        adapter.add("关闭静音")
        adapter.add("关闭静音模式")
        // One refresh after the adds makes the RecyclerView rebind every row.
        adapter.notifyDataSetChanged()
    }

    override fun bindListener() {
    }

    override fun initData() {
    }

}
