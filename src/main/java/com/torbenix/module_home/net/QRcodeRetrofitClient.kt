package com.torbenix.module_home.net

import pers.dpal.common.net.RetrofitClient
import retrofit2.Retrofit

/**
 * The mini-program QR code server: same service, paths resolved from the host root.
 */
class QRcodeRetrofitClient : RetrofitClient() {

    val retrofit: Retrofit = retrofitBuilder
        .baseUrl(baseHost)
        .build()

    val apiService: HomeApiService = retrofit.create(HomeApiService::class.java)

    companion object {
        private val INSTANCE: QRcodeRetrofitClient by lazy { QRcodeRetrofitClient() }

        val apiService: HomeApiService get() = INSTANCE.apiService
    }
}
