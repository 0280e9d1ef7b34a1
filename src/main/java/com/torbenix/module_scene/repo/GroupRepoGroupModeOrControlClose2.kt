package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.GroupParamBean
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

 internal suspend fun GroupRepo.groupModeOrControlClose(group: Group)  = coroutineScope {
   easyRequest {
      val bean = GroupParamBean()
      bean.apply {
         groupId = group.id
         purpose = "CONTROL"
      }
      bean.controlParam = ControlParamBean().apply {
         // An open group is sent PauseRequest and a closed one TurnOnRequest, so this toggle never
         // sends TurnOffRequest.
         controlType = if (group.open) "PauseRequest" else "TurnOnRequest"
         actions = Actions().apply {
            // A zero delay asks for the command to run at once.
            delayTime = 0
         }
      }
   sceneApi.cmdGroupDeal(bean)
   }
 }
