package com.torbenix.module_device.repo

import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.CombinedControl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper

/**
 * The joint controls of a magic switch: fetched from the cloud per button and kept in the device
 * database, where the info pages read them.
 */
class CombinedControlRepo private constructor() {

    companion object {
        val INSTANCE: CombinedControlRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CombinedControlRepo()
        }
    }

    private val combinedControlDao = DeviceDatabase.getInstance(AppHelper.context).combinedControlDao()
    private val deviceApi = DeviceRetrofitClient.getApiService()

    /**
     * 同步联控关系: the button number is the part of productType after "_" ("1" without one); the
     * local rows of that button are replaced by the cloud's.
     */
    suspend fun fetchCombinedControl(deviceMac: String?, productType: String?, gateWayId: String?) = withContext(Dispatchers.IO) {
        val startDeviceMac = deviceMac ?: ""
        val startDeviceNum = if (productType?.contains("_") == true) productType.split("_")[1] else "1"
        val response = deviceApi.fetchCombinedControl(startDeviceMac, startDeviceNum, gateWayId ?: "")
        if (response.success) {
            val controls = response.dataObject ?: listOf()
            controls.forEach {
                it.zigbeeMac = startDeviceMac
                it.startDeviceNum = startDeviceNum
            }
            combinedControlDao.deleteCombinedControls(startDeviceMac, startDeviceNum)
            combinedControlDao.insert(controls)
        }
        response
    }

    fun fetchLocalCombinedDeviceMacControlAndDeviceNum(startDeviceMac: String, startDeviceNum: String): Flow<List<CombinedControl>> =
        combinedControlDao.getCombinedControls(startDeviceMac, startDeviceNum)
}
