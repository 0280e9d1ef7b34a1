/*
 * Answers other modules' scene requests: it reads the scene database on the IO dispatcher and
 * hands running a scene to SceneRepo, keeping no state besides the lazily opened DAO.
 */
package com.torbenix.module_scene.serviceimpl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.service_scene.service.SceneService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.arouter.SCENE_SERVICE
import pers.dpal.common.util.SPUtil

/**
 * Scenes for other modules (index page, voice, scene panel buttons): local reads from the scene
 * database, running a scene through SceneRepo.
 */
@Route(path = SCENE_SERVICE)
class SceneServiceImpl : SceneService {

    /**
     * Opened on first use with the application context, so creating the route does not open the
     * database.
     */
    private val sceneDao by lazy { SceneDatabase.getInstance(AppHelper.context).sceneDao() }

    override fun init(context: Context?) {
    }

    override suspend fun fetchLocalScene(sceneId: String): Scene? =
        withContext(Dispatchers.IO) { sceneDao.getNotScene(sceneId) }

    /**
     * Only scenes of the home saved under SPUtil.HOME_ID are searched, so the same name in another
     * home is not found.
     */
    override suspend fun findScene(name: String): Scene? =
        withContext(Dispatchers.IO) { sceneDao.findSceneByName(name, SPUtil.getString(SPUtil.HOME_ID)) }

    override suspend fun executeScene(scene: Scene) {
        SceneRepo.INSTANCE.executeScene(scene)
    }
}
