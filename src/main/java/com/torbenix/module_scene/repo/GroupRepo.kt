package com.torbenix.module_scene.repo

import androidx.room.withTransaction
import com.torbenix.module_device.entity.DelayedGroupBean
import com.torbenix.module_scene.net.SceneApiService
import com.torbenix.module_scene.net.SceneRetrofitClient
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.dao.GroupDao
import com.torbenix.service_scene.db.dao.GroupDeviceRelationDao
import com.torbenix.service_scene.db.dao.GroupQuickRelationDao
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class GroupRepo {

    /**
     * The database comes from the application context, so the repository does not hold a reference
     * to any Activity.
     */
    private val db = SceneDatabase.getInstance(AppHelper.getContext())

    private val groupDao = db.groupDao()
    private val groupQuickRelationDao = db.groupQuickRelationDao()
    private val groupDeviceRelationDao = db.groupDeviceRelationDao()
    private val sceneApi = SceneRetrofitClient.apiService


    /**
     * fetchGroupScenes, fetchGroups and fetchGroupScenes2 all call the same getGroup endpoint.
     */
    suspend fun fetchGroupScenes(): BaseResponse<MutableList<Group>?> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.getGroup()
    }

    suspend fun fetchGroups(): BaseResponse<MutableList<Group>?> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.getGroup()
    }

    suspend fun fetchGroupScenes2(): BaseResponse<MutableList<Group>?> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.getGroup()
    }

    suspend fun fetchHomeGroupS(homeId: String): Flow<List<Group>> = withContext(Dispatchers.IO) {
        return@withContext groupDao.getLocalGroupScenes2(homeId)
    }

    fun fetchLocalGroupScenes(): Flow<List<Group>> {
        // home_id is read from SharedPreferences when the Flow is created. Switching homes later
        // needs a fresh call to observe the new home.
        return groupDao.getLocalGroupScenes(SPUtil.getString("home_id"))
    }

    suspend fun fetchLocalGroup(deviceId:String): Flow<Group?> = withContext(Dispatchers.IO) {
        return@withContext groupDao.getlocalGroup(deviceId)
    }

    suspend fun fetchLocalGroupScenesTypeNotFlow(type: String): List<Group> = withContext(Dispatchers.IO) {
        // Reads the same stored home_id as fetchLocalGroupScenes, so results follow whichever home
        // was last saved.
        return@withContext groupDao.getLocalGroupScenesTypeNotFlow(SPUtil.getString("home_id"),type)
    }

    /**
     * This is not wrapped in Dispatchers.IO, so it relies on the DAO's own threading for the
     * suspend call.
     */
    suspend fun updateGroupnameScenes(name: String,id:String) {
        groupDao.updateGroupnameScenes(name,id)
    }

    suspend fun addGroup(name: String,type: String):BaseResponse<Group> = withContext(Dispatchers.IO) {
        val bean = GroupForm(name = name, groupType = type)
        return@withContext sceneApi.addGroup(bean)
    }

    suspend fun deleteGroup(groupScene: Group): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.deleteGroup(groupScene.id)
    }


    suspend fun modifygroupnetwork(group: Group,name:String): BaseResponse<Group> = withContext(Dispatchers.IO) {
        // The meshId is filled from the name parameter, while the group keeps its existing name.
        // groupType is forced to "mesh" and macList is cleared.
        val bean = GroupForm(model = group.model, name = group.name, groupType = "mesh", macList = listOf(), defaultOnState = group.defaultOnState?.value ?: DefaultOnState.ON.value, meshId = name, sequence = group.sequence)
        return@withContext sceneApi.modifyGroup(group.id, bean)
    }

    suspend fun modifyGroupAction(group: Group,duration:Int): BaseResponse<Group> = withContext(Dispatchers.IO) {
        // Only a duration of exactly 1 carries the stored switchAction, sending an empty string
        // when none is set. Every other value omits it from the form.
        val bean = if (duration == 1) {
            // A missing defaultOnState falls back to ON, so the server never receives a null
            // state.
            GroupForm(model = group.model, name = group.name, groupType = group.groupType, macList = listOf(), defaultOnState = group.defaultOnState?.value ?: DefaultOnState.ON.value,  sequence = group.sequence, switchAction = group.switchAction?.action ?: "")
        } else {
            GroupForm(model = group.model, name = group.name, groupType = group.groupType, macList = listOf(), defaultOnState = group.defaultOnState?.value ?: DefaultOnState.ON.value,  sequence = group.sequence)
        }
        return@withContext sceneApi.modifyGroup(group.id, bean)
    }

    suspend fun updateLocalAction(action:String,groupId:String): Unit = withContext(Dispatchers.IO){
        groupDao.updateLocalAction(switchAction(action),groupId)
    }

    suspend fun updateLocalQuickRelation(groupQuickRelationBean: GroupQuickRelationBean): Unit = withContext(Dispatchers.IO) {
        groupQuickRelationDao.insertQuickRelation(groupQuickRelationBean)
    }

    suspend fun addPersonalityGroup(groupId:String,name:String,brightness:Int,colorTemperature:Int): BaseResponse<GroupQuickRelationBean>? = withContext(Dispatchers.IO){
        // Both brightness and colorTemperature are converted to Float for the form. No sequence is
        // set when adding.
        var bean = GroupRelationForm(
            name = name,
            lightBrightness = brightness.toFloat(),brightnessColor = colorTemperature.toFloat()
        )
        return@withContext sceneApi.addPersonalityGroup(groupId,bean)
    }

    suspend fun modifyPersonalityGroup(groupQuickRelationBean: GroupQuickRelationBean,name: String,brightness: Int,colorTemperature: Int): BaseResponse<GroupQuickRelationBean> = withContext(Dispatchers.IO){
        // The existing sequence is kept, so editing does not reorder the quick relation.
        val bean = GroupRelationForm(
            name = name,
            lightBrightness = brightness.toFloat(),brightnessColor = colorTemperature.toFloat(),sequence = groupQuickRelationBean.sequence)
        // The path uses the owning group's id together with the relation's id.
        return@withContext sceneApi.modifyGroupPersonality(
            groupQuickRelationBean.groupScene.id,
            groupQuickRelationBean.id,bean)
    }

    suspend fun deletePersonalityGroup(groupQuickRelationBean: GroupQuickRelationBean): BaseResponse<Boolean> = withContext(Dispatchers.IO){
        return@withContext sceneApi.deletePersonalityGroup(  groupQuickRelationBean.groupScene.id,  groupQuickRelationBean.id)
    }

    suspend fun addDeviceAllGroup(deviceId:String,groupId:String,type:String) : BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        val bean = DeviceGroupRelationForm(
            device = deviceId,
            deviceType = type
        )
        // The relation is posted under groupId, and the device type is passed as given.
        return@withContext sceneApi.addGroupDevice(groupId,bean)
    }

    suspend fun deleteDeviceGroup(groupDeviceRelationBean: GroupDeviceRelationBean): BaseResponse<Boolean> = withContext(Dispatchers.IO){
        return@withContext sceneApi.deleteGroupDevice(groupDeviceRelationBean.groupId,groupDeviceRelationBean.id)
    }

    /**
     * 在事务中删除本地设备与分组的关联关系
     */
    suspend fun deleteRelation(groupDeviceRelationBeanId: String) {
        // Runs as a Room transaction, so the deletion commits atomically with any writes made
        // inside the same block.
        db.withTransaction {
            groupDeviceRelationDao.deleteGroupDeviceById(groupDeviceRelationBeanId)
        }
    }

    suspend fun controlGroupBrightnessColorTemp(group: Group, brightness: Int, colorTemperature: Int, delayTime: Int = 0): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // A single device type means a homogeneous group, which gets color=True. Mixed types get
        // color=False. A brightness of 0 drops the brightness and colorTemp terms and sends only
        // the color flag.
        val bean = if (group.deviceType.size == 1) {
            val product = ProductManager.productFindCode(group.deviceType[0])
            val action = if (brightness == 0) "color=True" else {
                "color=True,action_brightness=$brightness,action_colorTemp=$colorTemperature"
            }
            // Plug lamps ignore the computed action and always receive plain "color=True", so
            // brightness and colorTemperature have no effect on them.
            if (product?.isPlugLamp==true){
                LightActionItemData(group.id, action = "color=True", delayTime = delayTime)
            }else{
                LightActionItemData(group.id, action = action, delayTime = delayTime)
            }
        } else {
            val action = if (brightness == 0) "color=False" else {
                "color=False,action_brightness=$brightness,action_colorTemp=$colorTemperature"
            }
            LightActionItemData(group.id, action = action, delayTime = delayTime)
        }
        return@withContext sceneApi.controlLightSend(arrayListOf(bean))
    }

    suspend fun openGroupDeobleTemp(
        group: Group,
        brightness: Int,
        colorTemperature: Int,
        delayTime: Int = 0
    ):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // The two dpid values are always 0 and 1 in some order. The "app_border" flag only decides
        // which channel is listed first in the batch.
        val indexA = if (SPUtil.getBoolean("app_border")) 0 else 1
        // With indexA of 0 this gives 1, and with 1 it gives 0, so both channels are always
        // addressed.
        val indexB = 1 - indexA//取反
        val bean = LightActionItemData(group.id, "color=True,dpid=${indexA}", delayTime)
        val bean2 = LightActionItemData(group.id, "color=True,dpid=${indexB}", delayTime)
        val action = arrayListOf(bean, bean2)
        return@withContext sceneApi.controlLightSend(action)
    }

    suspend fun closeGroupDeobleTemp(
        group: Group,
        brightness: Int,
        colorTemperature: Int,
        delayTime: Int = 0
    ):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        val indexA = if (SPUtil.getBoolean("app_border")) 0 else 1
        val indexB = 1 - indexA//取反
        val bean = LightActionItemData(group.id, "color=False,dpid=${indexA}", delayTime = delayTime)
        val bean2 = LightActionItemData(group.id, "color=False,dpid=${indexB}",delayTime = delayTime)
        val action = arrayListOf(bean,bean2)
        return@withContext sceneApi.controlLightSend(action)
    }

    suspend fun queryDevicedelaytime(gatewayMac:String): BaseResponse<DelayedGroupBean?> = withContext(Dispatchers.IO) {
        return@withContext sceneApi.queryDeviceDelayTime(gatewayMac)
    }

    suspend fun settingDelayTime(
        group: Group,
        delayTime: Int,
        brightness: Int = 0,
        colorTemperature: Int = 0
    ):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        val mutableListOf = mutableListOf<LightActionItemData>()
        // One entry per member device, each targeting group.id rather than the device. A device
        // whose product is unknown, or is neither single nor double colour temperature, gets an
        // empty action string.
        group.groupDevices.forEach { device ->
            var action = ""
            val uint = device.productCode
            val product = ProductManager.productFindCode(uint)
            if (product != null) {
                if (product.isDoubleColorTemperature) {
                    // Double colour temperature products pick a single dpid from "app_border": 0
                    // when the flag is set, otherwise 1.
                    action = "color=True,dpid=${if (SPUtil.getBoolean("app_border")) 0 else 1}"
                } else if (product.isSingleColorTemperature) {
                    action = "color=True"
                }
            }
            mutableListOf.add(LightActionItemData(group.id, action = action, delayTime = delayTime))
        }
        return@withContext sceneApi.controlLightSend(mutableListOf)
    }

    suspend fun settingDelayLampTime(group: Group, delayTime: Int): BaseResponse<String> = withContext(Dispatchers.IO){
        // Only the first device's mac and the first device code are used. An empty groupDevices or
        // deviceCodes throws IndexOutOfBoundsException.
        val bean = DirectiveMeshDelayData(group.groupDevices[0].mac, group.deviceCodes[0].toString(), delayed = delayTime, status = "add")
        return@withContext sceneApi.controlLightSendMeshDelayed(bean)
    }

    suspend fun cancelSendingDelayLamp(group: Group): BaseResponse<String> = withContext(Dispatchers.IO) {
        // Cancels using the same first-device mac and code as settingDelayLampTime, so both calls
        // must see the same member order to address the same lamp.
        val bean = CancelMeshDelayData(group.groupDevices[0].mac, group.deviceCodes[0].toString(), status = "cancel")
        return@withContext sceneApi.controlLightSendMeshDelayed(bean)
    }

    suspend fun cancelSendingDelay(
        group: Group,
        delayTime: Int = 0,
        brightness: Int = 0,
        colorTemperature: Int = 0
    ):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        val mutableListOf = mutableListOf<LightActionItemData>()
        // Same per-device build as settingDelayTime. Cancellation differs only in the default
        // delayTime of 0 that is sent with each entry.
        group.groupDevices.forEach { device ->
            var action = ""
            val uint = device.productCode
            val product = ProductManager.productFindCode(uint)
            if (product != null) {
                if (product.isDoubleColorTemperature) {
                    action = "color=True,dpid=${if (SPUtil.getBoolean("app_border")) 0 else 1}"
                } else if (product.isSingleColorTemperature) {
                    action = "color=True"
                }
            }
            mutableListOf.add(LightActionItemData(group.id, action = action, delayTime = delayTime))
        }
        return@withContext sceneApi.controlLightSend(mutableListOf)
    }

    suspend fun settingDelayTimeRgbw(
        group: Group,
        delayTime: Int,
    ): BaseResponse<String> = withContext(Dispatchers.IO){
        // The delay is scaled by the member count before sending, so the same delayTime yields a
        // different wire value for groups of different size.
        val time = delayTime.verticalDelayTimeCalculation(group.groupDevices.size)
        val bean = MultiControlDelay(group.id, timeDelayed =  time)
        return@withContext sceneApi.controlLightSendDelay(bean)
    }

    suspend fun cancelSendingDelayRgbw(
        group: Group,
    ): BaseResponse<String> = withContext(Dispatchers.IO){
        // Cancellation is keyed only by groupId, with no delay value.
        val bean = MultiControlDelay(delayType = "timing", action = "cancel", groupId =  group.id)
        return@withContext sceneApi.controlLightSendDelay(bean)
    }

    fun getlocalGroupName(groupId:String) = groupDao.getlocalGroupName(groupId)

    suspend fun groupRelayOpenOrClose(groupId:String,open: String): BaseResponse<String> = withContext(Dispatchers.IO){
        // The mapping is inverted: "0" sends action_relay=true, and any other value, including "1"
        // and empty, sends false.
        val optimizedOpen = if (open == "0") "true" else "false"
        val jsonObject = JsonObject()
        jsonObject.addProperty("action", "action_relay=${optimizedOpen}")
        return@withContext sceneApi.controlDeviceGroup(groupId,jsonObject)
    }

    suspend fun controlDeviceSwitch(groupId:String,progress: Int): BaseResponse<String> = withContext(Dispatchers.IO) {
        val jsonObject = JsonObject()
        // Any non-zero progress, including negatives, turns the relay on. Only 0 turns it off.
        jsonObject.addProperty("action", "action_relay=${progress != 0}")
        return@withContext sceneApi.controlDeviceGroup(groupId, jsonObject)
    }

    suspend fun groupModeOrControl(group: Group,modeIndex: Int): BaseResponse<String> = withContext(Dispatchers.IO) {
        val digit = group.deviceCodes.first()
        val deviceCodeType = getDeviceCodeType(digit)
        // Dispatch uses only the first device code, so a group whose devices carry differing codes
        // is driven by the payload for its first member. An empty deviceCodes throws
        // NoSuchElementException.
        val jsonObject = when (deviceCodeType.productCode) {
            in listOf(0xf16da) -> {//2050
                modeIndex.getNewType2050Data()
            }

            in listOf(0xf16d9) -> {//1000
                modeIndex.getNewType1000Data()
            }

            in listOf(0xf16ab,
                0xf16d4,//1001
                0xf16d5,//1004
                0xf1616,//1005 1006 1008 1009
                0xf171f,//1007
                0xf170d,//1011
            ) -> {
                modeIndex.getNewSceranSwitchData()
            }

            in listOf(0xf170e) -> {//0xf170e 2020
                modeIndex.getNewType2020Data()
            }

            in listOf(0xf171d) -> {//0xf171d 1010 四色灯+一键开关
                modeIndex.getNewFourSwitchData()
            }

            in listOf(0xf170f) -> {//0xf170f 4050 四色温带灌溉
                modeIndex.getNewType4050Data()
            }

            in listOf(0xf1713) -> {//0xf1713 3050 window类型
                modeIndex.getNewType3050Data()
            }

            in listOf(0xf1717) -> {//0xf1717 4000 SecretSpace 类型
                modeIndex.getNewType4000Data()
            }

            in listOf(0xf170a) -> {//0xf170a 3020 Rainbow 类型
                modeIndex.getNewRainBowData()
            }

            in listOf(0xf170c) -> {//0xf170c 0x500c setting 类型
                modeIndex.getNewType5000Data()
            }

            else -> {
                modeIndex.getNewRgbwData()
            }
        }
        return@withContext sceneApi.controlDeviceGroup(group.id, jsonObject)
    }

    suspend fun groupModeOrControlClose(group: Group): BaseResponse<String> = withContext(Dispatchers.IO) {
        val digit = group.deviceCodes.first()
        val deviceCodeType = getDeviceCodeType(digit)
        // Same first-code dispatch as groupModeOrControl. 0xf1616 also appears in the next branch,
        // but `when` takes the first match, so that code always gets the action_color=False form
        // with the type index appended.
        val jsonObject = when (deviceCodeType.productCode) {
            in listOf(0xf1616) -> {//0xf1616 1005
                JsonObject().apply {
                    addProperty("action", "action_color=False,${deviceCodeType.index}")
                }
            }
            in listOf(0xf16d9,//1000
                0xf16da,//0xf16da 2050
                0xf16ab,//0xf16ab
                0xf16d4,//0xf16d4 1001
                0xf16d5,//0xf16d5 1004
                0xf1616,//0xf1616 1005
                0xf171f,//0xf171f 1007
            ) -> {
                // Every closing branch passes DataReq(0), so each one sends the zero or off
                // payload for its device family rather than a chosen mode.
                getnewtype2050data(DataReq(0))
            }

            in listOf(0xf170e) -> {//0xf170e 2020
                getnewtype2020data(DataReq(0))
            }

            in listOf(0xf171d) -> {//0xf171d 1010
                getnewtypefour(DataReq(0))
            }

            in listOf(0xf170f) -> {//0xf170f 4050
                getnewtype4050data(DataReq(0))
            }

            in listOf(0xf1713) -> {//0xf1713 3050
                getnewtype3050data(DataReq(0))
            }

            in listOf(0xf1717) -> {//0xf1717 4000
                getnewtype4000data(DataReq(0))
            }

            in listOf(0xf170a) -> {//0xf170a rainbow
                getnewRainbowData(DataReq(0))
            }

            in listOf(0xf170c) -> {//0xf170c setting
                getnewType5000Data(DataReq(0))
            }

            else -> {
                getnewtypergbw(DataReq(0))
            }
        }

        return@withContext sceneApi.controlDeviceGroup(group.id, jsonObject)
    }

    suspend fun setNewLampOpenColor(group: Group,red:Int,green:Int,blue:Int): BaseResponse<String> = withContext(Dispatchers.IO){
        val jsonObject = JsonObject().apply {
            addProperty("action", "color=True,red=$red,green=$green,blue=$blue")
        }
        return@withContext sceneApi.controlDeviceGroup(group.id, jsonObject)
    }

    suspend fun newLampWiteOpenColor(group: Group,brightness:Int): BaseResponse<String> = withContext(Dispatchers.IO){
        val jsonObject = JsonObject().apply {
            addProperty("action", "color=True,action_brightness=$brightness")
        }
        return@withContext sceneApi.controlDeviceGroup(group.id, jsonObject)
    }

    suspend fun setNewLampOpenModelColor(group:Group,mode:String): BaseResponse<String> = withContext(Dispatchers.IO){
        val jsonObject = JsonObject().apply {
            addProperty("action", "color=True,model_num=$mode")
        }
        return@withContext sceneApi.controlDeviceGroup(group.id, jsonObject)
    }


    companion object {
        /**
         * A single shared instance is created on first access. SYNCHRONIZED ensures concurrent
         * first callers get the same object and open the database once.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GroupRepo()
        }
    }
}
