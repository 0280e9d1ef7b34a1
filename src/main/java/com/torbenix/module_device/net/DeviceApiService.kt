/*
 * Declares the Retrofit contract for the device module's backend calls. Each suspend method maps
 * one HTTP request, with its verb, path and query, form or body arguments, to a BaseResponse
 * result. A Retrofit instance built elsewhere turns the interface into a working client. Paths
 * that start with "/" resolve from the host root and drop any path in the base URL, while paths
 * without it are appended under the base URL's path. Because the methods suspend and return a body
 * type, callers must run them in a coroutine, and a non-2xx reply arrives as a thrown
 * HttpException rather than a returned value.
 */
package com.torbenix.module_device.net

import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.entity.DeviceLogCount
import com.torbenix.module_device.entity.LinkageEntity
import com.torbenix.module_device.entity.LockTimeEntity
import com.torbenix.module_device.entity.NewDeviceTypeEntity
import com.torbenix.module_device.entity.ThreeInOneLogEntity
import com.torbenix.module_device.entity.TodayElectricEntity
import com.torbenix.module_device.entity.TodayElectricityDate
import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.entity.WiFiDeviceEntity
import com.torbenix.module_device.entity.acEndDeviceMessage
import com.torbenix.module_device.entity.blbean.InfraredEntity
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTask
import com.torbenix.module_device.ui.gateway.timetask.timeing.ModifyTimedTask
import com.torbenix.module_device.ui.gateway.timetask.timeing.ModifyTimedTaskEnable
import com.torbenix.module_device.ui.gateway.timetask.timeing.TimedTask
import com.torbenix.service_device.db.entity.CombinedControl
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceDayLog
import com.torbenix.service_device.db.entity.DeviceLog
import com.torbenix.service_device.db.entity.DeviceShortcut
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.IRCodeBtn
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_device.db.entity.SmartLockFingerprint
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.torbenix.service_scene.db.entity.Group

import pers.dpal.common.net.BaseResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Holds no state. Every request carries its identifiers (homeId, gatewayId, deviceMac, ids) as
 * arguments, so the calls have no required order among themselves. Several paths are shared by
 * more than one method, with different verbs, argument shapes or response types.
 */
interface DeviceApiService {

    /**
     * The map becomes the request body through the converter configured on the Retrofit instance,
     * and the declared Content-Type sets the body's media type. Key names are chosen by callers
     * and are not checked here.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("/api/sol/voice/put/scene")
    suspend fun updSolVoicePutScene(@Body map: Map<String, String>): BaseResponse<String>

    /**
     * A DELETE with no body; voiceId goes in the query string, URL-encoded by Retrofit.
     */
    @DELETE("/api/sol/voice/del/all")
    suspend fun delVoiceReset(@Query("voiceId") voiceId: String): BaseResponse<String>

    /**
     * Same JSON-map body pattern as updSolVoicePutScene, aimed at the virtual-device path.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("/api/sol/voice/put/virtual")
    suspend fun updToConfigureVoiceDevice(@Body map: Map<String, String>): BaseResponse<String>

    @DELETE("/api/sol/voice/del/scene")
    suspend fun solVoiceDelScene(@Query("id") id: String): BaseResponse<String>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/sol/voice/add/scene")
    suspend fun solVoiceAddScene(@Body map: Map<String, String>): BaseResponse<String>

    /**
     * Like the other /api/sol/voice calls, this absolute path ignores any path prefix in the base
     * URL.
     */
    @GET("/api/sol/voice/scene")
    suspend fun solVoiceSceneList(@Query("voiceId") voiceId: String): BaseResponse<List<VoiceScene>>

    @GET("/api/sol/voice/virtual/device")
    suspend fun solVoiceVirtualDevice(@Query("voiceId") voiceId: String): BaseResponse<List<VoiceVirtual>>

    @DELETE("/api/sol/voice/del/virtual")
    suspend fun solVoiceDelVirtual(@Query("id") id: String): BaseResponse<String>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/sol/voice/add/virtual")
    suspend fun solVoiceAddVirtual(@Body map: Map<String, String>): BaseResponse<String>

    /**
     * A relative path, resolved under the base URL's path, unlike the absolute /api/sol/voice
     * paths above.
     */
    @GET("group/list")
    suspend fun groupScenes(@Query("homeId") homeId: String): BaseResponse<List<Group>>

    @GET("product/get")
    suspend fun getDeviceProduct(): BaseResponse<List<NewDeviceTypeEntity>>

    @GET("device/list")
    suspend fun fetchWifiDevices(@Query("homeId") homeId: String): BaseResponse<List<Device>>

    /**
     * fetchGatewayDevices below reaches the same device/gateway/list path with a POST form field
     * instead of this GET query parameter.
     */
    @GET("device/gateway/list")
    suspend fun fetchZigbeeDevices(@Query("gatewayId") gatewayId: String): BaseResponse<List<Device>>

    @GET("/lock")
    suspend fun addShare(@Query("id") id: String): BaseResponse<String>

    @GET("nb/meter/nblist/{homeId}")
    suspend fun fetchNBDevices(@Path("homeId") homeId: String): BaseResponse<List<Device>>

    @FormUrlEncoded
    @POST("device/home/list")
    suspend fun fetchHomeDevices(@Field("homeId") homeId: String): BaseResponse<List<Device>>

    /**
     * All four values, including orderNumber, are sent as strings. The created button is returned.
     */
    @FormUrlEncoded
    @POST("infraredDevice/button/add")
    suspend fun addIRCodeBtn(@Field("deviceId") deviceId: String, @Field("infraredDeviceId") infraredDeviceId: String,@Field("name") name: String,@Field("orderNumber") orderNumber: String): BaseResponse<IRCodeBtn>

    @GET("infraredDevice/button/list")
    suspend fun fetchIRCodeBtns(@Query("infraredDeviceId") infraredDeviceId: String): BaseResponse<List<IRCodeBtn>>

    @FormUrlEncoded
    @POST("device/device/property")
    suspend fun updateDuration(@Field("deviceProperty") deviceProperty: String, @Field("id") id: String): BaseResponse<String>

    @GET("infraredDevice/list")
    suspend fun fetchIRDevices(@Query("homeId") homeId: String): BaseResponse<List<Device>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("device/add")
    suspend fun addWiFiDevice(@Body device: Device): BaseResponse<Device>

    /**
     * Sends the same request as addWiFiDevice; only the expected response shape differs: a list
     * here, a single Device there. The caller must pick the variant whose shape the converter can
     * read from the server's reply.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("device/add")
    suspend fun addZigbeeDevice(@Body device: Device): BaseResponse<List<Device>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("infraredDevice/add")
    suspend fun addIRDevice(@Body device: Device): BaseResponse<Device>

    @FormUrlEncoded
    @POST("device/controller/deal/update")
    suspend fun updateWifi(@Field("deviceId") deviceId: String, @Field("randomCode") randomCode:String): BaseResponse<String>

    @FormUrlEncoded
    @POST("wifiDevice/add")
    suspend fun addWifiDevice(@Field("name") name: String, @Field("imgUrl") imgUrl: String, @Field("homeId") homeId: String, @Field("wifiMac") wifiMac: String, @Field("type") type: Int = 2, @Field("roomId") roomId: String? = null): BaseResponse<List<Device>>

    /**
     * Each map entry becomes one form field. The non-null map types keep out null keys and values,
     * which Retrofit rejects at call time.
     */
    @FormUrlEncoded
    @POST("command/cmdDeal")
    suspend fun cmdDeal(@FieldMap map: MutableMap<String, String>): BaseResponse<String>

    @FormUrlEncoded
    @POST("command/cmdDealClear")
    suspend fun cmdDealClear(@FieldMap map: MutableMap<String, String>): BaseResponse<String>

    @FormUrlEncoded
    @POST("command/cmdSend")
    suspend fun cmdSend(@Field("gatewayMac") gatewayMac: String, @Field("cmd") cmd: String): BaseResponse<String>

    /**
     * Three methods share this endpoint, two of them as overloads of cmdDeviceDeal. Retrofit
     * resolves each by its Java method, so the declared body type alone decides what JSON is sent.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/cmd/device/deal")
    suspend fun cmdDeviceDeal(@Body map: Map<String, String>): BaseResponse<String>

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/cmd/device/deal")
    suspend fun cmdDeviceDeal(@Body jcSwitchEntity: JcSwitchEntity): BaseResponse<String>

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/cmd/device/deal")
    suspend fun cmdInfraredDeviceDeal(@Body infraredEntity: InfraredEntity): BaseResponse<String>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("device/controller/deal")
    suspend fun cmdWiFiSend(@Body jcSwitchEntity: JcSwitchEntity): BaseResponse<String>

    /**
     * The whole room change travels as the single param query value, in a format built by callers.
     */
    @PUT("device/modifyRoomId")
    suspend fun modifyDeviceRoom(@Query("param") param: String): BaseResponse<Boolean>

    /**
     * A form POST to the path that fetchZigbeeDevices reads with GET.
     */
    @FormUrlEncoded
    @POST("device/gateway/list")
    suspend fun fetchGatewayDevices(@Field("gatewayId") gatewayId: String): BaseResponse<List<Device>>

    @FormUrlEncoded
    @POST("device/set/group")
    suspend fun addDeviceSetGroup(@Field("deviceId") deviceId: String, @Field("groupList") groupList: String): BaseResponse<Boolean>

    @DELETE("group/del/one/device")
    suspend fun deleteDeviceGroup(@Query("relationId") relationId: String): BaseResponse<Boolean>

    @GET("wasu/get/{homeId}")
    suspend fun fetchWasuDevices(@Path("homeId") homeId: String): BaseResponse<List<Device>>

    /**
     * pushType is always sent. roomId and prodId default to null and are then left out of the
     * query string.
     */
    @PUT("device/modify")
    suspend fun modifyDevice(@Query("deviceId") deviceId: String, @Query("imgUrl") imgUrl: String, @Query("name") name: String, @Query("pushType") pushType: Int, @Query("roomId") roomId: String? = null, @Query("prodId") prodId: String? = null): BaseResponse<Device>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("device/modify")
    suspend fun modifyWiFiDevice(@Body wiFiDeviceEntity: WiFiDeviceEntity): BaseResponse<Device>

    @GET("device/get/group/relation")
    suspend fun groupBindingDevice(@Query("deviceId") deviceId: String, @Query("homeId") homeId: String
    ): BaseResponse<String>

    /**
     * The Kotlin parameter deviceId is sent under the query name id.
     */
    @DELETE("infraredDevice/delete")
    suspend fun deleteIRDevice(@Query("id") deviceId: String): BaseResponse<Any>

    @GET("infraredDevice/airDeviceList")
    suspend fun centerAcList(@Query("deviceId") deviceId: String): BaseResponse<List<Device>>

    /**
     * Paging is controlled by pageNum and pageSize, both of which callers must supply. time is
     * passed through unchanged.
     */
    @GET("message/temperatureControl/log")
    suspend fun getTemperatureControlLog(
            @Query("gatewayMac") gatewayMac: String,
            @Query("deviceMac") deviceMac: String,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("time") time: Long
    ): BaseResponse<ThreeInOneLogEntity>

    @PUT("action/modify")
    suspend fun modifyDeviceAction(@Query("deviceId") deviceId: String, @Query("action") action: String): BaseResponse<Any>

    /**
     * name is required, while roomId, imgUrl and prodId are dropped from the query when null. A
     * caller can therefore rename the device without touching the other values.
     */
    @PUT("infraredDevice/modify")
    suspend fun modifyIRDevice(
            @Query("id") id: String,
            @Query("name") name: String,
            @Query("roomId") roomId: String? = null,
            @Query("imgUrl") imgUrl: String? = null,
            @Query("prodId") prodId:String? =null): BaseResponse<Device>

    @FormUrlEncoded
    @POST("infraredDevice/addCADeviceList")
    suspend fun addCenterChildAc(
            @Field("homeId") homeId: String,
            @Field("deviceId") deviceId: String,
            @Field("CAList") cAList: String
    ): BaseResponse<Boolean>

    /**
     * Returns the same wrapper type as addRelation; only the path differs between the two.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("relation/add/zigbee/ac")
    suspend fun addRelationPartner(
            @Body map: Map<String, String>
    ): BaseResponse<DataObject<MutableList<acEndDeviceMessage>>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("relation/add/ac")
    suspend fun addRelation(
            @Body map: Map<String, String>
    ): BaseResponse<DataObject<MutableList<acEndDeviceMessage>>>

    /**
     * Every field is required here; addLinkageCustomize posts to the same path with nullable
     * fields plus actions and startSwitchState.
     */
    @FormUrlEncoded
    @POST("/api/linkage/add")
    suspend fun addLinkageIng(@Field("endId") endId: String,
                              @Field("startDeviceId") startDeviceId: String,
                              @Field("endType") endType: String,
                              @Field("mode") mode: String): BaseResponse<Boolean>

    @GET("message/unReadSystemMessageCount")
    suspend fun fetchUnreadMsgCount(@Query("messageType") messageType:String): BaseResponse<String>

    @GET("jointControlRelation/get")
    suspend fun fetchCombinedControl(@Query("startDeviceMac") startDeviceMac: String, @Query("startDeviceNum") startDeviceNum: String, @Query("gateWayId") gateWayId: String): BaseResponse<List<CombinedControl>>

    /**
     * Unlike fetchCombinedControl, this call takes no startDeviceNum and uses its own path.
     */
    @GET("jointControlRelation/get_4030")
    suspend fun fetchMagicCombinedControl(@Query("startDeviceMac") startDeviceMac: String, @Query("gateWayId") gateWayId: String): BaseResponse<List<CombinedControl>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("jointControlRelation/add")
    suspend fun addCombinedControl(@Body combinedControl: CombinedControl): BaseResponse<CombinedControl>

    @GET("relation/get")
    suspend fun getfeathCenterAcJointControl(@Query("startDeviceId") startDeviceId: String): BaseResponse<DataObject<MutableList<acEndDeviceMessage>>>

    @DELETE("relation/delete/ac")
    suspend fun unbindCenterAcJointControl(@Query("id") id: String): BaseResponse<String>

    /**
     * Both the relation id and the start device's MAC are required query values. The result is an
     * Int.
     */
    @DELETE("jointControlRelation/delete")
    suspend fun deleteCombinedControl(@Query("id") id: String,@Query("startDeviceMac") startDeviceMac: String): BaseResponse<Int>

    @DELETE("/api/jointControlRelation/clear/relation")
    suspend fun deviceClearJointControl(@Query("startDeviceMac") startDeviceMac: String): BaseResponse<String>

    @DELETE("relation/clear")
    suspend fun deleteCenterAcJointControl(@Query("startDeviceId") startDeviceId: String): BaseResponse<String>

    /**
     * A different path and query name from deleteZigbeeDevice: id here, deviceId there.
     */
    @DELETE("device/del")
    suspend fun deleteWifiDevice(@Query("id") deviceId: String): BaseResponse<String>

    @DELETE("device/delete")
    suspend fun deleteZigbeeDevice(@Query("deviceId") deviceId: String): BaseResponse<Boolean>

    @GET("/api/password/share/base/message")
    suspend fun fetchDeviceMacPwd(@Query("deviceMac") deviceMac: String, @Query("type") type: String): BaseResponse<LockTimeEntity>

    /**
     * A PUT with every field in the query string and no body.
     */
    @PUT("fingerprint/modify")
    suspend fun modifyFingerprint(@Query("id") id: String, @Query("number") number: String, @Query("name") name: String, @Query("sceneId") sceneId: String): BaseResponse<SmartLockFingerprint>

    /**
     * Takes the same fields as modifyFingerprint, except that deviceId replaces id.
     */
    @FormUrlEncoded
    @POST("fingerprint/add")
    suspend fun addFingerprint(@Field("deviceId") deviceId: String, @Field("number") number: String, @Field("name") name: String, @Field("sceneId") sceneId: String): BaseResponse<SmartLockFingerprint>

    @GET("fingerprint/list")
    suspend fun fetchFingerprints(@Query("deviceId") deviceId: String): BaseResponse<List<SmartLockFingerprint>>

    @DELETE("fingerprint/delete")
    suspend fun deleteFingerprint(@Query("id") id: String): BaseResponse<Boolean>

    @FormUrlEncoded
    @POST("shortcut/add")
    suspend fun addDeviceShortcut(@Field("deviceId") deviceId: String, @Field("name") name: String): BaseResponse<DeviceShortcut>

    @GET("shortcut/list")
    suspend fun fetchDeviceShortcuts(@Query("deviceId") deviceId: String): BaseResponse<List<DeviceShortcut>>

    @DELETE("fingerprint/delete")
    suspend fun deleteDeviceShortcut(@Query("id") id: String): BaseResponse<Boolean>

    @FormUrlEncoded
    @POST("sceneControllerBinding/add")
    suspend fun bindScenePanelButton(@Field("deviceId") deviceId: String, @Field("localSceneId") localSceneId: String, @Field("sceneSetName") sceneSetName: String, @Field("wayNumber") wayNumber: Int): BaseResponse<ScenePanelButton>

    @GET("sceneControllerBinding/list")
    suspend fun fetchScenePanelButtons(@Query("deviceId") deviceId: String): BaseResponse<List<ScenePanelButton>>

    @DELETE("sceneControllerBinding/delete")
    suspend fun unbindScenePanelButton(@Query("id") id: String): BaseResponse<Boolean>

    /**
     * gatewayId and zdrwbz are omitted from the query when null. gatewayPush defaults to 1 and is
     * dropped only if a caller passes null explicitly.
     */
    @PUT("gateway/modify")
    suspend fun modifyGateway(@Query("gatewayId") gatewayId: String? = null, @Query("imgUrl") imgUrl: String, @Query("wifiIp") wifiIp: String, @Query("name") name: String, @Query("zdrwbz") zdrwbz: String? = null, @Query("gatewayPush") gatewayPush: Int? = 1): BaseResponse<Gateway>

    /**
     * Needs both homeId and gatewayId, whereas unbindingGateway below identifies the gateway by
     * gatewayId alone on a different path.
     */
    @DELETE("gateway/delete")
    suspend fun deleteGateway(@Query("homeId") homeId: String, @Query("gatewayId") gatewayId: String): BaseResponse<Boolean>

    @DELETE("gateway/deleteGateway")
    suspend fun unbindingGateway(@Query("gatewayId") gatewayId: String): BaseResponse<Boolean>

    @FormUrlEncoded
    @POST("gateway/clear")
    suspend fun clearGateway(@Field("homeId") homeId: String): BaseResponse<Boolean>

    @GET("gateway/getMac")
    suspend fun getBojinMac(@Query("zigbeeMac") zigbeeMac: String): BaseResponse<String>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("gateway/add")
    suspend fun addGateway(@Body gateway: Gateway): BaseResponse<Gateway>

    @GET("message/device/today")
    suspend fun fetchDeviceTodayLog(@Query("gatewayMac") gatewayMac: String, @Query("deviceMac") deviceMac: String): BaseResponse<List<DeviceLog>>

    /**
     * start and end bound the counted window, and both are passed as Long values without
     * conversion.
     */
    @GET("message/device/count")
    suspend fun fetchDeviceLogCount(@Query("gatewayMac") gatewayMac: String, @Query("deviceMac") deviceMac: String, @Query("start") start: Long, @Query("end") end: Long): BaseResponse<List<DeviceLogCount>>

    /**
     * pageSize defaults to 20 when callers leave it out, so page pageNum covers the entries after
     * the first (pageNum × 20) only if the server counts pages from zero.
     */
    @GET("message/device")
    suspend fun fetchDeviceLogs(@Query("gatewayMac") gatewayMac: String, @Query("deviceMac") deviceMac: String, @Query("start") start: Long, @Query("end") end: Long, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 20): BaseResponse<List<DeviceLog>>

    /**
     * Same query as fetchEnergylog. This relative path resolves under the base URL's path, while
     * fetchEnergylog's absolute /api path resolves from the host root.
     */
    @GET("message/metering")
    suspend fun fetchElectricLog(@Query("deviceMac") deviceMac: String, @Query("time") time: Long): BaseResponse<TodayElectricityDate>

    @FormUrlEncoded
    @POST("cmd/close/all")
    suspend fun allCloseDevice(@Field("gatewayId") gatewayId: String): BaseResponse<Any>

    @GET("/api/message/metering")
    suspend fun fetchEnergylog(@Query("deviceMac") deviceMac: String, @Query("time") time: Long): BaseResponse<TodayElectricityDate>

    /**
     * Parameter order is deviceMac then gatewayMac, the reverse of fetchDeviceTodayLog. The query
     * names, not the positions, decide what the server receives.
     */
    @GET("/api/message/device/today")
    suspend fun fetchDevicelog(@Query("deviceMac") deviceMac: String, @Query("gatewayMac") gatewayMac: String): BaseResponse<List<TodayElectricEntity>>
    @GET("/api/message/device/day")
    suspend fun fetchDeviceDaylog(@Query("deviceMac") deviceMac: String, @Query("gatewayMac") gatewayMac: String,@Query("time") time: Long): BaseResponse<List<DeviceDayLog>>

    /**
     * The timed-task CRUD uses one path, /api/gateway/timed, with POST, GET, PUT and DELETE
     * selecting the operation.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/gateway/timed")
    suspend fun addGatewayTimedTask(@Body timedTask: TimedTask): BaseResponse<Boolean>

    @GET("/api/gateway/timed")
    suspend fun getGatewayTimedTask(@Query("gatewayId") gatewayId: String): BaseResponse<List<GatewayTimedTask>>

    /**
     * Shares PUT /api/gateway/timed with modifyGatewayTimedTaskEnable; only the body type differs.
     * No Content-Type header is declared here, so the body's media type comes from the converter.
     */
    @PUT("/api/gateway/timed")
    suspend fun modifyGatewayTimedTask(@Body modifytimedTask: ModifyTimedTask): BaseResponse<Boolean>

    @PUT("/api/gateway/timed")
    suspend fun modifyGatewayTimedTaskEnable(@Body modifyTimedTaskEnable: ModifyTimedTaskEnable): BaseResponse<Boolean>
    @DELETE("/api/gateway/timed")
    suspend fun deleteGatewayTimingTask(@Query("id") id: String): BaseResponse<String>

    /**
     * A null gatewayId drops the query parameter, sending the DELETE with no gatewayId at all.
     */
    @DELETE("/api/gateway/timed/clear")
    suspend fun clearGatewayTimedTask(@Query("gatewayId") gatewayId: String?): BaseResponse<String>

    @GET("/api/device/timedTask/show")
    suspend fun getTimedTask(@Query("zigbeeMac") zigbeeMac: String): BaseResponse<List<TimedTaskReqDTO>>

    @DELETE("/api/linkage/delete")
    suspend fun deleteDeviceLinkage(@Query("id") id: String?): BaseResponse<Boolean>

    /**
     * Each null filter is left out of the query string, so callers can filter by any subset of the
     * three.
     */
    @GET("/api/linkage/list")
    suspend fun getLinkageList(@Query("gatewayId") gatewayId: String?,
    @Query("startDeviceMac") startDeviceMac: String?,
    @Query("startProductType") startProductType: String?): BaseResponse<List<LinkageEntity>>

    /**
     * Posts to the same path as addLinkageIng with two extra fields. Any null field is not sent.
     */
    @FormUrlEncoded
    @POST("/api/linkage/add")
    suspend fun addLinkageCustomize(@Field("endId") endId: String?,
                          @Field("startDeviceId") startDeviceId: String?,
                          @Field("actions") actions: String?,
                          @Field("endType") endType: String?,
                          @Field("mode") mode: String?,
                          @Field("startSwitchState") startSwitchState: String?): BaseResponse<Boolean>

    /**
     * Updates go in the query string rather than a body. Null values are omitted, so the server
     * receives only the values the caller supplied.
     */
    @PUT("/api/linkage/update")
    suspend fun updateLinkage(@Query("endId") endId: String?,
                          @Query("actions") actions: String?,
                          @Query("endType") endType: String?,
                          @Query("id") id: String?,
                          @Query("mode") mode: String?): BaseResponse<Boolean>

    /**
     * These bed relation calls use snake_case query names (bed_id, relation_id), unlike the
     * camelCase names elsewhere.
     */
    @GET("bed/fun/relation")
    suspend fun fetchSmartWifiBedRelation(@Query("bed_id") bed_id: String): BaseResponse<List<BedRelationEntity>>

    @DELETE("bed/fun/relation")
    suspend fun deleteRelationshipBed(@Query("relation_id") relation_id: String): BaseResponse<Boolean>

    /**
     * Both update and add send a JSON map to bed/fun/relation, and both return the relation list.
     * PUT and POST select the operation.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("bed/fun/relation")
    suspend fun updRelationshipBed(@Body map: Map<String, String>): BaseResponse<List<BedRelationEntity>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("bed/fun/relation")
    suspend fun addBedRelation(@Body map: Map<String, String>): BaseResponse<List<BedRelationEntity>>

    /**
     * Sends exactly the same request as deviceClearAllGroup below.
     */
    @DELETE("/api/device/clear/all/group")
    suspend fun clearDeviceGroup(@Query("deviceId") deviceId: String): BaseResponse<String>

    @DELETE("/api/device/clear/all/group")
    suspend fun deviceClearAllGroup(@Query("deviceId") deviceId: String): BaseResponse<String>

    /**
     * The device is looked up by MAC rather than by id, and a single DelayedDeviceBean is
     * returned.
     */
    @GET("device/delay/time")
    suspend fun queryDelayedTime(@Query("deviceMac") deviceMac: String): BaseResponse<DelayedDeviceBean>
}
