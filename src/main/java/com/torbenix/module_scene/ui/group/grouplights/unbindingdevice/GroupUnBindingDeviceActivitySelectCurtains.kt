/*
 * Builds the curtain tabs for devices already bound to the group. It first collects local
 * curtains, copying each one whose id matches a groupDeviceList entry into deviceList, then
 * collects the rooms and adds one tab entry and one GroupBindingFragment per room. Because collect
 * suspends until its flow ends, the device pass finishes before the room pass begins.
 */
package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice

import android.util.Log

import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.bindingfragment.GroupBindingFragment
import com.torbenix.service_device.db.entity.DeviceEntity
import com.torbenix.service_device.db.entity.DeviceRoomEntity
import com.torbenix.service_home.db.entity.Room

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun GroupUnBindingDeviceActivity.selectCurtains() {
    // The empty catch drops upstream errors, so deviceList keeps only what was added before a
    // failure.
    viewModel.fetchLocalDeviceCurtains()
        .catch { }
        .collect {
            for (i in it.indices) {
                Log.d("deviceList:1 ", "" + i + "deviceList" + deviceList.size.toString())
                // Only devices already bound to the group are listed
                var add_device_sign = false
                // Each device gets a linear scan; for example, group deviceIds [A, B] with emitted
                // devices [A, C] adds only A.
                for (item in groupDeviceList) {
                    if (it[i].id == item.deviceId) {
                        add_device_sign = true
                        break
                    }
                }
                if (add_device_sign) {
                    // A null name or imgUrl becomes an empty string, and the fourteenth argument
                    // is always false.
                    val deviceEntity = DeviceEntity(
                        it[i].id,
                        it[i].name ?: "",
                        it[i].gatewayId,
                        it[i].roomId,
                        it[i].homeId,
                        it[i].zigbeeMac,
                        it[i].odIndex,
                        it[i].deviceType,
                        it[i].productType,
                        it[i].imgUrl ?: "",
                        it[i].roomName,
                        it[i].nowTime,
                        it[i].switchTime,
                        false,
                        it[i].lwbz
                        )
                    deviceList.add(deviceEntity)
                }
            }
        }

    viewModel.fetchLocalHomeScenes()
        .catch {}
        .collect {
            allRoomList = it as ArrayList<Room>
            // Tab entries and fragments are added in the same order, so tab position n matches
            // fragments[n]. The two pseudo-rooms with roomIds "all" and "" come before the real
            // rooms.
            groupBindingDeviceAdapter.add(Room("", "", "全部", "", 0L, 0L, 0, 0))
            // deviceRoomEntity1 and deviceRoomEntity2 are activity fields changed in place rather
            // than new objects.
            deviceRoomEntity1.apply {
                roomId = "all"
                deviceEntity = deviceList
            }
            fragments.add(GroupBindingFragment.newInstance(deviceRoomEntity1))
            groupBindingDeviceAdapter.add(Room("", "", "无区域", "", 0L, 0L, 0, 0))
            deviceRoomEntity2.apply {
                roomId = ""
                deviceEntity = deviceList
            }
            fragments.add(GroupBindingFragment.newInstance(deviceRoomEntity2))
            it.forEach { room ->
                Log.d("initData:at ", room.id.toString())
                // Each real room gets a new DeviceRoomEntity, but every fragment receives the same
                // deviceList instance.
                val deviceRoomEntity3 = DeviceRoomEntity().apply {
                    roomId = room.id
                    deviceEntity = deviceList
                }
                groupBindingDeviceAdapter.add(room)
                fragments.add(GroupBindingFragment.newInstance(deviceRoomEntity3))
            }
            // Both adapters are refreshed once, after all tabs and fragments exist.
            simpleVPAdapter.notifyDataSetChanged()
            groupBindingDeviceAdapter.notifyDataSetChanged()
        }

}
