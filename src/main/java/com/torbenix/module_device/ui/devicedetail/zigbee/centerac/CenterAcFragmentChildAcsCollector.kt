/*
 * Replaces the fragment's adapter contents with each emitted child list rather than appending to
 * them, so an empty emission clears the rows.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.centerac

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.FlowCollector

/**
 * 子集中空调
 */
class CenterAcFragmentChildAcsCollector(private val fragment: CenterAcFragment) :
    FlowCollector<List<Device>> {
    override suspend fun emit(value: List<Device>) {
        value.run {
            fragment.rvChildAcAdapter.clear()
            fragment.rvChildAcAdapter.addAll(this)
            fragment.rvChildAcAdapter.notifyDataSetChanged()
        }
    }

}
