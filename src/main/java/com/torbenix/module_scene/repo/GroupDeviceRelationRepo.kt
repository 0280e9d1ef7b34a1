/*
 * Reads a group's device relations from the local scene database, either as a Flow or as a plain
 * list, through one DAO held by a single lazily created instance.
 */
package com.torbenix.module_scene.repo

import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.dao.GroupDeviceRelationDao
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.app.AppHelper

class GroupDeviceRelationRepo {

    companion object {
        /**
         * The synchronized lazy initializer creates only one repository, even when first accessed
         * from several threads at once.
         */
        val INSTANCE: GroupDeviceRelationRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GroupDeviceRelationRepo() }
    }

    private val db = SceneDatabase.getInstance(AppHelper.getContext())
    private val groupDeviceRelationDao: GroupDeviceRelationDao = db.groupDeviceRelationDao()

    fun fetchLocalDeviceRelation(groupId: String): Flow<List<GroupDeviceRelationBean>> {
        return groupDeviceRelationDao.getLocalGroupDeviceRelation(groupId)
    }

    /**
     * Returns a List rather than a Flow, so callers get the rows as of this call and no later
     * updates.
     */
    fun fetchLocalDeviceRelationNotFlow(groupId: String): List<GroupDeviceRelationBean> {
        return groupDeviceRelationDao.getLocalGroupDeviceRelationNotFlow(groupId)
    }
}
