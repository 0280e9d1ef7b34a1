/*
 * Builds one Retrofit instance for the scene API at the base host plus api/ and shares it through
 * a lazy singleton.
 */
package com.torbenix.module_scene.net

import pers.dpal.common.net.RetrofitClient

import retrofit2.Retrofit

class SceneRetrofitClient : RetrofitClient() {
     val BASEURL = "api/"

    val retrofit: Retrofit = getRetrofitBuilder().baseUrl(getBaseHost() + BASEURL).build()
     val apiService: SceneApiService = retrofit.create(SceneApiService::class.java)


    companion object {
        // The lazy delegate creates the client once, on first access, and by default synchronizes
        // that creation.
        val INSTANCE by lazy { SceneRetrofitClient() }
        val apiService: SceneApiService
            get() {
                return INSTANCE.apiService
            }
    }
}
