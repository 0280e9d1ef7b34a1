/*
 * Forwards delay-off requests for an RGBW group to GroupRepo.INSTANCE: it reads a gateway's delay
 * time, sets or cancels a group's delay, and streams the group's local record as a flow.
 */
package com.torbenix.module_scene.ui.group.grouprgbw.delayoff

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.entity.DelayedGroupBean
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class DelayOffViewModel : ViewModel(){
    val groupRepo = GroupRepo.INSTANCE

    suspend fun queryDevicedelaytime(gatewayMac: String): DelayedGroupBean? = groupRepo.queryDevicedelaytime(gatewayMac).dataObject

    /**
     * 获取群组名称
     */
    fun getLocalGroupName(group: Group): Flow<Group?> = flow {
        // The repository call runs only when the flow is collected. Each new collection makes a
        // new call, and its emissions are passed on unchanged.
        val it = groupRepo.getlocalGroupName(group.id)
        emitAll(it)
    }

    suspend fun requestDelayInterface(group: Group, delayTime: Int): BaseResponse<String> =
        groupRepo.settingDelayTimeRgbw(group, delayTime)

    /**
     * 取消倒计时
     */
    suspend fun cancelSendingDelay(group: Group): BaseResponse<String> =
        groupRepo.cancelSendingDelayRgbw(group)


}
