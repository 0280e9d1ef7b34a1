/*
 * Copies each incoming device list, unfiltered, into the shared devices list and forwards that
 * list to thisFlow.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.util.Log
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.FlowCollector

class FetchLocalDevicesCollector6(
    private val thisFlow: FlowCollector<ArrayList<Device>>,
    private val devices: ArrayList<Device>,
) : FlowCollector<List<Device>> {
    override suspend fun emit(value: List<Device>) {
        Log.d("fetchLocalDevices: ", value.toString())
        // Clearing first stops devices from earlier emissions from piling up.
        devices.clear()
        devices.addAll(value)
        thisFlow.emit(devices)
    }
}
