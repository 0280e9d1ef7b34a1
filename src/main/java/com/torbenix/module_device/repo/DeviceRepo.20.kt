package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

// Remote device calls run on the IO dispatcher; the shared instance is created lazily.
class DeviceRepo private constructor() {

    private val deviceDao = db.deviceDao()

    private val deviceApi = DeviceRetrofitClient.apiService

    suspend fun requestDelayLampInterface(device: Device, delayTime: Int) = withContext(Dispatchers.IO) {
        deviceApi.requestDelayLampInterface(DeviceSet.getRequestBody(device,delayTime))
    }


    suspend fun requestDelayInterface(device: Device, delayTime: Int) = withContext(Dispatchers.IO) {
        deviceApi.requestDelayInterface(DeviceSet.getRequestBody(device,delayTime))
    }

    suspend fun cancelSendingDelayLamp(device: Device) = withContext(Dispatchers.IO) {
        deviceApi.cancelSendingDelayLamp(DeviceSet.getRequestBody(device))
    }


    suspend fun cancelSendingDelay(device: Device) = withContext(Dispatchers.IO) {
        deviceApi.cancelSendingDelay(DeviceSet.getRequestBody(device))
    }

    suspend fun setTypeLamp(device: Device, model: String, index: Int) = withContext(Dispatchers.IO) {
        deviceApi.setTypeLamp(DeviceSet.getTypeSetting(device, index, model))
    }

    //灯设备设置
    suspend fun setStopTypeLamp(device: Device, model: String) = withContext(Dispatchers.IO) {
        deviceApi.setStopTypeLamp(DeviceSet.getStopTypeSetting(device,  model))
    }


    //开关机
    suspend fun airConditionerSwitch(device: Device, z: Boolean) = withContext(Dispatchers.IO) {
        // Code "61650" with index 0 is the same power code used by the fresh-air and central AC
        // switches.
        deviceApi.airConditionerSwitch(DeviceSet.getIndexSetting(device, "61650", 0, z))
    }

    //合伙人开关机
    suspend fun airConditioningPartnerSwitch(device: Device, z: Boolean) = withContext(Dispatchers.IO) {
        // Partner switching sends "0" as its value, while the voice partner switch sends "255" for
        // the same kind of command.
        deviceApi.airConditioningPartnerSwitch(DeviceSet.getVoiceAirConditioningSettingIot(device, "0",z))
    }


    //型号对比
    suspend fun compareModelNumber(device: Device, code: Int) = withContext(Dispatchers.IO) {
        deviceApi.compareModelNumber(DeviceSet.getCompareModelNumber(device, code))
    }


    //模式设定
    suspend fun airConditioningMode(device: Device, model: String) = withContext(Dispatchers.IO) {
        deviceApi.airConditioningMode(DeviceSet.getModelSetting(device, "61653", model))
    }


    //合伙人模式设定
    suspend fun airConditioningPartnerMode(device: Device, model: String) = withContext(Dispatchers.IO) {
        // A null flag tells the shared builder this is not a power command, so only the mode
        // string is carried.
        deviceApi.airConditioningPartnerMode(DeviceSet.getVoiceAirConditioningSettingIot(device, model,null))
    }

    //风速设定
    suspend fun airConditioningWindSpeed(device: Device, model: String) = withContext(Dispatchers.IO) {
        deviceApi.airConditioningWindSpeed(DeviceSet.getModelSetting(device, "61659", model))
    }

    //风速设定
    suspend fun airConditioningPartnerWindSpeed(device: Device, speed: String) = withContext(Dispatchers.IO) {
        deviceApi.airConditioningPartnerWindSpeed(DeviceSet.getVoiceAirConditioningSettingIot(device, speed,null))
    }


    //温度设定
    suspend fun airAdditionAndSubtraction(device: Device, targetTemperature: Double) = withContext(Dispatchers.IO) {
        deviceApi.airAdditionAndSubtraction(DeviceSet.getTargetTemperature(device, targetTemperature))
    }

    //合伙人温度设定
    suspend fun airConditioningPartnerAdditionAndSubtraction(device: Device, targetTemperature: String) = withContext(Dispatchers.IO) {
        deviceApi.airConditioningPartnerAdditionAndSubtraction(DeviceSet.getVoiceAirConditioningSettingIot(device, targetTemperature,null))
    }



    suspend fun updateProperty(device: Device, acCode: Int, brand: String) = withContext(Dispatchers.IO) {
        deviceApi.updateProperty(DeviceSet.getCompareModelNumberProduce(device, acCode, brand))
    }


    //地暖开关机
    suspend fun floorHeatingSwitch(
        device: Device,
        z: Boolean
    ) = withContext(Dispatchers.IO) {
        deviceApi.floorHeatingSwitch(DeviceSet.getIndexSetting(device,"61601",0,z))
    }

    //地暖温度设定
    suspend fun floorHeatingTemperature(
        device: Device,
        targetTemperature: Double
    ) = withContext(Dispatchers.IO) {
        deviceApi.floorHeatingTemperature(DeviceSet.getTargetTemperature(device,targetTemperature))
    }


    //设置中央空调模式
    suspend fun setCenterAcMode(
        device: Device,
        mode: String,
        acAddress: String,
        zhudeviceId: String
    ) = withContext(Dispatchers.IO) {
        // mode is parsed with toInt, so a non-numeric mode string throws before the request is
        // built; the device parameter is not used here.
        deviceApi.setCenterAcMode(DeviceSet.getEndDeviceSetting(zhudeviceId, "61653", acAddress,mode.toInt()))
    }


    //设置中央空调风速
    suspend fun setCenterAcSpeed(
        device: Device,
        speed: String,
        acAddress: String,
        zhudeviceId: String
    ) = withContext(Dispatchers.IO) {
        // speed must be a numeric string for the same reason; the command is addressed by
        // zhudeviceId and acAddress, not by device.
        deviceApi.setCenterAcSpeed(DeviceSet.getEndDeviceSetting(zhudeviceId, "61659", acAddress,speed.toInt()))
    }


    //设置中央空调开关
    suspend fun setSwitchOpenorClose(
        device: Device,
        open: Boolean,
        acAddress: String,
        zhudeviceId: String
    ) = withContext(Dispatchers.IO) {
        // The end-device switch value is inverted relative to the flag: open sends 0 and closed
        // sends 1.
        deviceApi.setSwitchOpenorClose(DeviceSet.getEndDeviceSetting(zhudeviceId, "61650", acAddress,if (open) 0 else 1))
    }


    //设置中央空调开关
    suspend fun setSwitchOpenorClose(
        device: Device,
        open: Boolean,
        acAddress: String,
        mdevice: Device
    ) = withContext(Dispatchers.IO) {
        // This overload addresses the request by mdevice's productKey and deviceKey; the device
        // parameter is not used.
        deviceApi.setSwitchOpenorClose(mdevice.productKey,mdevice.deviceKey,DeviceSet.getSwitchByOpenorClose(acAddress,open))
    }

    //设置中央空调温度
    suspend fun setCenterAcTemperature(
        device: Device,
        acAddress: String,
        tem: String
    ) = withContext(Dispatchers.IO) {
        // The temperature string is sent multiplied by ten, so "26" goes out as 260; a non-numeric
        // string throws NumberFormatException before any request is made.
        deviceApi.setCenterAcTemperature(DeviceSet.getEndDeviceSetting(device.deviceKey, "61654", acAddress,tem.toInt() * 10))
    }


    //设置中央空调温度
    suspend fun setCenterAcTemperature(
        zhudeviceId: String,
        acAddress: String,
        tem: String
    ) = withContext(Dispatchers.IO) {
        // Same tenfold scaling as the device overload: "18" is sent as 180, and the setting
        // targets the zhudeviceId gateway rather than a Device's own key.
        deviceApi.setCenterAcTemperature(DeviceSet.getEndDeviceSetting(zhudeviceId, "61654", acAddress,tem.toInt()* 10))
    }

    //设置中央空调同步
    suspend fun setSynchroCenterAc(
        mDevice: Device
    ) = withContext(Dispatchers.IO) {
        // Synchronisation reuses the index setting with code "61657", index 0 and the flag fixed
        // to true, like synchronizationDevice.
        deviceApi.setSynchroCenterAc(DeviceSet.getIndexSetting(mDevice,"61657",0,true))
    }

    //人体触发感应
    suspend fun setDeviceHumanInfrareTime(
        device: Device,
        time: Int
    ) = withContext(Dispatchers.IO) {
        // The trigger time travels through the same builder as target temperature, so an Int such
        // as 30 is sent as 30.0.
        deviceApi.setDeviceHumanInfrareTime(DeviceSet.getTargetTemperature(device,time.toDouble()))
    }


    //新风开关
    suspend fun freshAirSwitch(device: Device, z: Boolean) = withContext(Dispatchers.IO) {
        deviceApi.freshAirSwitch(DeviceSet.getIndexSetting(device, "61650", 0, z))
    }


    //新风模式
    suspend fun freshAirMode(device: Device, model: String) = withContext(Dispatchers.IO) {
        // Fresh-air mode uses code "60298", not the "61653" used for air conditioner mode.
        deviceApi.freshAirMode(DeviceSet.getModelSetting(device, "60298", model))
    }


    //设备同步
    suspend fun synchronizationDevice(device: Device) = withContext(Dispatchers.IO) {
        deviceApi.synchronizationDevice(DeviceSet.getIndexSetting(device, "61657", 0, true))
    }

    suspend fun fetchSmartWifiBedRelation(device: Device) = withContext(Dispatchers.IO) {
        deviceApi.getWifiBedRelationshipRequest(device.id)
    }

    suspend fun addRelationshipBed(device: Device, bed: BedRelationEntity,scene: Scene) = withContext(Dispatchers.IO) {
        var bed1 = bed
        // The entity is rebuilt with the device, the scene and its own u_id before the add
        // request; the original bed object is not what gets sent.
        bed1 = bed1.toData(device,scene,bed1.u_id)
        deviceApi.addRelationshipBed(bed1)
    }
    suspend fun updRelationshipBed(bed: BedRelationEntity,scene: Scene) = withContext(Dispatchers.IO) {
        var bed1 = bed
        // Updates pass no device and key the rebuilt entity by bed.id instead of u_id.
        bed1 = bed1.toData(null,scene,bed.id)
        deviceApi.updRelationshipBed(bed1)
    }
    suspend fun deleteRelationshipBed(bed: BedRelationEntity) = withContext(Dispatchers.IO) {
        // origin_data.id is force-unwrapped, so a bed without an origin id throws
        // NullPointerException before any request.
        deviceApi.deleteRelationshipBed(bed.origin_data.id!!)
    }

    fun fetchGatewayHomeRoom(gatewayId: String,roomId: String): Flow<Device> {

        // Reads from the local database rather than the network, so it needs no dispatcher switch;
        // the returned Flow emits matching devices for the gateway and room.
        return deviceDao.getGatewayHomeRoomDevice(gatewayId,roomId)
    }

    //查询设备分类
    suspend fun getDeviceProduct() = deviceApi.getDeviceProduct()

    //语音配置设备
    suspend fun toConfigureVoiceDevice(device: Device,endDevice:Device,type: String) = withContext(Dispatchers.IO) {
        deviceApi.addVoiceDevice(DeviceSet.getAddVoiceDevice(device,endDevice,type))
    }

    //语音配置虚拟设备
    suspend fun solVoiceAddVirtual(device: Device,endDevice:Device,type: String) = withContext(Dispatchers.IO) {
        deviceApi.solVoiceAddVirtual(DeviceSet.solVoiceAddVirtual(device,endDevice,type))
    }

    //语音配置虚拟组
    suspend fun solVoiceAddVirtualGroup(device: Device,endGroup:Group,type: String) = withContext(Dispatchers.IO) {
        // Groups use the same endpoint as virtual devices; only the body builder differs.
        deviceApi.solVoiceAddVirtual(DeviceSet.solVoiceAddVirtualGroup(device,endGroup,type))
    }
    //修改语音配置设备
    suspend fun updToConfigureVoiceDevice(device: Device,endDevice:Device,voiceVirtual: VoiceVirtual,type: String) = withContext(Dispatchers.IO) {
        // The existing record is identified by voiceVirtual.id, so the update replaces that entry
        // instead of adding a new one.
        deviceApi.updVoiceVirtual(DeviceSet.updVoiceVirtual(voiceVirtual.id,device,endDevice,type))
    }
    //修改语音配置组
    suspend fun updToConfigureVoiceGroup(device: Device,endGroup:Group,voiceVirtual: VoiceVirtual,type: String) = withContext(Dispatchers.IO) {
        deviceApi.updVoiceVirtual(DeviceSet.updVoiceVirtualGroup(voiceVirtual.id,device,endGroup,type))
    }

    //语音设置查询
    suspend fun getSolVoiceVirtualDevice(voiceId:String) = withContext(Dispatchers.IO) {
        deviceApi.getSolVoiceVirtualDevice(voiceId)
    }
    suspend fun getSolVoiceSceneList(voiceId:String) = withContext(Dispatchers.IO) {
        deviceApi.getSolVoiceSceneList(voiceId)
    }
    //语音删除
    suspend fun deleteSolVoiceDelVirtualDevice(id: String) = withContext(Dispatchers.IO) {
        deviceApi.deleteSolVoiceDelVirtualDevice(id)
    }

    //合伙人开关机
    suspend fun voiceAirConditioningPartnerSwitch(device: Device, z: Boolean) = withContext(Dispatchers.IO) {
        // "255" here differs from the "0" passed by airConditioningPartnerSwitch; keep the two
        // apart when changing either.
        deviceApi.voiceAirConditioningPartnerSwitch(DeviceSet.getVoiceAirConditioningSettingIot(device, "255",z))
    }
    //合伙人模式设定
    suspend fun voiceAirConditioningPartnerMode(device: Device, model: String) = withContext(Dispatchers.IO) {
        deviceApi.voiceAirConditioningPartnerMode(DeviceSet.getVoiceAirConditioningSettingIot(device, model,null))
    }
    //风速设定
    suspend fun voiceAirConditioningPartnerWindSpeed(device: Device, speed: String) = withContext(Dispatchers.IO) {
        deviceApi.voiceAirConditioningPartnerWindSpeed(DeviceSet.getVoiceAirConditioningSettingIot(device, speed,null))
    }

    //合伙人温度设定
    suspend fun voiceAirConditioningPartnerAdditionAndSubtraction(device: Device, targetTemperature: String) = withContext(Dispatchers.IO) {
        deviceApi.voiceAirConditioningPartnerAdditionAndSubtraction(DeviceSet.getVoiceAirConditioningSettingIot(device, targetTemperature,null))
    }


    //配置语音中控
    suspend fun addVoiceRelation(startDevice: Device,endDevice: Device) = withContext(Dispatchers.IO) {
        deviceApi.addVoiceRelation(DeviceSet.getAddVoiceRelation(startDevice,endDevice))
    }

    //配置语音红外
    suspend fun addVoiceOrInfraredRelation(startDevice: Device,endDevice: Device,zhuDevice: Device) = withContext(Dispatchers.IO) {
        // The builder takes the gateway device before the end device, reversing this function's
        // parameter order.
        deviceApi.addVoiceOrInfraredRelation(DeviceSet.getAddVoiceOrInfraredRelation(startDevice,zhuDevice,endDevice))
    }

    //语音场景配置
    suspend fun solVoiceAddScene(device: Device, sceneId: String, number: String) = withContext(Dispatchers.IO) {
        deviceApi.solVoiceAddScene(DeviceSet.getSolVoiceAddScene(device, sceneId, number))
    }

    //语音删除场景
    suspend fun deleteSolVoiceDelScene(id: String) = withContext(Dispatchers.IO) {
        deviceApi.deleteSolVoiceDelScene(id)
    }
    //语音修改场景
    suspend fun updSolVoicePutScene(voiceScene: VoiceScene,device: Device, sceneId: String, number: String) = withContext(Dispatchers.IO) {
        deviceApi.updSolVoicePutScene(DeviceSet.getSolVoicePutScene(voiceScene.id ,device, sceneId, number))
    }

    //删除语音重置设备
    suspend fun delVoiceReset(voiceId: String) = withContext(Dispatchers.IO) {
        deviceApi.delVoiceReset(DeviceSet.getDelVoiceReset(voiceId))
    }

    companion object {

        @JvmStatic
        val INSTANCE: DeviceRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceRepo() }
    }
}
