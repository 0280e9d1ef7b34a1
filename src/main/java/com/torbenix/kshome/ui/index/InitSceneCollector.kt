/*
 * Receives a scene-list response from a flow; emit binds the value to a local and takes no further
 * action.
 */
package com.torbenix.kshome.ui.index

import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse

class InitSceneCollector : FlowCollector<BaseResponse<List<Scene>>> {
    override suspend fun emit(value: BaseResponse<List<Scene>>) {
        val response = value
    }

}
