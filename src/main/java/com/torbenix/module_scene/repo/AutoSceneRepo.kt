/*
 * Keeps the current home's automations in step between the scene server, the local scene database
 * and the Zigbee gateway, and is reached only through the single INSTANCE. Fetch, add, modify and
 * delete call the server first and touch local rows only after a successful response. For
 * automations whose returned automateType is 0, add and modify then start configAuto in a separate
 * coroutine. configAuto sends one AUTOMATE_CONFIGURE command and then one AUTOMATE_LOAD command
 * per execute device through setAutoCmd. After that it closes the scene screen. Every gateway
 * command uses the same cmdDeal envelope: flat deviceType and purpose strings, plus the nested
 * command serialized as JSON under controlParam.
 */
package com.torbenix.module_scene.repo

import android.text.TextUtils
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.AutoSceneTriggerDevice
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.net.SceneRetrofitClient
import com.torbenix.module_scene.ui.scene.SceneActivity
import com.torbenix.service_device.deviceaction.TempAndHumSensorAction
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.dao.AutoSceneDao
import com.torbenix.service_scene.db.entity.AutoScene
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import kotlin.LazyThreadSafetyMode

class AutoSceneRepo private constructor() {

    private val db = SceneDatabase.getInstance(AppHelper.context)

    private val autoSceneDao: AutoSceneDao = db.autoSceneDao()

    private val sceneApi = SceneRetrofitClient.apiService

    companion object {
        /**
         * Created once, on first access, under a lock. The private constructor leaves this as the
         * only instance, so the tempTop and tempBottom fields are shared by every caller.
         */
        val INSTANCE: AutoSceneRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AutoSceneRepo() }
    }

    /**
     * Both branches return the server response. A failed fetch leaves local rows untouched. A
     * successful one clears the table before inserting the server list, so the local table ends up
     * holding exactly what the last successful fetch returned.
     */
    suspend fun fetchAutoScenes() = withContext(Dispatchers.IO) {
        val response = sceneApi.fetchAutoScenes(SPUtil.getString(SPUtil.HOME_ID), SPUtil.getString("user_token"))
        if (response.success) {
            autoSceneDao.deleteAllAutoScenes()
            autoSceneDao.insertAutoScene(*response.dataObject!!.toTypedArray())
            response
        } else {
            response
        }
    }

    /**
     * The home id is read once, when this is called. After the user switches home, the returned
     * Flow still filters by the old id until this is called again.
     */
    fun fetchLocalAutoScenes(): Flow<List<AutoScene>> =
        autoSceneDao.getLocalAutoScenes(SPUtil.getString(SPUtil.HOME_ID))

    /**
     * Fills in the gateway MAC and home id before posting, so the caller's AutoScene object is
     * changed. A missing local gateway throws at the !! before any request is made.
     */
    suspend fun addAuto(autoScene: AutoScene) = withContext(Dispatchers.IO) {
        val gateway =
            (ARouter.getInstance().navigation(DeviceService::class.java)).fetchLocalGateway()
        autoScene.gatewayMac = gateway!!.zigbeeMac
        autoScene.homeId = SPUtil.getString(SPUtil.HOME_ID)
        val response = sceneApi.addAuto(autoScene)
        if (response.success) {
            // A null or non-zero automateType ends the save right here: the main screen opens and
            // the scene screen shows its toast and closes. Only type 0 goes on to the gateway
            // steps, and those navigate only after their commands are sent.
            if (response.dataObject!!.automateType == null ||
                response.dataObject!!.automateType != 0
            ) {
                ARouter.getInstance().build("/app/main")
                    .withInt("id", 2)
                    .navigation()
                SceneActivity.activityClass.sceneActivity?.toastAdd()
                SceneActivity.activityClass.sceneActivity?.finish()
            } else {
                // The coroutine is launched in a new scope and not awaited. addAuto returns, and
                // the local row is written, while the gateway configuration may still be running.
                // Errors thrown inside it are shown as a toast here.
                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                    try {
                        configAuto(response.dataObject!!, "add")
                    } catch (e: Exception) {
                        ToastUtils.showToast("自动化第二步保存错误")
                        CommonLoadingDialog.dismiss()
                        e.printStackTrace();
                    }
                }
            }
            // Runs in both branches, so the row is saved locally even if the later gateway
            // configuration fails.
            autoSceneDao.insertAutoScene(response.dataObject!!)
            response
        } else {
            ToastUtils.showToast(response.msg)
            response
        }
    }

    suspend fun modifyAuto(autoScene: AutoScene) = withContext(Dispatchers.IO) {
        val response = sceneApi.modifyAuto(autoScene)
        if (response.success) {
            if (response.dataObject!!.automateType == null ||
                response.dataObject!!.automateType != 0
            ) {
                SceneActivity.activityClass.sceneActivity?.toastAdd()
                SceneActivity.activityClass.sceneActivity?.finish()
            } else {
                // Same fire-and-forget launch as in addAuto, but with no try/catch around
                // configAuto.
                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                    configAuto(response.dataObject!!, "modify")
                }
            }
            autoSceneDao.insertAutoScene(response.dataObject!!)
            response
        } else {
            ToastUtils.showToast(response.msg)
            CommonLoadingDialog.dismiss()
            response
        }
    }

    suspend fun deleteAuto(autoScene: AutoScene) = withContext(Dispatchers.IO) {
        // A null uuid throws before the request. The local row is removed only after the server
        // confirms the deletion.
        val response = sceneApi.deleteAuto(autoScene.uuid!!)
        if (response.success) {
            autoSceneDao.deleteAutoScene(autoScene)
            response
        } else {
            ToastUtils.showToast(response.msg)
            response
        }
    }

    /**
     * The automation is triggered through the gateway by its numeric code, which is sent as
     * automateNumber under deviceType AUTOMATE, as it was configured and loaded. The result is
     * returned without any toast.
     */
    suspend fun executeAuto(autoScene: AutoScene) = withContext(Dispatchers.IO) {
        // Builds the same command envelope that configAuto and setAutoCmd use, with controlType
        // SCENE_TRIGGER and a single automateNumber action.
        val param = HashMap<String, String>()
        param["deviceType"] = "AUTOMATE"
        param["purpose"] = "CONTROL"
        val map = HashMap<String, Any>()
        map["controlType"] = "SCENE_TRIGGER"
        map["gatewayMac"] = autoScene.gatewayMac!!
        val hashMap = HashMap<String, String>()
        hashMap["automateNumber"] = autoScene.code.toString()
        map["actions"] = hashMap
        val gson = Gson()
        val json = gson.toJson(map)
        param["controlParam"] = json
        val response = sceneApi.cmdDeal(param)
        response
    }

    /**
     * The server runs the automation by uuid, and its message is shown as a toast whether or not
     * the call succeeded.
     */
    suspend fun executeRemoteAuto(autoScene: AutoScene) = withContext(Dispatchers.IO) {
        val response = sceneApi.executeAuto(autoScene.uuid!!)
        if (response.success) {
            ToastUtils.showToast(response.msg)
            response
        } else {
            ToastUtils.showToast(response.msg)
            response
        }
    }

    /**
     * type "add" or "modify" only chooses which toast is shown and whether the main screen opens
     * at the end. Any other value is treated like "modify".
     */
    private suspend fun configAuto(autoScene: AutoScene, type: String) =
        withContext(Dispatchers.IO) {
            val deviceService = ARouter.getInstance().navigation(DeviceService::class.java)
            val gateway = deviceService.fetchLocalGateway()

            var minute = "FF"
            var hour = "FF"
            val fixedTime = autoScene.fixedTime
            if (!fixedTime.isNullOrEmpty()) {
                val split = fixedTime.split(":")
                hour = if (split[0].toInt() >= 0) {
                    split[0]
                } else {
                    "FF"
                }
                minute = if (split[1].toInt() >= 0) {
                    split[1]
                } else {
                    "FF"
                }
            }
            // executeDeviceState is expected to be a JSON array of SmartExecuteDevice.
            val executeDevices: List<SmartExecuteDevice> =
                Gson().fromJson(
                    autoScene.executeDeviceState,
                    object : TypeToken<List<SmartExecuteDevice>>() {}.type
                )
            // Flattens one level: each device is followed directly by its children. For example,
            // two devices where the first has two children give the order A, A1, A2, B, so
            // cmdCount is 4.
            val allExecuteDevice = ArrayList<SmartExecuteDevice>()
            for (executeDevice in executeDevices) {
                allExecuteDevice.add(executeDevice)
                if (!executeDevice.childExecuteDevices.isNullOrEmpty()) {
                    allExecuteDevice.addAll(executeDevice.childExecuteDevices)
                }
            }
            val autoSceneTriggerDevice = Gson().fromJson(
                autoScene.triggerDeviceState,
                AutoSceneTriggerDevice::class.java
            )
            val params = HashMap<String, String>()
            params["deviceType"] = "AUTOMATE"
            params["purpose"] = "CONTROL"
            val map = HashMap<String, Any>()
            map["controlType"] = "AUTOMATE_CONFIGURE"
            map["gatewayMac"] = gateway!!.zigbeeMac!!
            map["deviceMac"] = autoSceneTriggerDevice.zigbeeMac
            // identity is the plain string concatenation of odIndex, deviceType and productType,
            // in that order.
            map["identity"] = autoSceneTriggerDevice.odIndex +
                    autoSceneTriggerDevice.deviceType + autoSceneTriggerDevice.productType
            val config = HashMap<String, String>()
            config["automateNumber"] = autoScene.code.toString()
            config["cmdCount"] = allExecuteDevice.size.toString() + ""
            // Only a trigger whose identity is exactly this string gets a temperature entry in the
            // configuration.
            if (autoSceneTriggerDevice.odIndex +
                autoSceneTriggerDevice.deviceType + autoSceneTriggerDevice.productType == "0FBEA002"
            ) {

                if (autoSceneTriggerDevice.temperature.isNullOrEmpty()) {
                    // No temperature in the trigger: read the alarm limits from the stored sensor
                    val device = deviceService.fetchDevice(autoSceneTriggerDevice.id)
                    Log.d("configAuto测试: ", device.toString())
                    if (device != null) {
                        if (!device.actions.isNullOrEmpty()) {
                            val tempAndActions =
                                Gson().fromJson(device.actions, TempAndHumSensorAction::class.java)
                            if (tempAndActions == null) {
                                ToastUtils.showToast("没有找到温湿度传感器的上下限温度")
                            }
                            // An empty or null alarm limit falls back to "0". Because of this
                            // fallback, the isEmpty checks below always see a non-empty value.
                            val tempTopValue =
                                if (tempAndActions.tempAlarmTop.isNullOrEmpty()) "0" else tempAndActions.tempAlarmTop
                            val tempBottomValue =
                                if (tempAndActions.tempAlarmGorge.isNullOrEmpty()) "0" else tempAndActions.tempAlarmGorge

                            // Written into the shared singleton fields rather than into locals, so
                            // each run overwrites the limits left by the previous one.
                            tempTop =
                                if (TextUtils.isEmpty(tempTopValue))
                                    "0"
                                else
                                    tempAndActions.getTrueData(tempTopValue)
                            tempBottom =
                                if (TextUtils.isEmpty(tempBottomValue))
                                    "0"
                                else
                                    tempAndActions.getTrueData(tempBottomValue)

                            // isIsOpen selects the converted upper limit; otherwise the lower
                            // limit is used.
                            val temp = if (autoSceneTriggerDevice.isIsOpen) tempTop else tempBottom
                            config["temperature"] = temp
                            Log.d("configAuto测试: ", if (autoSceneTriggerDevice.isIsOpen) tempTop else tempBottom)

                        }
                    }

                } else {
                    // The trigger's own temperature is normalised through Float. For example, "25"
                    // becomes "25.0". A non-numeric value throws NumberFormatException.
                    config["temperature"] =
                        autoSceneTriggerDevice.temperature.toFloat().toString() + ""
                }
            }
            // The same isIsOpen flag also sets the trigger state: "1" when open, "2" otherwise.
            config["controlState"] = if (autoSceneTriggerDevice.isIsOpen) "1" else "2"
            config["timeExpand"] = "0"
            config["defendStatus"] = autoScene.defendStatus
            config["triggerTime"] = autoScene.triggerTime
            map["actions"] = config
            val json = Gson().toJson(map)
            params["controlParam"] = json

            // Order numbers for the load commands start at 1.
            var cmdCount = 1
            val response = sceneApi.cmdDeal(params)
            if (response.success) {
                for (executeDevice in allExecuteDevice) {
                    // Waits 300 ms before every load, the first one included, so the commands
                    // reach the gateway spaced apart.
                    delay(300L)
                    // A load command that throws shows a toast and the loop moves on. The remaining
                    // devices are still sent and the activity is still finished afterwards. One that
                    // the server refuses shows the toast and ends the save there.
                    try {
                        // cmdCount++ is evaluated before the call, so a load that throws still
                        // uses up its number. The devices therefore get 1, 2, 3… in flattened
                        // order.
                        val loadResponse = setAutoCmd(
                            gateway.zigbeeMac!!,
                            autoScene,
                            (cmdCount++).toString() + "",
                            allExecuteDevice.size.toString() + "",
                            executeDevice
                        )
                        if (!loadResponse.success) {
                            ToastUtils.showToast("自动化第三步保存错误")
                            CommonLoadingDialog.dismiss()
                            return@withContext loadResponse
                        }
                    } catch (e: Exception) {
                        ToastUtils.showToast("自动化第三步保存错误")
                        CommonLoadingDialog.dismiss()
                        e.printStackTrace();
                    }

                }
                // Reached only after every load has been attempted without the server refusing any
                // of them.
                if (type == "add") {
                    ARouter.getInstance().build("/app/main")
                        .withInt("id", 2)
                        .navigation()
                    SceneActivity.activityClass.sceneActivity?.toastAdd()
                    SceneActivity.activityClass.sceneActivity?.finish()
                } else {
                    SceneActivity.activityClass.sceneActivity?.toastModify()
                    SceneActivity.activityClass.sceneActivity?.finish()
                }
                Log.d("setAutoCmd: ", "成功")
            } else {
                // If the configuration is refused, no load command is sent and the scene screen
                // stays open. Only the loading dialog is closed.
                CommonLoadingDialog.dismiss()
                Log.d("configScene: ", "保存本地场景第二步出错")
            }

            // Returns the AUTOMATE_CONFIGURE response. A load response is returned only when the
            // server refuses that load.
            response
        }

    /**
     * Sends a single AUTOMATE_LOAD command that places one device's cmd at position orderNumber
     * out of cmdCount within the automation identified by its code.
     */
    private suspend fun setAutoCmd(
        gatewayMac: String, autoScene: AutoScene, orderNumber:
        String, cmdCount: String, executeDevice: SmartExecuteDevice
    ) = withContext(Dispatchers.IO) {
        val params = HashMap<String, String>()
        params["deviceType"] = "AUTOMATE"
        params["purpose"] = "CONTROL"
        val map = HashMap<String, Any>()
        map["controlType"] = "AUTOMATE_LOAD"
        map["gatewayMac"] = gatewayMac
        val actions = HashMap<String, String>()
        actions["automateNumber"] = autoScene.code.toString()
        actions["cmdCount"] = cmdCount
        actions["orderNumber"] = orderNumber
        actions["loadCmd"] = executeDevice.cmd
        val second = executeDevice.deleyTimeSecond
        val minute = executeDevice.deleyTimeMinute
        // timeExpand is the load's delay in total seconds. For example, minute "2" and second "5"
        // give "125", and minute "2" with no second "120". With no minute, or minute "0", the second
        // string is passed through as is.
        actions["timeExpand"] =
            if (TextUtils.isEmpty(minute) || "0" == minute) {
                // A minute or second that is not a number counts as 0 in the calculation. For
                // example, minute "x" with second "5" gives "5".
                if (TextUtils.isEmpty(second)) {
                    "0"
                } else second!!
            } else {
                ((minute?.toIntOrNull() ?: 0) * 60 + (second?.toIntOrNull() ?: 0)).toString()
            }
        map["actions"] = actions
        val json = Gson().toJson(map)
        params["controlParam"] = json
        val response = sceneApi.cmdDeal(params)
        response
    }

    /**
     * Set by configAuto when it reads the temperature sensor's alarm limits. They hold the values
     * converted by getTrueData from the most recent run, or "0" when a limit was empty.
     */
    var tempTop: String = ""
    var tempBottom: String = ""
}
