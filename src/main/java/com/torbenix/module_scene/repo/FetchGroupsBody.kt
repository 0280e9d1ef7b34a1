/*
 * Fetches the group scenes for the stored home id, syncs the three local group tables to the
 * result and returns the response unchanged. A non-empty list replaces the tables' contents, while
 * an empty list or a failed call clears them.
 */
package com.torbenix.module_scene.repo

import androidx.room.withTransaction
import com.torbenix.service_scene.db.entity.Group
import pers.dpal.common.util.SPUtil

internal suspend fun GroupRepo.fetchGroupsBody() =
    sceneApi.groupScenes(SPUtil.getString("home_id")).also {
        if (it.success) {
            if (!it.dataObject.isNullOrEmpty()) {
                // The clears and inserts run in one Room transaction, so they commit together or
                // not at all.
                db.withTransaction {
                    groupDao.deleteAll()
                    groupQuickRelationDao.deleteAll()
                    groupDeviceRelationDao.deleteAll()
                    groupDao.insertGroupScene(*(it.dataObject as List<Group>).toTypedArray())
                    // Relations are inserted after all groups, one quick batch and one device
                    // batch per group; two groups give four relation insert calls.
                    for (i in 0 until (it.dataObject as List<Group>).size) {
                        groupQuickRelationDao.insertGroupQuickRelationBean(*(it.dataObject as List<Group>)[i].groupQuickRelation.toTypedArray())
                        groupDeviceRelationDao.insertGroupDeviceRelationBean(*(it.dataObject as List<Group>)[i].groupDeviceRelation.toTypedArray())
                    }
                }
            } else {
                groupDao.deleteAll()
                groupQuickRelationDao.deleteAll()
                groupDeviceRelationDao.deleteAll()
            }
        } else {
            groupDao.deleteAll()
            groupQuickRelationDao.deleteAll()
            groupDeviceRelationDao.deleteAll()
        }
    }
