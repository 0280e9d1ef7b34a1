package com.torbenix.module_oblatix.net

import pers.dpal.common.net.RetrofitClient
import retrofit2.Retrofit

/**
 * The camera calls: the app's own paths under the base URL, the EZVIZ ones by full URL (@Url).
 */
class OblatixRetrofitClient : RetrofitClient() {

    val BASEURL: String = "api/"

    companion object {
        val INSTANCE: OblatixRetrofitClient by lazy {
            OblatixRetrofitClient()
        }
    }

    val retrofit: Retrofit =
        getRetrofitBuilder().baseUrl(getBaseHost() + BASEURL).build()

    val apiService: OblatixApiService = retrofit.create(OblatixApiService::class.java)
}
