/*
 * Sends a group control command that turns the group off after delayTime, wrapped as a
 * TimingTurnOffRequest action.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.GroupParamBean
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.service_scene.db.entity.Group

internal suspend fun GroupRepo.settingDelayLampTimeCommand(group: Group, delayTime: Int) =
    sceneApi.cmdGroupDeal(GroupParamBean().apply {
        groupId = group.id
        purpose = "CONTROL"
        controlParam = ControlParamBean().apply {
            controlType = "TimingTurnOffRequest"
            actions = Actions().apply {
                // The this. qualifier targets the Actions property, because the bare name resolves
                // to the function parameter.
                this.delayTime = delayTime
            }
        }
    })
