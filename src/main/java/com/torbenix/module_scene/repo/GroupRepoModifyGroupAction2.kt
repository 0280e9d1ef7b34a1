package com.torbenix.module_scene.repo

import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

 internal suspend fun GroupRepo.modifyGroupAction(
   duration: Int,
   group: Group

) = coroutineScope {
   easyRequest {

      // Only duration goes into the action JSON, so a duration of 5 gives {"duration":5}.
      val map = HashMap<String, Any?>()
      map["duration"] = duration
      val json = Gson().toJson(map)
      sceneApi.modifyGroup(json,group.name, group.id, group.type)
   }
 }
