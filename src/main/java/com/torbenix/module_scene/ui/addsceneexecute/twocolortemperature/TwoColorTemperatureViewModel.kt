/*
 * Holds the editing state for a two-colour-temperature execute action. It builds
 * SmartExecuteDevice entries for a device or a group, either in normal mode (state, option,
 * brightness, colour temperature) or as a named mode with an index and duration. Construction
 * launches a one-time lookup of the local gateway through DeviceService. Every builder reads that
 * gateway's zigbeeMac with a non-null assertion, so none may run before the lookup completes.
 * fetchGatwaymac fetches a gateway by id on demand without storing it, and the remaining fields
 * are screen state that callers set and read.
 */
package com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.util.SceneUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_scene.db.entity.Group

import pers.dpal.common.extension.safeLaunch

class TwoColorTemperatureViewModel : ViewModel() {

    var gateway: Gateway? = null

    //执行设备
    var executeDevice: SmartExecuteDevice? = null

    var deviceList: MutableList<Device>? = null
    var device: Device? = null
    var group: Group? = null
    var state = true
    var newoption: Int=0;
    var identification: Int? = 0
    //普通模式
    var newsetBrightness = 1
    var newsetColorTemperature =1
    //场景
    var modeindex=1
    var modeDuration=1
    //执行命令
    var cmd=""
    var modeName="模式1"
    //修改场景下标
    var updateIndex:Int?=0
    //场景定时执行时间
    var timeMinute:String?=null
    var timeSecond: String?=null
    init {
        getGateway()
    }

    fun getGateway() {
        viewModelScope.safeLaunch {
            // Skips the fetch when a gateway is already set.
            if (gateway == null) {
                gateway =
                    ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalGateway()

            }
        }
    }
    suspend fun fetchGatwaymac(gatewayId: String): Gateway {
        // This local shadows the gateway field, which the method leaves unchanged.
        val gateway = ARouter.getInstance().navigation(DeviceService::class.java).fetchGateway(gatewayId)
        return gateway
    }


    /**
     * Passes its arguments straight to SceneUtil along with the gateway's zigbeeMac; state is an
     * Int here, unlike the Boolean state field.
     */
    fun getEmptyExecuteDevice(device: Device?, state: Int,option:Int,setBrightness: Int, setColorTemperature: Int): SmartExecuteDevice =
        SceneUtil.getEmptySceneExecuteDevice(device, gateway!!.zigbeeMac, state,option, setBrightness, setColorTemperature)

    fun getEmptyExecuteGroup(group: Group, state: Int,option:Int,setBrightness: Int, setColorTemperature: Int): SmartExecuteDevice =
        SceneUtil.getEmptySceneExecuteGroup(group, gateway!!.zigbeeMac, state,option, setBrightness, setColorTemperature)

    // Mode index and duration are taken from the view model's own fields
    fun getEmptyExecuteDeviceModel(device: Device?, state: Int,modeName:String,modelindex:Int,modeduration:Int): SmartExecuteDevice =
        SceneUtil.getEmptySceneExecuteDeviceModel(device, gateway!!.zigbeeMac, state,modeName,modeindex, modeDuration)

    fun getEmptyExecuteGroupModel(group: Group, state: Int,modeName:String,modelindex:Int,modeduration:Int): SmartExecuteDevice =
        SceneUtil.getEmptySceneExecuteGroupModel(group, gateway!!.zigbeeMac, state,modeName,modeindex, modeDuration)
}
