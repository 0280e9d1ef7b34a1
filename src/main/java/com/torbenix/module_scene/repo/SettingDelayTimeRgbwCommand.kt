/*
 * Builds the same TimingTurnOffRequest group control payload as settingDelayLampTimeCommand,
 * putting delayTime in the actions and sending it through cmdGroupDeal.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.GroupParamBean
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.service_scene.db.entity.Group

internal suspend fun GroupRepo.settingDelayTimeRgbwCommand(group: Group, delayTime: Int) =
    sceneApi.cmdGroupDeal(GroupParamBean().apply {
        groupId = group.id
        purpose = "CONTROL"
        controlParam = ControlParamBean().apply {
            controlType = "TimingTurnOffRequest"
            actions = Actions().apply {
                // The this. qualifier is required, because bare delayTime resolves to the function
                // parameter, not the Actions property.
                this.delayTime = delayTime
            }
        }
    })
