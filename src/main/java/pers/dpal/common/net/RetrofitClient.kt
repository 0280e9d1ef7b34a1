/*
 * Builds the shared HTTP setup for subclasses. The init block fills an OkHttp builder with
 * 30-second connect, read and write timeouts, body-level logging, a header interceptor given an
 * organization code, and a TLS socket factory. It then builds one client from that builder and
 * hands it to a Retrofit builder with Gson conversion and RxJava2 call adapters. The server URL
 * and the organization code are read from SPUtil preferences, with fixed fallbacks when the stored
 * value is empty.
 */
package pers.dpal.common.net

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import pers.dpal.common.util.SPUtil

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class RetrofitClient {

    private val okHttpBuilder : OkHttpClient.Builder
    val retrofitBuilder : Retrofit.Builder
        @JvmName("retrofitBuilder") get
    fun getRetrofitBuilder() = retrofitBuilder

    /**
     * url
     */
    protected val baseHost = getServerUrl()
        @JvmName("baseHost") get
    protected fun getBaseHost() = baseHost

    /**
     * 超时时间
     */
    private val DEFAULT_TIMEOUT:Long = 30 * 1000

    /**
     * 创建Retrofit
     */
    init {
        //日志拦截器
        var interceptor = HttpLoggingInterceptor()
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        // build() is called once when the builder is handed to Retrofit, so later changes to
        // okHttpBuilder do not reach the client Retrofit holds.
        okHttpBuilder = OkHttpClient.Builder()
                //设置连接超时时间
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                //设置读取超时时间
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                //设置写入超时时间
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                //添加日志拦截器
                .addInterceptor(interceptor)
                //添加请求头等
                .addInterceptor( HeaderInterceptor(getBaseOrganizationCode()))
                //设置tls
                .sslSocketFactory(Tls12SocketFactory(TrustManager()),TrustManager())

        // No base URL is set here, and Retrofit's build() requires one, so callers must add it
        // (for example from baseHost).
        retrofitBuilder = Retrofit.Builder()
                //使用Gson解析
                .addConverterFactory(GsonConverterFactory.create())
                //使用Rxjava
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                //okhttp
                .client(okHttpBuilder.build())

    }


    /**
     * Returns the stored BASE_URL when it is non-empty, otherwise the fixed default.
     */
    private fun getServerUrl(): String {
        val string = SPUtil.getString(SPUtil.BASE_URL)
        return if (string.isNotEmpty()){
            SPUtil.getString(SPUtil.BASE_URL)
        }else{
            "https://api.example/"
        }

    }

    /**
     * Returns the stored organization code when it is non-empty, otherwise "kszn_001".
     */
    private fun getBaseOrganizationCode(): String {
        val string = SPUtil.getString(SPUtil.BASE_ORGANIZATIONCODE)
        return if (string.isNotEmpty()){
            SPUtil.getString(SPUtil.BASE_ORGANIZATIONCODE)
        }else{
            "kszn_001"
        }

    }

}
