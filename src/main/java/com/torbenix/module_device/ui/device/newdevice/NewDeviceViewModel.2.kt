package com.torbenix.module_device.ui.device.newdevice

import android.content.Context

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.entity.DeviceSmartTypeEntity
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Gateway
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

import pers.dpal.common.util.SPUtil

class NewDeviceViewModel : ViewModel() {

    val gatewayRepo: GatewayRepo = GatewayRepo.INSTANCE

    /**
     * 通过Json获取device的列表
     */
    fun fetchDeviceList(context: Context): List<DeviceSmartTypeEntity> {
        val json = getDevicesJson(context) ?: ""
        // Gson returns null for an empty string, so an empty or missing asset reaches callers as
        // null despite the non-null return type.
        return Gson().fromJson<List<DeviceSmartTypeEntity>>(json,
            object : TypeToken<List<DeviceSmartTypeEntity>>() {}.type)
    }

    private fun getDevicesJson(mContext : Context): String? {
        var json = ""
        val sb = StringBuilder()
        val assetManager = mContext.assets
        try {
            val br = BufferedReader(InputStreamReader(assetManager.open("devicesSmart.json")))

            // readLine strips line breaks, so lines are joined with no separator; fine for JSON
            // since whitespace between tokens is optional.
            while (br.readLine()?.also { json = it } != null) {
                sb.append(json)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * 获取本地网关信息
     * */
    fun fetchLocalGateway(name: String) :Flow<List<Gateway>> = flow {
        // An empty name queries every gateway of the home; otherwise the query is filtered by
        // name.
        if (name.isEmpty()){
            val homeId = SPUtil.getString(SPUtil.HOME_ID)
            //查询新的网关信息
            gatewayRepo.fetchLocalHomeGatewayList(homeId)
                .catch { it.printStackTrace() }
                .collect {
                    emit(it)
                }
        }else{
            val homeId = SPUtil.getString(SPUtil.HOME_ID)
            gatewayRepo.fetchLocalHomeGatewayList(homeId, name)
                .catch { it.printStackTrace() }
                .collect {
                    emit(it)
                }
        }
    }
}
