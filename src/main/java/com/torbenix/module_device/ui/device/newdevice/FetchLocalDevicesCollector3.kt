/*
 * Passes each upstream device list through unchanged by copying it into the shared devices list,
 * which is then emitted to thisFlow.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.util.Log

import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.FlowCollector

class FetchLocalDevicesCollector3(
    private val thisFlow : FlowCollector<List<Device>>,
    private val devices: ArrayList<Device>,
) : FlowCollector<List<Device>> {

    override suspend fun emit(value: List<Device>) {
        val it = value
        Log.d("fetchLocalDevices: ", it.toString())
        devices.clear()
        for (data in it) {
            devices.add(data)
        }

        // Emits the reused list instance, not a fresh copy.
        thisFlow.emit(devices)
    }
}
