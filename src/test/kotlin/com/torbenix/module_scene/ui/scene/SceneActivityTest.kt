/*
 * Takes one scene through create, run, rename and delete, checking the in-process cloud, its load
 * table and the local scene store at each step. Setup adds a gateway and two panels to both the
 * cloud and the local device table, and starts MqttBroker before any screen opens. The new scene
 * is built in SceneActivity in four steps: set the view model's name, feed an icon into
 * SceneHeadFragment, feed two actions into ExecuteDeviceFragment, then tap save. Later steps read
 * the scene back through SceneRepo.fetchLocalScenes, so they depend on the save having reached the
 * local store.
 */
package com.torbenix.module_scene.ui.scene

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.example.penn.jz_core.command.device.SwitchPanelCommand
import com.google.gson.Gson
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.module_scene.ui.scene.executedevice.ExecuteDeviceFragment
import com.torbenix.module_scene.ui.scene.scenehead.SceneHeadFragment
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.ui.scene"])
class SceneActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun createsRunsEditsAndDeletesAScene() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000081")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "场景之家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-scene", "网关", zigbeeMac = "00124B0000810001"))
        val panels = (1..2).map {
            // The last digit comes from the range, so the two panels get different zigbeeMacs
            // ending in 1 and 2.
            Device("panel$it", "面板$it", "0FAA", "08", "02_1", zigbeeMac = "00124B000081010$it", gatewayId = gw.id,
                homeId = homeId, switchState = "02")
        }
        // The cloud gets copies, while the original objects go into the local device table.
        panels.forEach { cloud.deviceCloud.addDevice(it.copy()) }
        io {
            GatewayRepo.INSTANCE.saveGateway(gw.copy())
            DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(*panels.toTypedArray())
        }
        MqttBroker.start()

        // a new scene: name and icon, then two switch-on actions as the device picker returns them, the second 1 s later
        val screen = Robolectric.buildActivity(SceneActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SceneActivity::class.java).putExtra("scene_type", 0)).setup().get()
        // The name is set directly on the view model's scene instead of through a dialog.
        screen.viewModel.getScene()!!.name = "回家"
        val head = screen.supportFragmentManager.fragments.filterIsInstance<SceneHeadFragment>().first()
        // Feeds scene_03 in as the icon picker's result; the saved scene's imgUrl must then equal
        // it.
        head.onActivityResult(head.REQUEST_ICON, Activity.RESULT_OK, Intent().putExtra("icon", "scene_03"))
        val actions = panels.mapIndexed { i, panel ->
            SmartExecuteDevice().apply {
                deviceId = panel.id; identify = panel.od; imgName = ""; state = 1; stateDes = "开启"
                cmd = SwitchPanelCommand.getInstance().getSwitchCmd("0FAA", gw.zigbeeMac, panel.zigbeeMac, 1, 1)
                // Only the action at index 1 gets a delay, of 0 minutes and 1 second.
                if (i == 1) { deleyTimeMinute = "0"; deleyTimeSecond = "1" }
            }
        }
        val list = screen.supportFragmentManager.fragments.filterIsInstance<ExecuteDeviceFragment>().first()
        list.onActivityResult(list.REQUEST_AUTO_ADD_EXECUTE, Activity.RESULT_OK, Intent().putExtra("add_execute", Gson().toJson(actions)))
        screen.tap(R.id.tv_save)
        val scenes = cloud.sceneCloud.scenes
        // Saving must produce one scene in the cloud and a first load list of size 2, one entry
        // per action.
        waitFor("the saved scene") { scenes.size == 1 && cloud.sceneCloud.loads.values.firstOrNull()?.size == 2 }
        assertEquals("回家", scenes[0].name)
        assertEquals("scene_03", scenes[0].imgUrl)

        // run: the gateway replays both loads, the second after its delay
        val local = { io { SceneRepo.INSTANCE.fetchLocalScenes().first() } }
        // The scene is run from its local copy. The wait then needs both panels at "01" in the
        // cloud, so the delayed second load must also have run.
        io { SceneRepo.INSTANCE.executeScene(local().single()) }
        waitFor("both panels on") { panels.all { cloud.deviceCloud.device(it.id)!!.switchState == "01" } }

        // edit the name
        val edit = Robolectric.buildActivity(SceneActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            SceneActivity::class.java).putExtra("scene", local().single()).putExtra("scene_type", 0)).setup().get()
        edit.viewModel.getScene()!!.name = "离家"
        edit.tap(R.id.tv_save)
        // The rename must appear in both the cloud's list and the local store.
        waitFor("the renamed scene") { scenes.single().name == "离家" && local().single().name == "离家" }

        // delete
        assertEquals(true, io { SceneRepo.INSTANCE.deleteScene(local().single()) }.success)
        // Deleting must empty both the cloud's scene list and the local store.
        assertEquals(listOf<Scene>(), scenes.toList())
        assertEquals(0, local().size)
    }
}
