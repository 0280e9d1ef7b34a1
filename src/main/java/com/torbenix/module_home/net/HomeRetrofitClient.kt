/*
 * Builds a Retrofit client on the host plus "api/" and exposes its HomeApiService through a single
 * lazily built instance.
 */
package com.torbenix.module_home.net

import pers.dpal.common.net.RetrofitClient
import retrofit2.Retrofit

class HomeRetrofitClient : RetrofitClient() {
    val BASEURL = "api/"

    val retrofit: Retrofit = retrofitBuilder
        .baseUrl(baseHost + BASEURL)
        .build()

    val apiService: HomeApiService = retrofit.create(HomeApiService::class.java)

    companion object {
        // Built on first access to apiService.
        private val INSTANCE: HomeRetrofitClient by lazy { HomeRetrofitClient() }

        val apiService: HomeApiService get() = INSTANCE.apiService
    }
}
