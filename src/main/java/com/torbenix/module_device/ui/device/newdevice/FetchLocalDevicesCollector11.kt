/*
 * Filters each upstream device list by deviceType into the shared devices list, then emits that
 * list to thisFlow.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.util.Log

import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.FlowCollector

// Keeps the devices whose type contains one of the Wi-Fi identifiers, ignoring case.
class FetchLocalDevicesCollector11(
    private val thisFlow : FlowCollector<List<Device>>,
    private val devices: ArrayList<Device>,
    private val wifiStrings:ArrayList<String>,
) : FlowCollector<List<Device>> {

    override suspend fun emit(value: List<Device>) {
        val it = value
        Log.d("fetchLocalDevices: ", it.toString())
        // Emptied on every emission; thisFlow gets the same ArrayList each time, so its contents
        // change when the next list arrives.
        devices.clear()
        for (data in it) {
            for (cname in wifiStrings) {

                // A null deviceType throws NullPointerException.
                if (data.deviceType!!.uppercase().contains(cname.uppercase())) {
                    devices.add(data)
                    break
                }
            }

        }

        thisFlow.emit(devices)
    }
}
