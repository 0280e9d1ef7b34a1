package com.torbenix.module_scene.repo

import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

 internal suspend fun GroupRepo.modifygroupnetwork(
   group: Group,
   name: String

) = coroutineScope {
   easyRequest {

      val map = HashMap<String, Any?>()
      //双色温工程性组，action存有时间
      val property =
         Gson().fromJson(group.action, DoubleColorTempProperty::class.java)
            ?: DoubleColorTempProperty()
      map["duration"] = property.duration
      // map.toString() gives Kotlin map text such as {duration=5}, not the Gson JSON that
      // modifyGroupAction sends.
      sceneApi.modifyGroup(
          actionParam= map.toString(),
          name = name,
          group_id= group.id,
          group_type= group.type)
   }
 }
