package com.torbenix.service_scene.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.torbenix.service_scene.db.entity.Group

/**
 * Group data for other modules, looked up through ARouter (path GROUP_SERVICE).
 */
interface GroupService : IProvider {
    /**
     * Local groups of the current home with the given type ("light", "curtain", "rgbw").
     */
    suspend fun fetchLocalGroupScenesTypeNotFlow(type: String): List<Group>
}
