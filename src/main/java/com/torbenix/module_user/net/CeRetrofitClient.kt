/*
 * Creates one lazily built, shared UserApiService from a Retrofit client rooted at baseHost.
 */
package com.torbenix.module_user.net

import pers.dpal.common.net.RetrofitClient
import retrofit2.Retrofit

class CeRetrofitClient : RetrofitClient() {
    val BASEURL = "api/"

    /**
     * Retrofit's baseUrl throws unless the URL path ends in a slash, so baseHost needs one.
     */
    val retrofit: Retrofit = retrofitBuilder
        .baseUrl(baseHost)
        .build()

    val apiService: UserApiService = retrofit.create(UserApiService::class.java)

    companion object {
        private val INSTANCE: CeRetrofitClient by lazy { CeRetrofitClient() }

        val apiService: UserApiService get() = INSTANCE.apiService
    }
}
