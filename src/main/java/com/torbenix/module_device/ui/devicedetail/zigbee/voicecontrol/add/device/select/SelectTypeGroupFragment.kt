/*
 * Lists the gateway groups for one device type in a four-column grid and lets the user pick one.
 * initData fetches rows through the view model inside safeLaunch and replaces the adapter's
 * contents. bindListener keeps a single checked row and stores that row's group in selectGroups.
 * Because the view model is scoped to the activity, selectGroups and selectedPosition outlive this
 * fragment and can be read by the host.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select

import android.util.Log

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.torbenix.module_device.R
import com.torbenix.service_device.config.DeviceType

import kotlinx.android.synthetic.main.select_type_group_fragment.*

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.extension.safeLaunch

class SelectTypeGroupFragment(val type: DeviceType) :
    BaseViewModelFragment<SelectVoiceTypeViewModel>() {

    override fun getLayoutId() = R.layout.select_type_group_fragment

    // The host activity reads the chosen group from this VM, so it is the activity's
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(SelectVoiceTypeViewModel::class.java)
    }

    val rvAdapter = SelectTypeGroupRVAdapter(type)


    override fun initView() {
        rv_recycleGroup.layoutManager = GridLayoutManager(context, 4)
        rv_recycleGroup.addItemDecoration(
            GridItemDecoration(
                context!!,
                12f,
                0f,
                ContextCompat.getColor(context!!, android.R.color.transparent)
            )
        )
        rv_recycleGroup.adapter = rvAdapter
        rv_recycleGroup.itemAnimator = null
    }

    override fun initData() {
        safeLaunch {
            val rows = viewModel.fetchDeviceGateway(type)
            Log.d("initData: ", rows.toString())
            // The adapter is cleared only after the fetch returns, so the earlier rows stay on
            // screen until then.
            rvAdapter.clear()
            rvAdapter.addAll(rows)
            rvAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, i ->
            if (viewModel.selectedPosition >= 0) {
                rvAdapter.items.forEach{ it.isCheck = false }
                rvAdapter.notifyDataSetChanged()
                viewModel.selectGroups.clear()
            }
            // A row with a null group is still checked and recorded as selectedPosition, but it
            // adds nothing to selectGroups.
            rvAdapter.getItem(i).group?.let {
                viewModel.selectGroups.add(it)
            }
            rvAdapter.getItem(i).isCheck = true
            rvAdapter.notifyItemChanged(i)
            viewModel.selectedPosition = i
        }
    }

    companion object {
        fun newInstance(type: DeviceType): SelectTypeGroupFragment {
            return SelectTypeGroupFragment(
                type
            )
        }
    }

}
