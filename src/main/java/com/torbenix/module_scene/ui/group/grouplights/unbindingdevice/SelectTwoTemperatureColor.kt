/*
 * Builds the same room tabs as selectLamp, but first derives deviceList by matching the fetched
 * color devices against groupDeviceList: each device whose id equals some member's deviceId is
 * copied into a DeviceEntity. Because collect suspends until its flow completes, rooms are fetched
 * only afterwards. Each room emission adds the "all" and "no area" tabs, then one tab per room,
 * with a fragment appended beside every tab so positions match. The empty catch blocks drop errors
 * and let the function carry on.
 */
package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice

import android.annotation.SuppressLint
import android.util.Log
import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.bindingfragment.GroupBindingFragment
import com.torbenix.service_device.db.entity.DeviceEntity
import com.torbenix.service_device.db.entity.DeviceRoomEntity
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Collects the color devices that belong to the group, then the rooms, and builds one
 * tab and fragment per room plus the "all" and "no area" tabs.
 */
@SuppressLint("NotifyDataSetChanged")
suspend fun GroupUnBindingDeviceActivity.selectTwoTemperatureColor() {
    // Matches are appended to deviceList, which is never cleared here.
    viewModel.fetchLocalDeviceColor().catch { }.collect { list->
        for (i in list.indices){
            Log.d("deviceList:1 ", i.toString()+"deviceList"+deviceList.size.toString())
            // With three fetched devices and two group entries, up to six id comparisons run.
            for (item in groupDeviceList){
                if (list[i].id==item.deviceId){
                    // A null name or imgUrl becomes an empty string; the flag argument is always
                    // false.
                    deviceList.add(
                        DeviceEntity(
                            list[i].id,
                            list[i].name ?: "",
                            list[i].gatewayId,
                            list[i].roomId,
                            list[i].homeId,
                            list[i].zigbeeMac,
                            list[i].odIndex,
                            list[i].deviceType,
                            list[i].productType,
                            list[i].imgUrl ?: "",
                            list[i].roomName,
                            list[i].nowTime,
                            list[i].switchTime,
                            false,
                            list[i].lwbz
                        )
                    )

                    // Stopping at the first match adds a device once per emission, even if
                    // groupDeviceList repeats its id.
                    break
                }
            }
        }
           }
    viewModel.fetchLocalHomeScenes().catch {  }
        .collect {
            // The cast throws if the emitted list is not an ArrayList.
            allRoomList = it as ArrayList<Room>
            groupBindingDeviceAdapter.add(Room("", "", "全部", "", 0, 0, 0, 0))

            deviceRoomEntity1.roomId = "all"
            deviceRoomEntity1.deviceEntity = deviceList
            fragments.add(
                GroupBindingFragment.newInstance(deviceRoomEntity1)
            )
            groupBindingDeviceAdapter.add(Room("", "", "无区域", "", 0, 0, 0, 0))
            // An empty roomId marks the "no area" tab, apart from the "all" value above.
            deviceRoomEntity2.roomId = ""
            deviceRoomEntity2.deviceEntity = deviceList
            fragments.add(GroupBindingFragment.newInstance(deviceRoomEntity2))
            // Room k lands at tab and fragment position k+2, after the two fixed entries.
            for (item in it) {
                Log.d("initData:at ", item.id.toString())
                val devicero = DeviceRoomEntity()
                devicero.roomId = item.id
                devicero.deviceEntity = deviceList
                groupBindingDeviceAdapter.add(item)
                fragments.add(GroupBindingFragment.newInstance(devicero))
            }
            simpleVPAdapter.notifyDataSetChanged()
            groupBindingDeviceAdapter.notifyDataSetChanged()
        }

}
