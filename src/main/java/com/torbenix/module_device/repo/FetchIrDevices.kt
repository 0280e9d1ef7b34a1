/*
 * Syncs a home's IR devices from the server into the local database and returns the server
 * response. After a successful request, local IR devices are matched with server devices by id to
 * fill update, delete and insert lists. Then all IR code button rows are cleared. A coroutine
 * launched in the IO scope writes the changes and fetches IR code buttons again for each inserted
 * or updated device.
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

/**
 * 获取Ir设备列表
 */
suspend fun DeviceRepo.fetchIRDevicesTask(
    homeId: String
) = withContext(Dispatchers.IO) {
    easyRequest(this) {
        val response = deviceApi.fetchIRDevices(homeId)
        // On failure the response is returned as is, and local data is not touched.
        if (!response.success) return@easyRequest response

        val updateDevices = ArrayList<Device>()
        val deleteDevices = ArrayList<Device>()
        val insertDevices = ArrayList<Device>()

        // The comparison runs in a new Unconfined scope, so it starts in the calling thread
        // without being dispatched.
        safeLaunch(CoroutineScope(Dispatchers.Unconfined)) {
            updateDevices.clear()
            deleteDevices.clear()
            insertDevices.clear()

            // 对比本地数据库的Ir设备
            val IrDevices = deviceDao.getDeviceNotFlowHomeIdIr(homeId)

            // Example: local ids A, B and server ids A, C put A in updates, B in deletes and C in
            // inserts.
            IrDevices?.forEach { irDevice ->
                var isExist = false
                // 在服务器刷新的结果中找到了这个设备就更新device的部分字段
                response.dataObject!!.let {
                    it.forEach { serverDevice ->
                        if (irDevice.id == serverDevice.id) {
                            // The server copy replaces the local row, so the local sortInt and
                            // zigbeeMac are carried over onto it.
                            serverDevice.sortInt = irDevice.sortInt
                            serverDevice.zigbeeMac = irDevice.zigbeeMac

                            updateDevices += serverDevice

                            isExist = true

                            // Ends the server scan for this local device at the first matching id.
                            return@let
                        }
                    }
                }
                // 这个Ir设备在服务器看是被删除了，不在api结果集合中找到
                if (!isExist)
                    deleteDevices += irDevice
            }


            // When the local query gives null, no device is marked for any change.
            if (IrDevices != null) {
                response.dataObject!!.forEach { serverDevice ->
                    var isExist = false
                    // 在serverDevice中找本地没有的device则插入
                    IrDevices.forEach { irDevice ->
                        if (serverDevice.id == irDevice.id) {
                            isExist = true
                            return@forEach
                        }
                    }
                    if (!isExist) {
                        // New devices get sortInt 999 because they have no local order to copy.
                        serverDevice.sortInt = 999
                        insertDevices += serverDevice;
                    }
                }
            }
        }

        Log.d("fetchIRDevices: ",insertDevices.size.toString())
        Log.d("fetchIRDevices: ",updateDevices.size.toString())
        Log.d("fetchIRDevices: ",deleteDevices.size.toString())

        // Every IR code button row is cleared, but buttons are fetched again only for inserted and
        // updated devices.
        db.irCodeBtnDao().clearAll()
        safeLaunch(this@withContext) {

            deleteDevices.forEach {
                deviceDao.delete(it)
            }

            insertDevices.forEach {
                fetchIRCodeBtns(it.id)
                // A missing prodInformation becomes an empty ProdInformation with an empty
                // prodFunction list before the write.
                if (it.prodInformation == null) {
                    val prodInformation = ProdInformation()
                    prodInformation.prodFunction = ArrayList()
                    it.prodInformation = prodInformation
                }

                deviceDao.insert(it)
            }

            updateDevices.forEach {
                fetchIRCodeBtns(it.id)
                if (it.prodInformation == null) {
                    val prodInformation = ProdInformation()
                    prodInformation.prodFunction = ArrayList()
                    it.prodInformation = prodInformation
                }
                deviceDao.updateSceneWithoutDeal(it)
            }
        }

        response
    }
}
