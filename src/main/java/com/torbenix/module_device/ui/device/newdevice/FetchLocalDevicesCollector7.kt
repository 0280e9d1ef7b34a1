/*
 * Filters each incoming device list down to devices whose od field matches a zigbeeStrings
 * keyword, refills the shared devices list with them in input order, and forwards that list to
 * thisFlow.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.util.Log
import com.torbenix.service_device.db.entity.Device
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class FetchLocalDevicesCollector7(
    private val thisFlow: FlowCollector<ArrayList<Device>>,
    private val devices: ArrayList<Device>,
    private val zigbeeStrings: ArrayList<String>,
) : FlowCollector<List<Device>> {
    override suspend fun emit(value: List<Device>) {
        Log.d("fetchLocalDevices: ", value.toString())
        devices.clear()
        // Keep each device whose od contains any of the keywords, ignoring case
        value.forEach { device ->
            for (s in zigbeeStrings) {
                // A null od throws here. An empty keyword list keeps nothing, so an empty list is
                // emitted, and break adds each device at most once.
                if (device.od!!.uppercase(Locale.ROOT)
                        .contains(s.uppercase(Locale.ROOT))
                ) {
                    devices.add(device)
                    break
                }
            }
        }
        thisFlow.emit(devices)
    }
}
