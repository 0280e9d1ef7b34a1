package com.torbenix.module_user.net.oss

import android.content.Context
import android.util.Log
import com.torbenix.module_user.net.UserRetrofitClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Uploads files (avatars) to object storage with the grant from `ali/oss/oss_token`: a PUT of the file to
 * `<endpoint>/<bucket>/<remote path>`, whose address is then the file's URL.
 */
class OssService private constructor() {

    interface CallBack {
        fun onSuccess(string: String?)
        fun onFailure()
    }

    companion object {
        private val INSTANCE by lazy { OssService() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    private val client = OkHttpClient()

    @Volatile
    private var grant: OSSBean? = null

    /** Fetches a grant in the background, so the first upload need not wait for it. */
    fun initOSSClient() {
        thread { runCatching { fetchGrant() }.onFailure { Log.e("OSS", "token: ${it.message}") } }
    }

    private fun fetchGrant(): OSSBean =
        grant ?: (UserRetrofitClient.apiService.getOssToken().execute().body()
            ?: throw IOException("no OSS token")).also { grant = it }

    /** Uploads [localPath] as [remotePath]; [callBack] is called on a background thread. */
    fun beginupload(context: Context, remotePath: String, localPath: String, callBack: CallBack) {
        thread {
            try {
                val g = fetchGrant()
                val url = "${g.endpoint?.trimEnd('/')}/${g.bucketName}/$remotePath"
                val request = Request.Builder().url(url)
                    .header("x-oss-security-token", g.securityToken ?: "")
                    .put(File(localPath).asRequestBody("image/jpeg".toMediaType()))
                    .build()
                client.newCall(request).execute().use {
                    if (it.isSuccessful) callBack.onSuccess(url) else { grant = null; callBack.onFailure() }
                }
            } catch (e: Exception) {
                Log.e("OSS", "upload: ${e.message}")
                grant = null
                callBack.onFailure()
            }
        }
    }
}
