/*
 * Shows a central air conditioner and lists the child units attached to it. initChildView wires
 * the RecyclerView to rvChildAcAdapter. initChildData fills that adapter from the view model's
 * child flow through CenterAcFragmentChildAcsCollector, and also starts a separate refresh job.
 * The listeners open either the child selection screen, carrying the current child codes, or the
 * detail screen for a tapped child. When the fragment is destroyed, it calls
 * deletefetchCenterChildAcs for this device.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.centerac

import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.DeviceDetailActivity
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.centerac.selectcenterchildac.SelectCenterChildAcActivity
import com.torbenix.service_device.db.entity.Device
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * 中央空调
 */
class CenterAcFragment(device: Device) : ZigbeeDeviceDetailFragment<CenterAcViewModel>(device) {

    companion object {
        fun newInstance(device: Device): CenterAcFragment {
            return CenterAcFragment(device)
        }
    }

    override fun getChildLayoutId(): Int {
        return R.layout.fragment_center_ac
    }


    override fun initChildView() {
        requireView().findViewById<RecyclerView>(R.id.rv_child_ac).let {
            it.layoutManager = NewLinearLayoutManager(context)
            it.addItemDecoration(
                LinearItemDecoration(context!!, 1f, ResourcesCompat.getColor(resources, R.color.grey4, null))
            )
            it.adapter = rvChildAcAdapter
        }
    }

    override fun initChildData() {
        safeLaunch {
            viewModel
                .fetchCenterChildAcs(mDevice.id)
                .collect(CenterAcFragmentChildAcsCollector(this@CenterAcFragment))
        }
        // A second coroutine that runs apart from the collection above and is built from this
        // fragment.
        safeLaunch(CenterAcFragmentChildAcsRefresh(this))

    }

    override fun bindChildListener() {
        requireView().findViewById<SimpleItemView>(R.id.item_select_ac).let {
            it.setOnClickListener {
                startActivity(
                    Intent(context, SelectCenterChildAcActivity::class.java).apply {
                 // A child with no centralAcCode is sent as an empty string, so the list keeps one
                 // entry per row in adapter order.
                 putExtra("child_acs", ArrayList(rvChildAcAdapter.items.map { child -> child.centralAcCode ?: "" }))
                         putExtra("center_ac_id", mDevice.id)
                    }
                )
            }
        }
        rvChildAcAdapter.setOnItemClickListener { _, position ->
            EventBus.getDefault().postSticky(mDevice)
            startActivity(
                Intent(context, DeviceDetailActivity::class.java).apply {
                    putExtra("device", rvChildAcAdapter.getItem(position))
                }
            )
        }
    }

    /**
     * Only defers to the parent; the child list is updated by the collected flow, not here.
     */
    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
    }

    override fun onDestroy() {
        super.onDestroy()
       safeLaunch {
           viewModel.deletefetchCenterChildAcs(mDevice.id)
       }
    }

    /**
     * Internal so the collector can refill it. It is created with the fragment, so initChildView
     * and the listeners all use this same instance.
     */
    internal val rvChildAcAdapter = CenterAcChildRVAdapter()

}
