/*
 * Fetches one gateway's Zigbee devices and reconciles them with the rows stored for that gateway.
 * A first block splits devices by id into delete, insert and update lists. A second block writes
 * those lists to the database. The server response is returned whether or not the reconciliation
 * changed anything.
 */
package com.torbenix.module_device.repo

import android.util.Log
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse

suspend fun DeviceRepo.fetchZigbeeDevicesTask(gatewayId: String): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
    easyRequest {
        val res = deviceApi.fetchZigbeeDevices(gatewayId)
        if (res.success) {
            val updateList = arrayListOf<Device>()
            val deleteList = arrayListOf<Device>()
            val insertList = arrayListOf<Device>()
            // 查询数据库逻辑
            CoroutineScope(Dispatchers.Unconfined).safeLaunch {
                updateList.clear()
                deleteList.clear()
                insertList.clear()
                val localDevices = deviceDao.getDeviceNotFlowGatewayIdZigbee(gatewayId)
                // Example: local ids {A, B} and server ids {B, C} give update B, delete A and
                // insert C. If localDevices is null, all three lists stay empty.
                if (localDevices != null) {
                    localDevices.forEach {
                        var find = false
                        // This is a linear search by id. On a match, the server copy takes the
                        // local sortInt, so the stored ordering carries into the update.
                        for (b in res.dataObject!!) {
                            if (it.id == b.id) {
                                b.sortInt = it.sortInt
                                updateList.add(b)
                                find = true
                                break
                            }
                        }
                        if (!find){
                            deleteList.add(it)
                        }
                    }
                    res.dataObject!!.forEach { b ->
                        var find = false
                        // Server devices with no local row of the same id count as new.
                        for (it in localDevices) {
                            if (it.id == b.id) {
                                find = true
                                break
                            }
                        }
                        if (!find){
                            // New devices always start with the fixed sortInt 999, not the
                            // server's value.
                            b.sortInt = 999
                            insertList.add(b)
                        }
                    }
                }
            }
            Log.d("fetchZigbeeDevices: ", insertList.size.toString())
            Log.d("fetchZigbeeDevices: ", updateList.size.toString())
            Log.d("fetchZigbeeDevices: ", deleteList.size.toString())
            // 更新逻辑
            this@withContext.safeLaunch {
                deleteList.forEach {
                    deviceDao.delete(it)
                }
                insertList.forEach {
                    if (it.prodInformation == null) {
                        it.prodInformation = ProdInformation().apply {
                            prodFunction = arrayListOf()
                        }
                    }
                    deviceDao.insert(it)
                }
                updateList.forEach {
                    if (it.prodInformation == null) {
                        it.prodInformation = ProdInformation().apply {
                            prodFunction = arrayListOf()
                        }
                    }
                    deviceDao.updateSceneWithoutDeal(it)
                }
            }
        }
        res
    }
}
