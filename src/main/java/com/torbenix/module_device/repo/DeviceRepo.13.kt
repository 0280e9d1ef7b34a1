package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Suspending queries that fetch device lists from the device DAO on the IO dispatcher,
// filtered by home, name and type, and ordered by home or by time.
class DeviceRepo {
    private val deviceDao = db.deviceDao()

    /**
     * withContext covers only the call that builds the Flow; its emissions are produced later, in
     * whatever context the caller collects it, not inside this IO block.
     */
    suspend fun fetchHomeIRDeviceorType(homeId: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesorType(homeId)
    }

    suspend fun fetchHomeSceneIRDevices(homeId:String):Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRSceneDevices(homeId)
    }

    suspend fun fetchHomeIRDevicesOrderHome(homeId: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesOrderHome(homeId)
    }

    suspend fun fetchHomeIRDevicesOrderTime(homeId: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesOrderTime(homeId)
    }

    /**
     * name is passed to the DAO unchanged; any wildcard matching depends on that query.
     */
    suspend fun fetchHomeIRDevicesOrderHomeAndLikeName(homeId: String,name: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesOrderHomeAndLikeName(homeId,name)
    }

    suspend fun fetchHomeIRDevicesOrderTimeAndLikeName(homeId: String,name: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesOrderTimeAndLikeName(homeId,name)
    }



    /**
     * The two-type and one-type overloads share a name, so the number of type arguments picks the
     * DAO query; dropping type2 changes which query runs.
     */
    suspend fun fetchHomeIRDevicesTypeOrderHome(homeId: String,type1: Int,type2: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderHome(homeId,type1,type2)
    }

    suspend fun fetchHomeIRDevicesTypeOrderHome(homeId: String,type1: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderHome(homeId,type1)
    }

    suspend fun fetchHomeIRDevicesTypeOrderTime(homeId: String,type1: Int,type2: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderTime(homeId,type1,type2)
    }

    suspend fun fetchHomeIRDevicesTypeOrderTime(homeId: String,type1: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderTime(homeId,type1)
    }

    /**
     * Unlike the other filters, this has no one-type or time-ordered variant, so name-plus-type
     * searches are only ordered by home.
     */
    suspend fun fetchHomeIRDevicesTypeOrderHomeAndLikeName(homeId: String,name: String,type1:Int,type2: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderHomeAndLikeName(homeId,name,type1,type2)
    }

}
