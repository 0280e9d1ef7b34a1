/*
 * Singleton repository that ties panel-button and scene data together: it holds the local database
 * DAOs and the remote device API, and all of its suspend methods run their work on the IO
 * dispatcher. Binding, unbinding, fetching and scene execution are handed to small request classes
 * that receive this repository and use its internal deviceApi and scenePanelButtonDao. Configuring
 * a button chooses by the device's productType between building a raw command with
 * ScenePanelCommand and sending it through cmdSend, or building a JSON controlParam map and
 * sending it through cmdDeal.
 */
package com.torbenix.module_device.repo

import android.util.Log
import com.example.penn.jz_core.util.DataTypeUtil
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.dao.ScenePanelButtonDao
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.dao.SceneDao
import com.torbenix.service_scene.db.entity.Scene
import com.example.penn.jz_core.command.device.ScenePanelCommand
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

class ScenePanelButtonRepo private constructor() {
    companion object {
        /**
         * Created on first access; the synchronized lazy ensures a single instance even when
         * several threads read INSTANCE at the same time.
         */
        val INSTANCE: ScenePanelButtonRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ScenePanelButtonRepo()
        }
    }

    /**
     * Both databases are opened with AppHelper.context when INSTANCE is first read.
     */
    private val db = DeviceDatabase.getInstance(AppHelper.context)
    private val deviceDao: DeviceDao = db.deviceDao()
    /**
     * Internal so request classes such as BindScenePanelButtonRequest can write bound buttons
     * directly.
     */
    internal val scenePanelButtonDao: ScenePanelButtonDao = db.scenePanelButtonDao()
    private val scenedb = SceneDatabase.getInstance(AppHelper.context)
    private val sceneDao: SceneDao = scenedb.sceneDao()
    internal val deviceApi = DeviceRetrofitClient.apiService

    suspend fun fetchScenePanelButtons(deviceId: String): BaseResponse<List<ScenePanelButton>> =
        withContext(Dispatchers.IO) { FetchScenePanelButtonsRequest(this@ScenePanelButtonRepo, deviceId).invoke() }

    /**
     * Reads only the local database and makes no network call, unlike fetchScenePanelButtons.
     */
    fun fetchLocalScenePanelButtons(deviceId: String) = scenePanelButtonDao.getScenePanelButtons(deviceId)

    suspend fun bindScenePanelButton(
        deviceId: String,
        sceneId: String,
        scenePanelButton: ScenePanelButton
    ): BaseResponse<ScenePanelButton> {
        return withContext(Dispatchers.IO) {
            easyRequest {
                BindScenePanelButtonRequest(this@ScenePanelButtonRepo, deviceId, sceneId, scenePanelButton).invoke()
            }
        }
    }

    suspend fun configScenePanelButton(
        gateway: Gateway,
        device: Device,
        scene: Scene,
        scenePanelButton: ScenePanelButton
    ) {
        // A null productType becomes an empty string and so falls through to the else branch.
        when (device.productType ?: "") {
            "04" -> {
                // Type 04 also passes sceneSetName to the command builder; the command-based types
                // in the next branch leave it out.
                withContext(Dispatchers.IO) {
                    val configScenePanelButtonCmd =
                        ScenePanelCommand.getInstance().getConfigScenePanelButtonCmd(
                            gateway.zigbeeMac!!,
                            device.zigbeeMac!!,
                            scenePanelButton.wayNumber,
                            scene.code,
                            scenePanelButton.sceneSetName
                        )
                    Log.d("bindButtonScene: ", configScenePanelButtonCmd.toString())

                    // 发送命令
                    deviceApi.cmdSend(gateway.zigbeeMac!!, configScenePanelButtonCmd)
                }
            }
            "05", "06", "07", "08", "09", "10", "0A"/*0A为16进制的10*/ -> {
                withContext(Dispatchers.IO) {

                    //生成命令
                    val configScenePanelButtonCmd =
                        ScenePanelCommand.getInstance().getConfigScenePanelButtonCmd(
                            gateway.zigbeeMac!!,
                            device.zigbeeMac!!,
                            scenePanelButton.wayNumber,
                            scene.code
                        )

                    //发送命令
                    deviceApi.cmdSend(gateway.zigbeeMac!!, configScenePanelButtonCmd)
                }
            }
            else -> {
                // Any other type, including 02, 03 and an empty one, is configured through the
                // JSON controlParam path.
                configScenePanelButton2(
                    gateway = gateway,
                    device = device,
                    scene = scene,
                    scenePanelButton = scenePanelButton
                )
            }
        }
    }

    /**
     * Turns the button into the plain values the private overload needs: wayNumber as text and
     * sceneSetName parsed as an integer, or 0 when it is null; a non-numeric sceneSetName throws
     * NumberFormatException before any request.
     */
    suspend fun configScenePanelButton2(
        gateway: Gateway,
        device: Device,
        scene: Scene,
        scenePanelButton: ScenePanelButton
    ) {
        configScenePanelButton2(
            device = device,
            gatewayMac = gateway.zigbeeMac!!,
            wayNumber = scenePanelButton.wayNumber.toString(),
            scene = scene,
            sceneName = scenePanelButton.sceneSetName?.toInt() ?: 0
        )
    }

    /**
     * Builds params holding deviceType, purpose and a JSON controlParam, then sends them with
     * cmdDeal inside easyRequest. For example, productType 02 with wayNumber "1" and scene code 5
     * yields controlType SCENE_NUMBER_SET and the actions {wayNumber: "1", sceneNumber: "5"}.
     */
    private suspend fun configScenePanelButton2(
        device: Device,
        gatewayMac: String,
        wayNumber: String,
        scene: Scene,
        sceneName: Int
    ) = withContext(Dispatchers.IO) {
        easyRequest {
            val params = HashMap<String, String>()
            // An unknown product type maps to an empty deviceType, which then gets no controlType
            // and no scene name.
            val deviceType = when (device.productType ?: "") {
                "02" -> "ChangJingMianBan_0FAA8A02"
                "03" -> "YeJingChangJingKongZhiQi_0FAA8A03"
                "04" -> "ZhiNengChangJingMianBan_0FAA8A04"
                else -> {
                    ""
                }
            }
            params["deviceType"] = deviceType
            params["purpose"] = "CONTROL"

            // controlParam内容
            val controlParam = HashMap<String, Any>()
            // Type 03 gets no controlType entry at all.
            if (deviceType == "ChangJingMianBan_0FAA8A02" || deviceType == "ZhiNengChangJingMianBan_0FAA8A04") {
                controlParam["controlType"] = "SCENE_NUMBER_SET"
            }
            controlParam["gatewayMac"] = gatewayMac
            controlParam["deviceMac"] = device.zigbeeMac!!

            // controlParam中的 actions
            val controlParam_actions = HashMap<String, String>()
            controlParam_actions["wayNumber"] = wayNumber
            controlParam_actions["sceneNumber"] = scene.code.toString()
            //情景名称，仅03型（液晶情景控制器）需要，最多取前4个字符
            if (deviceType == "YeJingChangJingKongZhiQi_0FAA8A03") {
                // Only the first four characters of the name are sent, and the length field
                // matches what is sent. For example, "Morning" becomes "Morn" with length 4, while
                // "Eat" stays whole with length 3. scene.name must be non-null here.
                val sceneCodeLength = scene.name!!.length
                val realSceneCodeLength = if (sceneCodeLength > 4) {
                    4
                } else {
                    sceneCodeLength
                }
                val realSceneCode = scene.name!!.run {
                    if (length > 4) {
                        this.substring(0, 4)
                    } else {
                        this
                    }
                }

                // If the GB2312 conversion throws, sceneName is left out, but sceneNameLength is
                // still added below.
                try {
                    val sb = DataTypeUtil.chineseToGb2312(realSceneCode)
                    controlParam_actions["sceneName"] = sb
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                //情景名称长度，仅03型需要
                controlParam_actions["sceneNameLength"] = realSceneCodeLength.toString()
            } else if (deviceType == "ZhiNengChangJingMianBan_0FAA8A04") {
                // Type 04 sends the integer parsed from sceneSetName, or 0 when it was null.
                controlParam_actions["sceneName"] = sceneName.toString()
            }

            controlParam["actions"] = controlParam_actions
            // Serialized on its own, so controlParam travels as a single JSON string value inside
            // the string-only params map.
            val controlParamStr = Gson().toJson(controlParam)
            params["controlParam"] = controlParamStr

            deviceApi.cmdDeal(params)
        }
    }

    /**
     * Unlike bind and executeScene, this call is not wrapped in easyRequest.
     */
    suspend fun unbindScenePanelButton(button: ScenePanelButton): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        UnbindScenePanelButtonRequest(this@ScenePanelButtonRepo, button).invoke()
    }

    /**
     * Returns the scene DAO's Flow, so callers keep observing the nullable scene for this id.
     */
    fun fetchLocalScene(sceneId: String): Flow<Scene?> = sceneDao.getScene(sceneId)

    /**
     * Scene triggering goes through ExecuteSceneRequest, which requires scene.gatewayMac to be
     * set.
     */
    suspend fun executeScene(scene: Scene): BaseResponse<String> = withContext(Dispatchers.IO) { easyRequest { ExecuteSceneRequest(this@ScenePanelButtonRepo, scene).invoke() } }

}
