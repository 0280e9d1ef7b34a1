/*
 * Extension on GroupUnBindingDeviceActivity that first passes every lamp list to collectLamps,
 * then turns each room emission into tabs on groupBindingDeviceAdapter and matching fragments in
 * fragments, so tab i and fragment i stay paired.
 */
package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice

import android.util.Log
import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.bindingfragment.GroupBindingFragment
import com.torbenix.service_device.db.entity.DeviceRoomEntity
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Loads the local lamps, then the rooms, and builds one tab and fragment per room
 * plus the "all" and "no area" tabs.
 */
suspend fun GroupUnBindingDeviceActivity.selectLamp() {
    // collect suspends until this flow completes, so rooms are fetched only after the lamp flow
    // ends.
    viewModel.fetchLocalLamp()
        .catch { e -> lampFlowError(e) }
        .collect { list ->
            collectLamps(list)
        }
    viewModel.fetchLocalHomeScenes().catch { e ->
        homeSceneFlowError(e)
    }.collect {
        // The cast throws if the emitted list is not an ArrayList.
        allRoomList = it as ArrayList<Room>
        groupBindingDeviceAdapter.add(Room("", "", "全部", "", 0, 0, 0, 0))
        deviceRoomEntity1.roomId = "all"
        deviceRoomEntity1.deviceEntity = deviceList
        fragments.add(
            GroupBindingFragment.newInstance(deviceRoomEntity1)
        )
        groupBindingDeviceAdapter.add(Room("", "", "无区域", "", 0, 0, 0, 0))
        deviceRoomEntity2.roomId = ""
        deviceRoomEntity2.deviceEntity = deviceList
        fragments.add(GroupBindingFragment.newInstance(deviceRoomEntity2))
        // Rooms follow the two fixed tabs, so room k lands at position k+2; every fragment shares
        // deviceList, only roomId differs.
        for (item in it) {
            Log.d("initData:at ", item.id.toString())
            val devicero = DeviceRoomEntity()
            devicero.roomId = item.id
            devicero.deviceEntity = deviceList
            groupBindingDeviceAdapter.add(item)
            fragments.add(GroupBindingFragment.newInstance(devicero))
        }
        // Both adapters are notified once per emission, after all tabs and fragments are appended.
        simpleVPAdapter.notifyDataSetChanged()
        groupBindingDeviceAdapter.notifyDataSetChanged()
    }
}
