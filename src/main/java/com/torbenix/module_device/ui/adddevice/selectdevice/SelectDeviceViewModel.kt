/*
 * Supplies the device-selection screen with three data sources: a bundled device catalogue parsed
 * with Gson from the "devices.json" asset, the current home's gateway looked up by the "home_id"
 * value kept in SPUtil, and the product list from DeviceRepo wrapped in a cold Flow.
 * fetchDeviceList reads the asset synchronously through getDevicesJson, so it does its file work
 * on the caller's thread.
 */
package com.torbenix.module_device.ui.adddevice.selectdevice

import android.content.Context
import androidx.lifecycle.ViewModel
import com.torbenix.module_device.entity.DeviceSmartTypeEntity
import com.torbenix.module_device.entity.NewDeviceTypeEntity
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class SelectDeviceViewModel: ViewModel() {

    val deviceRepo = DeviceRepo.INSTANCE
    fun fetchDeviceList(context: Context): List<DeviceSmartTypeEntity> {
        return Gson().fromJson(
            getDevicesJson(context),
            object : TypeToken<List<DeviceSmartTypeEntity>>() {}.type
        )
    }
    suspend fun fetchCurrentGateway() = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(SPUtil.getString("home_id"))

    fun getDeviceProduct(): Flow<BaseResponse<List<NewDeviceTypeEntity>>> {
        // The flow is cold, so deviceRepo.getDeviceProduct() runs once for each collection, not
        // when this method is called.
        return flow {
            emit(deviceRepo.getDeviceProduct())
        }
    }

    private fun getDevicesJson(context: Context): String {
        val stringBuilder = StringBuilder()
        val assetManager = context.assets
        var bf: BufferedReader? = null
        try {
            bf = BufferedReader(
                InputStreamReader(
                    assetManager.open("devices.json")
                )
            )
            var line: String?
            while (bf.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
        } catch (e: IOException) {
            // On a read failure the text gathered so far is returned, which is an empty string if
            // the asset could not be opened.
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }
}
