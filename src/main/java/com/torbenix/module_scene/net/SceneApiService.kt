/*
 * Declares the scene module's REST calls as a Retrofit interface, covering local scenes,
 * automations, device and group commands, group membership and presets, and geofences. Every
 * method is a suspend function whose reply comes wrapped in BaseResponse, and Retrofit generates
 * the implementation inside SceneRetrofitClient. Relative paths resolve against the client's base
 * host plus api/. Paths that start with a slash resolve from the host root instead, so they must
 * spell out that prefix themselves.
 */
package com.torbenix.module_scene.net

import com.torbenix.module_device.entity.DelayedGroupBean
import com.torbenix.module_device.entity.GroupParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_scene.entity.NewgeofenceEntity
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Geofencing
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean
import com.torbenix.service_scene.db.entity.Scene

import com.google.gson.JsonObject
import java.util.ArrayList

import pers.dpal.common.net.BaseResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SceneApiService {
    /**
     * Deletes pass the id as a query parameter rather than a body, and the reply wraps a Boolean.
     */
    @DELETE("localScene/delete")
    suspend fun deleteScene(@Query("id") id: String): BaseResponse<Boolean>
    @DELETE("automate/delete")
    suspend fun deleteAuto(@Query("id") id: String): BaseResponse<Boolean>

    /**
     * Create calls send the whole entity as a JSON body and get back the stored Scene, or the
     * stored AutoScene in addAuto.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("localScene/add")
    suspend fun addScene(@Body scene: Scene): BaseResponse<Scene>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("automate/add")
    suspend fun addAuto(@Body autoScene: AutoScene): BaseResponse<AutoScene>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("automate/modify")
    suspend fun modifyAuto(@Body autoScene: AutoScene): BaseResponse<AutoScene>

    @GET("localScene/list")
    suspend fun fetchScenes(@Query("homeId") homeId: String): BaseResponse<List<Scene>>

    /**
     * Unlike the scene list, the automation list also needs a token query parameter.
     */
    @GET("automate/list")
    suspend fun fetchAutoScenes(@Query("homeId") homeId: String,
                                @Query("token") token: String): BaseResponse<List<AutoScene>>
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("localScene/modify")
    suspend fun modifyScene(@Body scene: Scene): BaseResponse<Scene>

    /**
     * Each map entry becomes one form field, so the caller alone decides which fields are sent.
     */
    @FormUrlEncoded
    @POST("command/cmdDeal")
    suspend fun cmdDeal(@FieldMap map: Map<String, String>): BaseResponse<String>

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/cmd/device/deal")
    suspend fun cmdDeviceDeal(@Body jcSwitchEntity: JcSwitchEntity): BaseResponse<String>

    @FormUrlEncoded
    @POST("group/group/control")
    suspend fun cmdGroup(@Field("groupId") groupId: String,
                         @Field("mode") mode: String, @Field("brightness") brightness: Int,
                         @Field("colorTemperature") colorTemperature: Int, @Field("delayTime") delayTime: Int,
                         @FieldMap map: @JvmSuppressWildcards Map<String, Any>): BaseResponse<Boolean>

    /** A colour-lamp group's action, e.g. {"action": "color=True,red=255,green=0,blue=0"}. */
    @POST("group/{groupId}/control")
    suspend fun controlDeviceGroup(@Path("groupId") groupId: String, @Body action: JsonObject): BaseResponse<String>

    /**
     * This is an absolute path like cmdDeviceDeal, and it sends the group parameters as a JSON
     * body.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/group/group/control/new")
    suspend fun cmdGroupDeal(@Body groupParamBean: GroupParamBean): BaseResponse<String>

    /**
     * Home, name and type travel as query parameters, and the declared method has no body.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("group/add")
    suspend fun addGroup(@Query("homeId") homeId: String, @Query("name") name: String, @Query("type") type: String): BaseResponse<Group>

    @FormUrlEncoded
    @POST("group/device/set")
    suspend fun cmdAddGroup(@Field("deviceId") deviceId: String,
                            @Field("groupId") groupId: String, @Field("type") type: String): BaseResponse<Boolean>

    @GET("group/list")
    suspend fun groupScenes(@Query("homeId") homeId: String): BaseResponse<List<Group>>

    @DELETE("group/del/group")
    suspend fun deleteGroup(@Query("groupId") id: String): BaseResponse<Boolean>

    @DELETE("group/del/one/device")
    suspend fun deleteGroupDevice(@Query("relationId") relationId: String): BaseResponse<Boolean>

    /**
     * This overload updates a group by id through query parameters, while the overload below
     * shares the name but targets the preset endpoint.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("group/update")
    suspend fun modifyGroup(@Query("action") action: String, @Query("name") name: String, @Query("id") id: String, @Query("type") type: String): BaseResponse<Group>

    /**
     * This call and the second modifyGroup post to the same preset path. The update form adds
     * duration and the preset id, which tells it apart from creation.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("group/personality/set")
    suspend fun personalityGroup(@Query("groupId") groupId: String,
                                 @Query("name") name: String,
                                 @Query("brightness") brightness: Int,
                                 @Query("colorTemperature") colorTemperature: Int): BaseResponse<GroupQuickRelationBean>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("group/personality/set")
    suspend fun modifyGroup(@Query("groupId") groupId: String,
                            @Query("name") name: String,
                            @Query("brightness") brightness: Int,
                            @Query("colorTemperature") colorTemperature: Int,
                            @Query("duration") duration: Int,
                            @Query("id") id: String): BaseResponse<GroupQuickRelationBean>

    @DELETE("group/quick/del")
    suspend fun deletePersonalityGroup(@Query("id") id: String): BaseResponse<Boolean>

    /**
     * Both group-control calls share one absolute path. The close variant omits modeIndex and
     * sends only group, mode and duration.
     */
    @FormUrlEncoded
    @POST("/api/group/group/control")
    suspend fun cmdGroupControl(@Field("groupId") groupId: String,
                                @Field("mode") mode: String, @Field("modeIndex") modeIndex: Int,@Field("duration") duration: Int): BaseResponse<String>

    @FormUrlEncoded
    @POST("/api/group/group/control")
    suspend fun cmdGroupControlClose(@Field("groupId") groupId: String ,@Field("mode") mode: String,@Field("duration") duration: Int): BaseResponse<String>

    /**
     * Scene id, scene type and deal type are all sent in the query string of a PUT.
     */
    @PUT("show/scene/deal")
    suspend fun setCommonScene(@Query("sceneId") sceneId: String,
                               @Query("sceneType") sceneType: Int,
                               @Query("dealType") dealType: String): BaseResponse<Scene>

    @GET("group/delay/time")
    suspend fun queryDelayedTime(@Query("groupId") groupId: String): BaseResponse<DelayedGroupBean>


    /**
     * The id is substituted into the path, and no body is sent.
     */
    @POST("automate/remote/{id}")
    suspend fun executeAuto(@Path("id") id: String): BaseResponse<Boolean>



    @HTTP(hasBody = true, method = "DELETE", path = "geofencing")
    suspend fun deleteGeofencing(@Body newgeofenceEntity: ArrayList<String>): BaseResponse<Boolean>

    @GET("geofencing")
    suspend fun fetchGeofencing(@Query("gatewayId") gatewayId: String): BaseResponse<List<Geofencing>>

    /**
     * This call and modifyGeofencingEnable send identical PUT requests with the same body type and
     * differ only in name.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("geofencing")
    suspend fun modifyGeofencing(@Body newgeofenceEntity: ArrayList<NewgeofenceEntity>): BaseResponse<List<Geofencing>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("geofencing")
    suspend fun modifyGeofencingEnable(@Body newgeofenceEntity: ArrayList<NewgeofenceEntity>): BaseResponse<List<Geofencing>>

    /**
     * POST to the same geofencing path creates entries, whereas PUT modifies them, and both return
     * the resulting list.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("geofencing")
    suspend fun newGeofence(@Body newgeofenceEntity: ArrayList<NewgeofenceEntity>): BaseResponse<List<Geofencing>>



}
