package com.torbenix.module_scene.repo

import com.torbenix.service_scene.db.entity.GroupQuickRelationBean
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

 internal suspend fun GroupRepo.modifyPersonalityGroup(
        groupQuickRelationBean: GroupQuickRelationBean,
        name: String,
        brightness: Int,
        colorTemperature: Int
    ) = coroutineScope {
      easyRequest {


        // Arguments are positional. Duration and relation id come from the bean, not the
        // parameters.
        sceneApi.modifyGroup(
            groupQuickRelationBean.groupId,
            name, brightness, colorTemperature,groupQuickRelationBean.duration,groupQuickRelationBean.id)
      }
    }
