/*
 * Declares the home module's Retrofit endpoints as suspend functions: homes, rooms, sharing with
 * app accounts, sharing with mini-program users, and one return-report call. Each call wraps its
 * payload in a BaseResponse. Form-encoded POSTs send their arguments as URL-encoded fields, and
 * PUTs with a body send the whole entity through the Retrofit converter. Other arguments are
 * appended as query parameters. The same interface is created by two clients with different base
 * URLs, so a path only works with the client whose base it was written for.
 */
package com.torbenix.module_home.net

import com.torbenix.module_home.bean.ShareHomeBean
import com.torbenix.module_home.bean.SharedAccount
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.db.entity.Room
import pers.dpal.common.entity.ReturnEntity
import pers.dpal.common.net.BaseResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Endpoints of homes, rooms and sharing. HomeRetrofitClient resolves them under "api/";
 * the qrcode/ calls go through QRcodeRetrofitClient, from the host root.
 */
interface HomeApiService {
    /**
     * The whole ReturnEntity list goes as the request body, and the reply's payload is a string.
     */
    @POST("home/returnReport/distance")
    suspend fun getReturnReportDistance(@Body returnEntitys: ArrayList<ReturnEntity>): BaseResponse<String>

    @GET("home/list")
    suspend fun fetchHomes(@Query("appUserId") appUserId: String): BaseResponse<List<Home>>

    /**
     * The reply carries the created Home.
     */
    @POST("home/add")
    @FormUrlEncoded
    suspend fun addHome(
        @Field("appUserId") appUserId: String,
        @Field("name") name: String,
        @Field("imgUrl") imgUrl: String
    ): BaseResponse<Home>

    /**
     * The whole Home goes as the body, so the server receives every field, not only the changed
     * ones.
     */
    @PUT("home/modify")
    suspend fun modifyHome(@Body home: Home): BaseResponse<Boolean>

    @DELETE("home/delete")
    suspend fun deleteHome(@Query("homeId") homeId: String): BaseResponse<Boolean>

    @GET("home/share/list")
    suspend fun sharedAccountList(@Query("homeId") homeId: String): BaseResponse<List<SharedAccount>>

    /** Texts a code to [phoneNumber] (AES-encoded), which a share to that account then needs. */
    @GET("user/getSmsCode")
    suspend fun getSmsCode(@Query("phoneNumber") phoneNumber: String): BaseResponse<String>

    /**
     * code is the SMS code that getSmsCode sent for targetAccount.
     */
    @POST("home/share")
    @FormUrlEncoded
    suspend fun shareHome(
        @Field("homeId") homeId: String,
        @Field("targetAccount") targetAccount: String,
        @Field("code") code: String
    ): BaseResponse<Boolean>

    /** masterOrSelf: 0 the owner cancels a share of [account], 1 the account leaves the home. */
    @DELETE("home/share/cancel")
    suspend fun cancelShareAccount(
        @Query("homeId") homeId: String,
        @Query("account") account: String,
        @Query("masterOrSelf") masterOrSelf: Int
    ): BaseResponse<Boolean>

    @PUT("home/share/name")
    suspend fun modifySharedName(@Query("id") id: String, @Query("name") name: String): BaseResponse<String>

    /**
     * Paged by pageNo and pageSize, and filtered by status (0 enabled, 1 disabled).
     */
    @GET("qrcode/wx/share/list")
    suspend fun getSharedUsers(
        @Query("homeId") homeId: String,
        @Query("status") status: Int,
        @Query("pageNo") pageNo: Long,
        @Query("pageSize") pageSize: Long
    ): BaseResponse<List<ShareHomeBean>>

    /**
     * Retrofit repeats the wxUserId query parameter once for each id in the list.
     */
    @PUT("home/wxShare/status")
    suspend fun modifySharedUsersStatus(
        @Query("homeId") homeId: String,
        @Query("status") status: Int,
        @Query("wxUserId") wxUserId: List<String>
    ): BaseResponse<String>

    /**
     * All ids travel in one wxUserIds query value, unlike the repeated parameter of the status
     * call.
     */
    @DELETE("qrcode/wx/share/delete")
    suspend fun deleteSharedUsers(@Query("homeId") homeId: String, @Query("wxUserIds") json: String): BaseResponse<String>

    /**
     * expire is in seconds. The payload string is the code shown to the user.
     */
    @GET("qrcode/wx/token")
    suspend fun wxToken(@Query("homeId") homeId: String, @Query("expire") expire: Long): BaseResponse<String>

    @GET("room/list")
    suspend fun fetchRooms(@Query("homeId") homeId: String): BaseResponse<List<Room>>

    /**
     * The reply carries the created Room.
     */
    @POST("room/add")
    @FormUrlEncoded
    suspend fun addRoom(
        @Field("homeId") homeId: String,
        @Field("name") name: String,
        @Field("imgUrl") imgUrl: String
    ): BaseResponse<Room>

    @DELETE("room/delete")
    suspend fun deleteRoom(@Query("roomId") roomId: String): BaseResponse<Boolean>

    /**
     * The whole Room goes as the body.
     */
    @PUT("room/modify")
    suspend fun modifyRoom(@Body room: Room): BaseResponse<Boolean>
}
