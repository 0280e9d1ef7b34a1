/*
 * Triggers a stored scene remotely by sending a SCENE/CONTROL command whose controlParam is a JSON
 * string naming the gateway and the scene number, then returns the server's response.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson
import pers.dpal.common.net.BaseResponse

internal class ExecuteSceneRequest(
    private val repo : ScenePanelButtonRepo,
    private val scene : Scene
) {
    suspend operator fun invoke():BaseResponse<String>{
        val params = HashMap<String, String>()
        params["deviceType"] = "SCENE"
        params["purpose"] = "CONTROL"
        val controlParam = HashMap<String, Any>()
        controlParam["controlType"] = "SCENE_TRIGGER"
        // gatewayMac must be set on the scene; a null value throws here, before any request is
        // sent.
        controlParam["gatewayMac"] = scene.gatewayMac!!
        val controlParam_actions = HashMap<String, String>()
        controlParam_actions["sceneNumber"] = scene.code.toString()
        controlParam["actions"] = controlParam_actions
        val controlParamStr = Gson().toJson(controlParam)
        params["controlParam"] = controlParamStr

        return repo.deviceApi.cmdDeal(params)
    }
}
