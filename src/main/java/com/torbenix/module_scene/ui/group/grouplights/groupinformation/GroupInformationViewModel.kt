/*
 * Backs a group-of-lights screen: it renames and deletes groups on the server and locally, reads a
 * group's device relations, looks up local devices and the current home's gateway, and publishes
 * group commands to that gateway over MQTT. Network calls are wrapped in cold flows that emit one
 * response each, so nothing runs until a caller collects them. Gateway lookups go through
 * DeviceService, obtained via ARouter, keyed by the "home_id" string in SPUtil.
 * fetchLocalGroupScenes first calls the network fetch, drops its result, then re-emits each value
 * of the local group flow.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupinformation

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_scene.repo.GroupDeviceRelationRepo
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

import com.torbenix.module_mqtt.MqttManager
import org.json.JSONObject

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class GroupInformationViewModel : ViewModel() {
    val groupRepo = GroupRepo.INSTANCE
    val deviceRepo = DeviceRepo.INSTANCE
    private val groupDeviceRelationRepo = GroupDeviceRelationRepo.INSTANCE

    /**
     * Cold flow: modifygroupnetwork runs only when collected, and its single response is the only
     * emission.
     */
    fun updateScene(group: Group,name: String): Flow<BaseResponse<Group>> = flow {
        emit(groupRepo.modifygroupnetwork(group,name))
    }

    //修改本地
   suspend fun updateGroupnameScenes(group: Group, name: String){
        groupRepo.updateGroupnameScenes(name,group.id)
    }


    //根据子设备id区查寻本地子设备的信息
    suspend fun seleFecthLocaldevice(deviceId: String,type:String) = flow<Device> {
        // The empty catch ends the flow quietly on an upstream error. Each device is filtered by
        // its od code: a type other than "light" or "curtain" emits nothing, and a "light" request
        // for a device with od "0FAA0E02" is dropped.
        deviceRepo.fetchLocalDevice1(deviceId).catch{}.collect { device ->
            if(type == "light"){
                if(device.od == "0FAA0D02" || device.od == "0FAA0D03"){
                    emit(device)
                }
            }else if(type == "curtain"){
                if( device.od == "0FAA0E02"){
                    emit(device)
                }
            }
        }
    }
    //根据子设备id区查寻本地子设备的信息
    suspend fun seleFecthLocaldeviceNotFlow(deviceId: String,type:String): Device? {
      val homeService =  ARouter.getInstance().navigation(DeviceService::class.java)
       // Requires a gateway for the stored home id; if there is none, !! throws
       // NullPointerException.
       val id = homeService.fetchHomeGateway(SPUtil.getString("home_id"))!!.id

     return deviceRepo.fetchLocalDeviceNotFlow(deviceId,id)

    }


    //查找到网关
    suspend fun getGateWayId(): Gateway?{
        val homeService =  ARouter.getInstance().navigation(DeviceService::class.java)
        return   homeService.fetchHomeGateway(SPUtil.getString("home_id") )

    }



    //查找本地分组下的设备关联
    suspend fun wordLocaldevice(groupId: String) = groupDeviceRelationRepo.fetchLocalDeviceRelation(groupId)

    suspend fun wordLocaldeviceNotFlow(groupId: String) = groupDeviceRelationRepo.fetchLocalDeviceRelationNotFlow(groupId)

    /** Builds the group commands sent to the gateway over MQTT. */
    val mqttChat = GroupMqttChat

    /**
     * Sends a group command of the given device type ("0E": group relation) to the home's gateway over MQTT, on
     * the gateway's topic (its Zigbee MAC) with "/cmd"; the gateway answers on its own topic (mode 04 for an
     * unbinding) with the relation id.
     */
    suspend fun synTuYa(deviceType: String, json: String, relationId: String?) {
        // If the home has no gateway, nothing is published.
        val gateway = getGateWayId() ?: return
        // Parses json, adds deviceType and relationId, and publishes it. Malformed json throws
        // JSONException. With org.json, putting a null relationId removes that key rather than
        // storing null.
        MqttManager.getInstance().publish("${gateway.zigbeeMac}/cmd", JSONObject(json).put("deviceType", deviceType).put("relationId", relationId).toString())
    }

    //删除某个分组下的设备
    suspend fun deleteDeviceGroup(groupDeviceRelationBean: GroupDeviceRelationBean) = groupRepo.deleteDeviceGroup(groupDeviceRelationBean)

    //删除本地数据库
    suspend fun deleteDeviceGroupBenDi(groupDeviceRelationBeanId: String){
            groupRepo.deleteRelation(groupDeviceRelationBeanId)
    }

    //删除组
    fun deleteGroupScene(groupScene: Group) = flow {
        // Emits the server's single response to the deletion.
        emit(
            groupRepo.deleteGroup(groupScene)
        )
    }

    //查找云端所有的分组信息
    fun fetchGroups() = flow {
        //请求网络的分组
        emit(
            groupRepo.fetchGroups()
        )
    }

    //查找本地分组信息
    fun fetchLocalGroupScenes() = flow {
        //从网络获取
        groupRepo.fetchGroups()
        //从本地获取
        groupRepo.fetchLocalGroupScenes().collect(
                    this
                )
            }
    }
