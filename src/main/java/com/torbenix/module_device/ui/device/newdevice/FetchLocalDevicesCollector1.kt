/*
 * Filters every list emitted upstream into the shared devices list and forwards that same list
 * instance to thisFlow.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.util.Log

import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.FlowCollector

// Keeps the devices whose od contains one of the Zigbee identifiers, ignoring case.
class FetchLocalDevicesCollector1(
    private val thisFlow : FlowCollector<List<Device>>,
    private val devices: ArrayList<Device>,
    private val zigbeeStrings:ArrayList<String>,
) : FlowCollector<List<Device>> {

    override suspend fun emit(value: List<Device>) {
        val it = value
        Log.d("fetchLocalDevices: ", it.toString())
        // Clearing first makes each emission replace the previous result rather than add to it.
        devices.clear()
        for (data in it) {
            for (cname in zigbeeStrings) {
                if (data.od!!.uppercase().contains(cname.uppercase())) {
                    devices.add(data)
                    // Stops at the first matching identifier, so a device that matches several is
                    // added once.
                    break
                }
            }

        }
        thisFlow.emit(devices)
    }
}
