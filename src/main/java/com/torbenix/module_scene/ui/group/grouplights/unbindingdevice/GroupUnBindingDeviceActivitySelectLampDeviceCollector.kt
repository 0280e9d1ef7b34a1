/*
 * Collects emitted lamp device lists into the activity's own state. For each device whose id
 * matches a deviceId in the activity's groupDeviceList, it appends a DeviceEntity copy to the
 * activity's deviceList and skips the rest.
 */
package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice

import android.util.Log

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceEntity

import kotlinx.coroutines.flow.FlowCollector

class GroupUnBindingDeviceActivitySelectLampDeviceCollector(

    private val activity: GroupUnBindingDeviceActivity

) : FlowCollector<List<Device>> {

    override suspend fun emit(value: List<Device>) {

        for (i in value.indices) {
            Log.d("deviceList:1 ", "" + i + "deviceList" + activity.deviceList.size.toString())
            // Only devices already bound to the group are listed
            var add_device_sign = false
            // The inner loop stops at the first match, so duplicate deviceIds in the group still
            // add a device only once per emission.
            for (item in activity.groupDeviceList) {
                if (value[i].id == item.deviceId) {
                    add_device_sign = true
                    break
                }
            }
            if (add_device_sign) {
                // The copy turns a null name or imgUrl into an empty string and always passes
                // false as the fourteenth argument.
                val deviceEntity = DeviceEntity(
                    value[i].id,
                    value[i].name ?: "",
                    value[i].gatewayId,
                    value[i].roomId,
                    value[i].homeId,
                    value[i].zigbeeMac,
                    value[i].odIndex,
                    value[i].deviceType,
                    value[i].productType,
                    value[i].imgUrl ?: "",
                    value[i].roomName,
                    value[i].nowTime,
                    value[i].switchTime,
                    false,
                    value[i].lwbz)
                // Nothing is cleared between emissions, so each emitted list appends to what
                // earlier ones added.
                activity.deviceList.add(deviceEntity)
            }
        }
    }
}
