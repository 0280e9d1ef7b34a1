/*
 * Rebuilds the fragment's adapter on each emitted device list: it clears the adapter, adds the
 * devices in comparator order, appends a blank device, then redraws everything.
 */
package com.torbenix.module_device.ui.roomdevicelist

import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.FlowCollector

class RoomDeviceListCollector(
    private val owner: RoomDeviceListFragmentInitData
) : FlowCollector<List<Device>> {
    override suspend fun emit(value: List<Device>) {
        owner.fragment.rvAdapter.let { adapter ->
            adapter.clear()
            adapter.addAll(value.sortedWith(RoomDeviceListComparator()))
            // 末尾占位项，不可拖动
            adapter.add(Device("", ""))
            // A full refresh is needed because the whole contents were replaced.
            adapter.notifyDataSetChanged()
        }
    }
}
