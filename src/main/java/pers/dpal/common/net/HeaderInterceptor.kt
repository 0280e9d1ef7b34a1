package pers.dpal.common.net

import okhttp3.Interceptor
import okhttp3.Response
import pers.dpal.common.util.SPUtil

/**
 * Adds the organisation code and, once logged in, the user's token to every request.
 */
class HeaderInterceptor(private val organizationCode: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("organizationCode", organizationCode)
        val token = SPUtil.getString("user_token")
        if (token.isNotEmpty()) builder.header("token", token)
        return chain.proceed(builder.build())
    }
}
