/*
 * Loads one home's Wi‑Fi devices from the server and merges them with local state. Each device
 * keeps the sortInt stored locally, gets an MQTT topic subscribed from its wifiMac, and gets a
 * placeholder prodInformation if it has none. Then the home's Wi‑Fi rows are replaced by the
 * fetched list.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

suspend fun DeviceRepo.fetchWifiDevicesTask(homeId: String): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
    easyRequest {
        val res = wifiApi.fetchWifiDevices(homeId)
        if (!res.success) {
            // A failed response, or one with no data, is returned unchanged and the database is
            // not touched.
            return@easyRequest res
        }
        val list = res.dataObject ?: return@easyRequest res
        list.forEach {
            // Only the first emission of the local lookup is read, so a device not stored yet
            // keeps the sortInt from the server.
            val device = deviceDao.getDevice(it.id).first()
            if (device != null) {
                it.sortInt = device.sortInt
            }
            MqttManager.getInstance().subscribeTopic("client/cmotor/_${it.wifiMac}")
            if (it.prodInformation == null) {
                it.prodInformation = ProdInformation().apply {
                    prodFunction = arrayListOf()
                }
            }
        }
        // This runs after the loop because the sortInt lookups above need the old rows to still be
        // there.
        deviceDao.clearWifiDevices(homeId)
        deviceDao.insert(*list.toTypedArray())
        res
    }
}
