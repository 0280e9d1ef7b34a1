/*
 * Lazily creates one Retrofit client at the inherited host plus api/ and exposes its service
 * proxy.
 */
package com.torbenix.module_device.net

import pers.dpal.common.net.RetrofitClient
import retrofit2.Retrofit

/**
 * @Description: 设备管理接口请求类
 */
class DeviceRetrofitClient : RetrofitClient() {

    val BASEURL: String = "api/"

    companion object {
        val INSTANCE: DeviceRetrofitClient by lazy {
            DeviceRetrofitClient()
        }

        fun getApiService(): DeviceApiService = INSTANCE.apiService

        /**
         * Renames the JVM getter so it does not clash with getApiService() above.
         */
        @get:JvmName("apiService")
        val apiService: DeviceApiService get() = INSTANCE.apiService
    }

    /**
     * BASEURL is initialized earlier in declaration order, so it is already set here.
     */
    val retrofit: Retrofit =
        getRetrofitBuilder().baseUrl(getBaseHost() + BASEURL).build()

    val apiService: DeviceApiService = retrofit.create(DeviceApiService::class.java)
}
