/*
 * Builds curtain actions for one device or a group from SceneUtil's empty action, using the
 * gateway fetched at creation, then sets state and description by type.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction.curtaindetails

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

/**
 * The curtain action editor's gateway and actions: [type] 1 opens to [progress] percent, 2 closes,
 * 4 pauses.
 */
class CurtainDetailsViewModel : ViewModel() {

    var gateway: Gateway? = null

    init {
        viewModelScope.safeLaunch {
            if (gateway == null) {
                gateway = ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalGateway()
            }
        }
    }

    /**
     * gateway must be loaded before these calls, as it is read with !!; type 2 starts with state 2
     * and every other type with state 1.
     */
    fun getEmptyExecuteDevice(device: Device?, type: Int, progress: String): SmartExecuteDevice =
        curtainValues(SceneUtil.getEmptySceneExecuteDevice(device, gateway!!.zigbeeMac, if (type == 2) 2 else 1), type, progress)

    fun getEmptyExecuteGroup(group: Group, type: Int, progress: String): SmartExecuteDevice =
        curtainValues(SceneUtil.getEmptySceneExecuteGroup(group, gateway!!.zigbeeMac, if (type == 2) 2 else 1, 0, 0, 0), type, progress)

    private fun curtainValues(execute: SmartExecuteDevice, type: Int, progress: String) = execute.apply {
        // Example: type 1 with progress "50" gives 开启 | 50%; type 4 replaces state 1 with 3 and
        // 暂停; other types keep SceneUtil's description.
        when (type) {
            1 -> stateDes = "开启 | $progress%"
            2 -> stateDes = "关闭"
            4 -> {
                state = 3
                stateDes = "暂停"
            }
        }
    }
}
