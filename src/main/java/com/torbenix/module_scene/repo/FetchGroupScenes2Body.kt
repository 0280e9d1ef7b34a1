/*
 * Fetches the group scenes for the home id stored in SPUtil and returns the response unchanged.
 * When the call succeeds with a non-empty list, the three local group tables are cleared and
 * refilled from it.
 */
package com.torbenix.module_scene.repo

import com.torbenix.service_scene.db.entity.Group
import pers.dpal.common.util.SPUtil

internal suspend fun GroupRepo.fetchGroupScenes2Body() =
    sceneApi.groupScenes(SPUtil.getString("home_id")).also {
        // A failed call or an empty list leaves all three tables as they were.
        if (it.success && !it.dataObject.isNullOrEmpty()) {
            groupDao.deleteAll()
            groupQuickRelationDao.deleteAll()
            groupDeviceRelationDao.deleteAll()
            groupDao.insertGroupScene(*(it.dataObject as List<Group>).toTypedArray())
            for (i in 0 until (it.dataObject as List<Group>).size) {
                groupQuickRelationDao.insertGroupQuickRelationBean(*(it.dataObject as List<Group>)[i].groupQuickRelation.toTypedArray())
                groupDeviceRelationDao.insertGroupDeviceRelationBean(*(it.dataObject as List<Group>)[i].groupDeviceRelation.toTypedArray())
            }

        }
    }
