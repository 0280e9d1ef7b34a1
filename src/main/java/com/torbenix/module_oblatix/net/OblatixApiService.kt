/*
 * Declares the Retrofit calls this module makes, all as suspend functions. Calls with a fixed
 * relative path go to the app's own backend and return BaseResponse; they cover tokens, the child
 * account id tied to a homeId, and per-serial verification codes. Every other call takes its full
 * target in a @Url argument and sends form-encoded fields, always beginning with accessToken, and
 * returns EzBaseResponse. The caller picks both the URL and the token for each of these calls;
 * fetchChildAccountToken turns one token plus an accountId into the child token data that the
 * other calls can then send.
 */
package com.torbenix.module_oblatix.net

import com.torbenix.module_oblatix.bean.EzChildAccountTokenBean
import com.torbenix.module_oblatix.bean.EzCreateAccountBean
import com.torbenix.module_oblatix.bean.EzDeviceStatusBean
import com.torbenix.module_oblatix.bean.EzPicUrlBean
import com.torbenix.module_oblatix.bean.EzStatusBean
import com.torbenix.module_oblatix.bean.ServiceChildAccountId
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.db.entity.OblatixDevice

import pers.dpal.common.net.BaseResponse

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface OblatixApiService {

    /**
     * The path is resolved against the Retrofit base URL, and the token comes back as the plain
     * String payload.
     */
    @GET("oblatixUser/token/get")
    suspend fun fetchMasterAccountToken(): BaseResponse<String>

    @GET("oblatix/token/get")
    suspend fun fetchChildAccountId(@Query("homeId") homeId: String): BaseResponse<ServiceChildAccountId>

    /**
     * Although this call stores a pairing, it is a GET, so both ids travel in the query string
     * rather than in a body.
     */
    @GET("oblatix/token/deal")
    suspend fun saveChildAccountId(
        @Query("oblatixId") oblatixId: String,
        @Query("homeId") homeId: String
    ): BaseResponse<EzChildAccountTokenBean>

    @FormUrlEncoded
    @POST
    suspend fun createChildAccount(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("accountName") account: String,
        @Field("password") password: String
    ): EzBaseResponse<EzCreateAccountBean>

    /**
     * Annotation order has no effect here; the three fields form the urlencoded body.
     */
    @POST("viewAuthcode/updateCode")
    @FormUrlEncoded
    suspend fun updateVideoCode(
        @Field("serialNum") serialNum: String,
        @Field("verificationCode") code: String,
        @Field("homeId") homeId: String
    ): BaseResponse<String>

    /**
     * DELETE carries no body, so the serial goes in the query string.
     */
    @DELETE("viewAuthcode/delCode")
    suspend fun deleteVideoCode(
        @Query("serialNum") serialNum: String
    ): BaseResponse<String>

    @GET("viewAuthcode/getCode")
    suspend fun getVideoCode(
        @Query("serialNum") serialNum: String
    ): BaseResponse<String>

    /**
     * The token sent as accessToken is fatherToken, not a child token; accountId selects whose
     * token is returned.
     */
    @FormUrlEncoded
    @POST
    suspend fun fetchChildAccountToken(
        @Url url: String,
        @Field("accessToken") fatherToken: String,
        @Field("accountId") accountId: String
    ): EzBaseResponse<EzChildAccountTokenBean>

    @FormUrlEncoded
    @POST
    suspend fun addOblatixDevice(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("validateCode") code: String
    ): EzBaseResponse<String>

    /**
     * This has the same fields as deleteOblatixDevice, so the URL alone decides which operation
     * runs.
     */
    @FormUrlEncoded
    @POST
    suspend fun opOblatixDevice(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String
    ): EzBaseResponse<String>

    /**
     * validateCode and code are two separate form fields, and both are required.
     */
    @FormUrlEncoded
    @POST
    suspend fun offOblatixDeviceVideo(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("validateCode") validateCode: String,
        @Field("code") code: String
    ): EzBaseResponse<String>

    @FormUrlEncoded
    @POST
    suspend fun deleteOblatixDevice(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String
    ): EzBaseResponse<String>

    /**
     * pageNo is sent under the form name pageStart. fetchCameraList calls this with the same page
     * arguments as the camera list.
     */
    @FormUrlEncoded
    @POST
    suspend fun fetchCameraDeviceList(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("pageStart") pageNo: Int,
        @Field("pageSize") pageSize: Int
    ): EzBaseResponse<List<OblatixDevice>>

    /**
     * Items are deserialized straight into the OblatixCamera entity that the repo later writes to
     * Room.
     */
    @FormUrlEncoded
    @POST
    suspend fun fetchCameraList(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("pageStart") pageNo: Int,
        @Field("pageSize") pageSize: Int
    ): EzBaseResponse<List<OblatixCamera>>

    @FormUrlEncoded
    @POST
    suspend fun getEzDeviceCapture(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("channelNo") channelNo: Int
    ): EzBaseResponse<EzPicUrlBean>

    @FormUrlEncoded
    @POST
    suspend fun getEzDeviceStatus(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String
    ): EzBaseResponse<EzDeviceStatusBean>

    /**
     * Int fields such as channelNo and command are sent as decimal text in the form body.
     */
    @FormUrlEncoded
    @POST
    suspend fun setEzDeviceFlip(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("channelNo") channelNo: Int,
        @Field("command") command: Int
    ): EzBaseResponse<EzStatusBean>

    @FormUrlEncoded
    @POST
    suspend fun modifyEzDeviceName(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("deviceName") name: String
    ): EzBaseResponse<EzPicUrlBean>

    @FormUrlEncoded
    @POST
    suspend fun getEzMobileStatus(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String
    ): EzBaseResponse<EzStatusBean>

    /**
     * enable is a String field, so the caller chooses its exact text.
     */
    @FormUrlEncoded
    @POST
    suspend fun setEzMobileStatus(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("enable") enable: String
    ): EzBaseResponse<EzStatusBean>

    @FormUrlEncoded
    @POST
    suspend fun getEzFullDayStatus(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String
    ): EzBaseResponse<EzStatusBean>

    @FormUrlEncoded
    @POST
    suspend fun setEzFullDayStatus(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("enable") enable: String
    ): EzBaseResponse<EzStatusBean>

    /**
     * The star projection leaves the payload type unknown, so callers can read data only as Any?.
     * statement is sent exactly as given.
     */
    @FormUrlEncoded
    @POST
    suspend fun setEzDevicePolicy(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("accountId") accountId: String,
        @Field("statement") statement: String
    ): EzBaseResponse<*>

    /**
     * isDefence is sent as an Int; the values it accepts are not checked here.
     */
    @FormUrlEncoded
    @POST
    suspend fun setEzDeviceDefence(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("isDefence") status: Int
    ): EzBaseResponse<*>

    @FormUrlEncoded
    @POST
    suspend fun setAlarmSound(
        @Url url: String,
        @Field("accessToken") token: String,
        @Field("deviceSerial") sn: String,
        @Field("type") type: Int
    ): EzBaseResponse<*>
}
