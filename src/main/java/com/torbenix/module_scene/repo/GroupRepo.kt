/*
 * Repository for groups that pairs a Room scene database with the scene Retrofit API. Remote calls
 * either switch to Dispatchers.IO with withContext or go through easyRequest, and most read the
 * current home from the "home_id" preference at call time. Local reads return Flows or lists from
 * groupDao, and writes go straight to the DAOs. Group control commands decode the group's action
 * JSON into DoubleColorTempProperty so its fade duration travels with every request. A shared
 * instance is built lazily through the companion's INSTANCE.
 */
package com.torbenix.module_scene.repo

import androidx.room.withTransaction
import com.torbenix.module_device.entity.DelayedGroupBean
import com.torbenix.module_device.entity.GroupParamBean
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_scene.net.SceneRetrofitClient
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class GroupRepo {

    /**
     * The database and the three DAOs below are created once per instance, so every DAO works on
     * the same database that deleteRelation's transaction runs against.
     */
    internal val db = SceneDatabase.getInstance(AppHelper.getContext())

    internal val groupDao = db.groupDao()
    internal val groupQuickRelationDao = db.groupQuickRelationDao()
    internal val groupDeviceRelationDao = db.groupDeviceRelationDao()
    internal val sceneApi = SceneRetrofitClient.apiService


    /**
     * fetchGroupScenes, fetchGroups and fetchGroupScenes2 all call GET group/list for the current
     * home; fetchGroups and fetchGroupScenes2 also refresh the local tables.
     */
    suspend fun fetchGroupScenes(): BaseResponse<List<Group>> = withContext(Dispatchers.IO) {
        // The home id is read on every call, so after a home switch the next request targets the
        // new home.
        return@withContext sceneApi.groupScenes(SPUtil.getString("home_id"))
    }

    suspend fun fetchGroups(): BaseResponse<List<Group>> = withContext(Dispatchers.IO) {
        return@withContext fetchGroupsBody()
    }

    suspend fun fetchGroupScenes2(): BaseResponse<List<Group>> = withContext(Dispatchers.IO) {
        return@withContext fetchGroupScenes2Body()
    }

    suspend fun fetchHomeGroupS(homeId: String): Flow<List<Group>> = withContext(Dispatchers.IO) {
        // Only obtaining the Flow happens inside withContext; collecting it is left to the caller.
        return@withContext groupDao.getLocalGroupScenes2(homeId)
    }

    /**
     * Not suspend, and the home comes from preferences rather than a parameter, unlike
     * fetchHomeGroupS.
     */
    fun fetchLocalGroupScenes(): Flow<List<Group>> {
        return groupDao.getLocalGroupScenes(SPUtil.getString("home_id"))
    }

    suspend fun fetchLocalGroup(deviceId:String): Flow<Group?> = withContext(Dispatchers.IO) {
        // The Flow's element is nullable, so collectors must handle a null group.
        return@withContext groupDao.getlocalGroup(deviceId)
    }

    suspend fun fetchLocalGroupScenesTypeNotFlow(type: String): List<Group> = withContext(Dispatchers.IO) {
        return@withContext groupDao.getLocalGroupScenesTypeNotFlow(SPUtil.getString("home_id"),type)
    }

    suspend fun updateGroupnameScenes(name: String,id:String) {
        // Runs in the caller's context, unlike its neighbours that switch to IO.
        groupDao.updateGroupnameScenes(name,id)
    }

    suspend fun addGroup(name: String,type: String):BaseResponse<Group> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.addGroup(SPUtil.getString("home_id"), name, type)
    }

    suspend fun deleteGroup(groupScene: Group): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.deleteGroup(groupScene.id)
    }

    /**
     * Renames the group; the group's duration (双色温工程性组，action存有时间) goes along as the action.
     */
    suspend fun modifygroupnetwork(group: Group, name: String): BaseResponse<Group> = coroutineScope {
        easyRequest {
            // If group.action is null, Gson returns null and the elvis falls back to a default
            // DoubleColorTempProperty, so its default duration is sent; malformed JSON throws
            // inside easyRequest.
            val property = Gson().fromJson(group.action, DoubleColorTempProperty::class.java) ?: DoubleColorTempProperty()
            // The body is the serialized map, e.g. duration 3 gives {"duration":3}; only the name
            // changes while id and type are passed through.
            sceneApi.modifyGroup(Gson().toJson(hashMapOf("duration" to property.duration)), name, group.id, group.type)
        }
    }

    suspend fun modifyGroupAction(group: Group, duration: Int): BaseResponse<Group> = coroutineScope {
        easyRequest {
            // Replaces the duration but keeps the name; the local action row is not changed here,
            // and updateLocalAction writes it separately.
            sceneApi.modifyGroup(Gson().toJson(hashMapOf("duration" to duration)), group.name, group.id, group.type)
        }
    }

    suspend fun updateLocalAction(action:String,groupId:String): Unit = withContext(Dispatchers.IO){
        groupDao.updateLocalAction(action,groupId)
    }

    suspend fun updateLocalQuickRelation(groupQuickRelationBean: GroupQuickRelationBean): Unit = withContext(Dispatchers.IO) {
        groupQuickRelationDao.insertQuickRelation(groupQuickRelationBean)
    }

    /**
     * The return type is nullable, unlike the other API wrappers.
     */
    suspend fun addPersonalityGroup(groupId:String,name:String,brightness:Int,colorTemperature:Int): BaseResponse<GroupQuickRelationBean>? = withContext(Dispatchers.IO){
        return@withContext sceneApi.personalityGroup(groupId, name, brightness, colorTemperature)
    }

    /**
     * Duration and relation id come from the bean, not the parameters.
     */
    suspend fun modifyPersonalityGroup(groupQuickRelationBean: GroupQuickRelationBean, name: String, brightness: Int, colorTemperature: Int): BaseResponse<GroupQuickRelationBean> = coroutineScope {
        easyRequest {
            // This modifyGroup overload takes quick-relation fields, and duration and relation id
            // come from the bean unchanged.
            sceneApi.modifyGroup(groupQuickRelationBean.groupId, name, brightness, colorTemperature, groupQuickRelationBean.duration, groupQuickRelationBean.id)
        }
    }

    suspend fun deletePersonalityGroup(groupQuickRelationBean: GroupQuickRelationBean): BaseResponse<Boolean> = withContext(Dispatchers.IO){
        return@withContext sceneApi.deletePersonalityGroup(groupQuickRelationBean.id)
    }

    suspend fun addDeviceAllGroup(deviceId:String,groupId:String,type:String) : BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.cmdAddGroup(deviceId, groupId, type)
    }

    suspend fun deleteDeviceGroup(groupDeviceRelationBean: GroupDeviceRelationBean): BaseResponse<Boolean> = withContext(Dispatchers.IO){
        return@withContext sceneApi.deleteGroupDevice(groupDeviceRelationBean.id)
    }

    /**
     * 在事务中删除本地设备与分组的关联关系
     */
    suspend fun deleteRelation(groupDeviceRelationBeanId: String) {
        // A single delete wrapped in a transaction on the shared database.
        db.withTransaction {
            groupDeviceRelationDao.deleteGroupDeviceById(groupDeviceRelationBeanId)
        }
    }

    suspend fun controlGroupBrightnessColorTemp(group: Group, brightness: Int, colorTemperature: Int, delayTime: Int = 0): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // A brightness of 0 only switches the group on, keeping its last brightness.
        return@withContext cmdGroupWithDuration(group, if (brightness == 0) "TurnOnRequest" else "SetBrightnessPercentageRequest", brightness, colorTemperature, delayTime)
    }

    suspend fun openGroupDeobleTemp(group: Group, brightness: Int, colorTemperature: Int, delayTime: Int = 0):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // Same path as controlGroupBrightnessColorTemp, but always sends TurnOnRequest whatever
        // the brightness.
        return@withContext cmdGroupWithDuration(group, "TurnOnRequest", brightness, colorTemperature, delayTime)
    }

    suspend fun closeGroupDeobleTemp(group: Group, brightness: Int, colorTemperature: Int, delayTime: Int = 0):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // Sends TurnOffRequest; brightness and colour temperature are still passed through.
        return@withContext cmdGroupWithDuration(group, "TurnOffRequest", brightness, colorTemperature, delayTime)
    }

    /**
     * POST group/group/control with the fade duration stored in the group's action.
     */
    private suspend fun cmdGroupWithDuration(group: Group, mode: String, brightness: Int, colorTemperature: Int, delayTime: Int): BaseResponse<Boolean> {
        // Unlike modifygroupnetwork this parse runs outside easyRequest, so a JSON error
        // propagates to the caller.
        val property = Gson().fromJson(group.action, DoubleColorTempProperty::class.java) ?: DoubleColorTempProperty()
        // The duration travels in its own map, separate from delayTime, which defaults to 0 in
        // every public caller.
        return sceneApi.cmdGroup(group.id, mode, brightness, colorTemperature, delayTime, hashMapOf("duration" to property.duration))
    }

    suspend fun queryDevicedelaytime(gatewayMac:String): BaseResponse<DelayedGroupBean> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.queryDelayedTime(gatewayMac)
    }

    /**
     * Parameter order differs: this takes (group, delayTime, brightness, colorTemperature) and
     * forwards (group, brightness, colorTemperature, delayTime).
     */
    suspend fun settingDelayTime(group: Group, delayTime: Int, brightness: Int = 0, colorTemperature: Int = 0):BaseResponse<Boolean> =
        settingDelayTimeRequest(group, brightness, colorTemperature, delayTime)

    suspend fun settingDelayLampTime(group: Group, delayTime: Int): BaseResponse<String> =
        settingDelayLampTimeRequest(group, delayTime)

    /**
     * Lamp and RGBW cancellation both end in cancelGroupDelay.
     */
    suspend fun cancelSendingDelayLamp(group: Group): BaseResponse<String> = cancelGroupDelay(group)

    suspend fun cancelSendingDelay(group: Group, delayTime: Int = 0, brightness: Int = 0, colorTemperature: Int = 0):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // Cancels through group/control with the duration map, whereas cancelGroupDelay uses
        // cmdGroupDeal with only the group id.
        return@withContext cmdGroupWithDuration(group, "CancelDelayRequest", brightness, colorTemperature, delayTime)
    }

    suspend fun settingDelayTimeRgbw(group: Group, delayTime: Int): BaseResponse<String> =
        settingDelayTimeRgbwRequest(group, delayTime)

    suspend fun cancelSendingDelayRgbw(group: Group): BaseResponse<String> = cancelGroupDelay(group)

    /**
     * Cancels a running delay-off by groupId alone.
     */
    private suspend fun cancelGroupDelay(group: Group): BaseResponse<String> = coroutineScope {
        easyRequest {
            // Only controlType is set on the control params; no actions are attached.
            sceneApi.cmdGroupDeal(GroupParamBean(group.id, "CONTROL", ControlParamBean().apply { controlType = "CancelDelayRequest" }))
        }
    }

    /**
     * Not suspend, so the result type and threading are those of the DAO method.
     */
    fun getlocalGroupName(groupId:String) = groupDao.getlocalGroupName(groupId)

    suspend fun groupRelayOpenOrClose(groupId: String, open: String): BaseResponse<String> = coroutineScope {
        easyRequest {
            val bean = GroupParamBean(groupId, "CONTROL")
            bean.controlParam = ControlParamBean().apply {
                // Any value other than "1" or "2", e.g. "0" or "3", sends PauseRequest.
                controlType = when (open) {
                    "1" -> "TurnOnRequest"//开
                    "2" -> "TurnOffRequest"//关
                    else -> "PauseRequest"//暂停
                }
                actions = Actions().apply {
                    // A delay of 0 asks for the command to run without delay.
                    delayTime = 0
                }
            }
            sceneApi.cmdGroupDeal(bean)
        }
    }

    suspend fun controlDeviceSwitch(groupId:String,progress: Int): BaseResponse<String> =
        // Any non-zero progress, including negatives, turns the group on. Only 0 turns it off.
        groupRelayOpenOrClose(groupId, if (progress != 0) "1" else "2")

    /**
     * Generic types are erased at runtime, so this unchecked cast never fails here; a mismatched
     * payload only fails where its data is read.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun groupModeOrControl(group: Group,modeIndex: Int): BaseResponse<String> = withContext(Dispatchers.IO) {
        return@withContext groupModeOrControlBody(group, modeIndex) as BaseResponse<String>
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun groupModeOrControlClose(group: Group): BaseResponse<String> = withContext(Dispatchers.IO) {
        return@withContext groupModeOrControlCloseBody(group) as BaseResponse<String>
    }


    suspend fun setNewLampOpenColor(group: Group,red:Int,green:Int,blue:Int): BaseResponse<String> = withContext(Dispatchers.IO){
        val jsonObject = JsonObject().apply {
            // Colour values are inserted without range checks, e.g. red=255, green=0, blue=0
            // yields "color=True,red=255,green=0,blue=0".
            addProperty("action", "color=True,red=$red,green=$green,blue=$blue")
        }
        return@withContext sceneApi.controlDeviceGroup(group.id, jsonObject)
    }

    suspend fun newLampWiteOpenColor(group: Group,brightness:Int): BaseResponse<String> = withContext(Dispatchers.IO){
        val jsonObject = JsonObject().apply {
            // Sends only a brightness under action_brightness, with no colour components.
            addProperty("action", "color=True,action_brightness=$brightness")
        }
        return@withContext sceneApi.controlDeviceGroup(group.id, jsonObject)
    }

    suspend fun setNewLampOpenModelColor(group:Group,mode:String): BaseResponse<String> = withContext(Dispatchers.IO){
        val jsonObject = JsonObject().apply {
            // The mode string is inserted verbatim after model_num=.
            addProperty("action", "color=True,model_num=$mode")
        }
        return@withContext sceneApi.controlDeviceGroup(group.id, jsonObject)
    }

    companion object {
        /**
         * SYNCHRONIZED makes the first access from any thread build one instance, which also opens
         * the database and creates the DAOs.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GroupRepo()
        }
    }
}
