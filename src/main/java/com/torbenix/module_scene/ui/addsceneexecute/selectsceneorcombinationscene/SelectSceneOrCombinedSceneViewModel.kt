/*
 * Supplies the scene picker with the locally stored scenes, each wrapped in CheckWrapped. It also
 * turns a chosen scene into a SmartExecuteDevice whose cmd runs that scene through the gateway.
 * Construction starts an asynchronous lookup of the local gateway through the DeviceService that
 * ARouter provides. getEmptyExecuteDevice reads the gateway's zigbeeMac with a non-null assertion,
 * so that lookup must finish first.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectsceneorcombinationscene

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.module_scene.util.SceneUtil
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_scene.db.entity.Scene
import com.example.penn.jz_core.command.scene.SceneCommand

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch

class SelectSceneOrCombinedSceneViewModel : ViewModel() {

    val sceneRepo = SceneRepo.INSTANCE
    var gateway: Gateway? = null

    //执行设备列表
    var executeDevices: List<SmartExecuteDevice>? = null

    init {
        getGateway()
    }

    fun getGateway() {
        viewModelScope.safeLaunch {
            // Fetches only once; later calls keep the gateway already held.
            if (gateway == null) {
                gateway =
                    ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalGateway()

            }
        }
    }

    suspend fun fetchLocalScene(): List<CheckWrapped<Scene>> =
        buildList {
          // Takes only the first list the repository flow emits, and the empty catch handler drops
          // upstream errors instead of rethrowing them.
          val scenes=sceneRepo.fetchLocalScenes().catch {  }.first()
            scenes.forEach {
                add(CheckWrapped(it))
            }
        }

    //场景、组合场景 生成SmartExecuteDevice
    fun getEmptyExecuteDevice(scene: Scene) =
        SceneUtil.getEmptySceneExecuteDevice(scene, gateway!!.zigbeeMac).apply {
            // Sets cmd to an execute-scene command built from the gateway's zigbeeMac and the
            // scene's code.
            cmd = SceneCommand.getInstance()
                .getExecuteSceneCmd(gateway!!.zigbeeMac, scene.code)
        }
}
