package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.GroupParamBean
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

 internal suspend fun GroupRepo.groupRelayOpenOrClose(groupId: String, open: String)  = coroutineScope {
   easyRequest {

      val bean = GroupParamBean()
      bean.apply {
         this.groupId = groupId
         this.purpose = "CONTROL"
      }
      bean.controlParam = ControlParamBean().apply {
         // Only "1" and "2" map to on and off. Any other string, including an empty one, sends a
         // pause.
         controlType = when (open) {
            "1" -> "TurnOnRequest"//开
            "2" -> "TurnOffRequest"//关
            else -> "PauseRequest"//暂停
         }
         actions = Actions().apply {
            // A zero delay asks for the command to run at once.
            delayTime = 0
         }
      }
      sceneApi.cmdGroupDeal(bean)
   }
 }
