package com.torbenix.module_scene.serviceimpl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.service.GroupService
import pers.dpal.common.arouter.GROUP_SERVICE

/**
 * Groups for other modules (voice control): the current home's local groups of one type.
 */
@Route(path = GROUP_SERVICE)
class GroupServiceImpl : GroupService {

    override fun init(context: Context?) {
    }

    override suspend fun fetchLocalGroupScenesTypeNotFlow(type: String): List<Group> =
        GroupRepo.INSTANCE.fetchLocalGroupScenesTypeNotFlow(type)
}
