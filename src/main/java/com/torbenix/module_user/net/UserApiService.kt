/*
 * Declares the HTTP endpoints that Retrofit turns into a UserApiService implementation: sign-in,
 * registration, SMS codes, profile and home transfer, messages and notices, speaker assistant
 * settings, and device and hotel records under voice/. Each relative path resolves against the
 * base URL of the client that creates the service. Suspend methods return the decoded
 * BaseResponse, and Retrofit makes them throw on network failure or a non-2xx status. getOssToken
 * instead returns a Call for the caller to run. @Query values go in the URL, @Field values in a
 * form body, and @Body objects through the client's converter.
 */
package com.torbenix.module_user.net

import com.torbenix.module_user.entity.AddKuQiEntity
import com.torbenix.module_user.entity.DuerosHotelParam
import com.torbenix.module_user.entity.KuqiBean
import com.torbenix.module_user.entity.MsgBean
import com.torbenix.module_user.entity.UpdateKuQiEntity
import com.torbenix.module_user.entity.UserMessageEntity
import com.torbenix.module_user.entity.VoiceHome
import com.torbenix.module_user.net.oss.OSSBean
import com.torbenix.service_user.db.entity.User
import pers.dpal.common.net.BaseResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface UserApiService {
    /**
     * Both values go in the query string, so the code appears in the request URL.
     */
    @GET("user/ver/code")
    suspend fun verifyCode(
        @Query("phoneNumber") phoneNumber: String,
        @Query("code") code: String
    ): BaseResponse<String>


    @GET("user/getSmsCode")
    suspend fun getSmsCode(
        @Query("phoneNumber") phoneNumber: String,
    ): BaseResponse<String>

    /**
     * All six fields are always sent in the form body, since none is nullable.
     */
    @POST("user/login")
    @FormUrlEncoded
    suspend fun login(
        @Field("sourceId") sourceId: String,
        @Field("sourceType") sourceType: Int,
        @Field("password") password: String,
        @Field("account") account: String,
        @Field("openId") openId: String,
        @Field("type") type: Int,
    ): BaseResponse<User>

    @POST("user/logout")
    suspend fun logout(): BaseResponse<Boolean>

    @POST("content/notice/dynamic/read")
    @FormUrlEncoded
    suspend fun getfetchUnreadMessage(@Field("contentId") id: String): BaseResponse<String>

    @GET("content/notice/dynamic")
    suspend fun getfetchMessage(): BaseResponse<UserMessageEntity>

    /**
     * This method is not suspend, so the returned Call must be executed or enqueued. Each Call
     * runs only once, so a retry needs clone().
     */
    @GET("ali/oss/oss_token")
    fun getOssToken(): Call<OSSBean>

    @FormUrlEncoded
    @PUT("user/resetPassword")
    suspend fun resetPassword(
        @Field("account") account: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): BaseResponse<String>

    /**
     * All four profile values go as query parameters on a PUT that carries no body.
     */
    @PUT("user/modify")
    suspend fun modifyUser(
        @Query("appUserId") appUserId: String, @Query("nickName") nickName: String,
        @Query("imgUrl") imgUrl: String, @Query("gender") gender: String
    )
            : BaseResponse<User>

    /**
     * Paging is driven entirely by the pageNum and pageSize query values.
     */
    @GET("message/user")
    suspend fun messageList(
        @Query("messageType") messageType: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResponse<MutableList<MsgBean>>

    /**
     * The server sees the query name appUserId, not the Kotlin parameter name userId.
     */
    @PUT("user/transferHome")
    suspend fun transferHome(
        @Query("appUserId") userId: String,
        @Query("homeId") homeId: String,
        @Query("transferAccount") transferAccount: String,
        @Query("code") code: String
    )
            : BaseResponse<Boolean>

    @POST("user/register")
    @FormUrlEncoded
    suspend fun register(
        @Field("sourceId") sourceId: String,
        @Field("account") account: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("openId") openId: String,
        @Field("type") type: Int,
    ): BaseResponse<User>

    @PUT("user/bindThreadAccount")
    suspend fun bindOtherPlatformAccount(
        @Query("openId") openId: String,
        @Query("type") type: Int
    ): BaseResponse<Boolean>

    @GET("relationSpeaker/getRelationSpeaker")
    suspend fun getAssistants(): BaseResponse<List<VoiceHome>>

    /**
     * selectList and noSelectList are sent as single preformatted strings. Retrofit URL-encodes
     * them but never splits them into items.
     */
    @PUT("relationSpeaker/updateRokidAndAISpeak")
    suspend fun updateAssistants(
        @Query("voiceType") voiceType: Int,
        @Query("selectList") selectList: String,
        @Query("noSelectList") noSelectList: String
    ): BaseResponse<Boolean>

    /**
     * messageType is a String here, while messageList sends the same query name from an Int.
     */
    @DELETE("message/remove/userLog")
    suspend fun deleteMessage(
        @Query("messageType") messageType: String
    ): BaseResponse<String>

    @GET("voice/kq/api/list")
    suspend fun getCoolFlag(): BaseResponse<List<KuqiBean>>

    @PUT("message/updateHasRead")
    suspend fun updateNureadMessage(@Query("messageType") messageType: String): BaseResponse<String>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("voice/kq/api/third_cloud/bind_device")
    suspend fun getBindCoolFlag(
        @Body param: AddKuQiEntity
    ): BaseResponse<KuqiBean>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("/voice/kq/api/modify/relation/message")
    suspend fun updateKuQi(
        @Body param: UpdateKuQiEntity
    ): BaseResponse<Boolean>

    /**
     * The id travels in the query string because this DELETE has no body.
     */
    @DELETE("voice/kq/api/third_cloud/unbind_device")
    suspend fun setUnBindCoolFlag(@Query("id") id: String): BaseResponse<String>

    @GET("voice/kq/api/verify/data/unique")
    suspend fun setVerification(@Query("sn") sn: String): BaseResponse<Boolean>

    /**
     * Only the id is form-posted, and the server's reply comes back as a String.
     */
    @FormUrlEncoded
    @POST("voice/kq/api/update/device")
    suspend fun getSynchronization(@Field("id") id: String): BaseResponse<String>

    // duer小

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("voice/dueros/hotel/add")
    suspend fun addHotelDueros(
        @Body param: DuerosHotelParam
    ): BaseResponse<DuerosHotelParam>

    @GET("voice/dueros/hotel/list")
    suspend fun getHotelDueros(): BaseResponse<List<DuerosHotelParam>>

    /**
     * Modify sends the whole DuerosHotelParam as the body and decodes the returned record into the
     * same type.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("voice/dueros/hotel/modify")
    suspend fun modifyHotelDueros(@Body param: DuerosHotelParam): BaseResponse<DuerosHotelParam>

    /**
     * Deletion takes just the record id as a query value.
     */
    @DELETE("voice/dueros/hotel/del")
    suspend fun delHotelDueros(@Query("id") id: String): BaseResponse<String>
}
