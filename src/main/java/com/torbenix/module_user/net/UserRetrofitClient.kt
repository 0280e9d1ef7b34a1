/*
 * Creates one lazily built, shared UserApiService on a Retrofit client rooted at baseHost plus
 * BASEURL.
 */
package com.torbenix.module_user.net

import pers.dpal.common.net.RetrofitClient
import retrofit2.Retrofit

class UserRetrofitClient : RetrofitClient() {
    val BASEURL = "api/"

    /**
     * The two parts are joined by plain concatenation, so baseHost needs a trailing slash for api/
     * to become its own path segment.
     */
    val retrofit: Retrofit = retrofitBuilder
        .baseUrl(baseHost + BASEURL)
        .build()

    val apiService: UserApiService = retrofit.create(UserApiService::class.java)

    companion object {
        private val INSTANCE: UserRetrofitClient by lazy { UserRetrofitClient() }

        val apiService: UserApiService get() = INSTANCE.apiService
    }
}
