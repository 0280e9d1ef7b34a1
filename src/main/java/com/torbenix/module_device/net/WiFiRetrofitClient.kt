/*
 * Follows the device client pattern, but the base URL ends in wifi/ while still creating
 * DeviceApiService.
 */
package com.torbenix.module_device.net

import pers.dpal.common.net.RetrofitClient
import retrofit2.Retrofit

/**
 * @Description: 设备管理接口请求类
 */
class WiFiRetrofitClient : RetrofitClient() {

    val BASEURL: String = "wifi/"

    companion object {
        /**
         * The default lazy mode builds the client once, on first access, synchronized across
         * threads.
         */
        val INSTANCE: WiFiRetrofitClient by lazy {
            WiFiRetrofitClient()
        }

        fun getApiService(): DeviceApiService = INSTANCE.apiService
    }

    val retrofit: Retrofit =
        getRetrofitBuilder().baseUrl(getBaseHost() + BASEURL).build()

    val apiService: DeviceApiService = retrofit.create(DeviceApiService::class.java)
}
