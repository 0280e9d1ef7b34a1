/*
 * Creates two automations through SceneActivity, one triggered by a door sensor and one on a
 * timer, then deletes both through AutoSceneRepo. The setup puts a gateway, a door sensor and a
 * panel into both the cloud and the local device table. The edit helper opens SceneActivity with a
 * scene_type and lets the caller fill the view model's autoScene. It then feeds the same single
 * panel action into ExecuteDeviceFragment's onActivityResult and taps save. The test reads
 * cloud.sceneCloud.autoScenes and the gateway load table to check each result.
 */
package com.torbenix.module_scene.ui.scene

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.example.penn.jz_core.command.device.SwitchPanelCommand
import com.google.gson.Gson
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.AutoSceneTriggerDevice
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.repo.AutoSceneRepo
import com.torbenix.module_scene.ui.scene.executedevice.ExecuteDeviceFragment
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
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
class SceneActivityAutomationTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Blocks the test thread on Dispatchers.IO so that suspend repo and DAO calls can be made from
     * plain test code.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun createsADeviceTriggeredAndATimedAutomationAndDeletesThem() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000083")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "自动化之家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-auto", "网关", zigbeeMac = "00124B0000830001"))
        val door = Device("door", "门磁", "0FBE", "01", "02", zigbeeMac = "00124B0000830101", gatewayId = gw.id, homeId = homeId)
        val panel = Device("panel", "面板", "0FAA", "08", "02_1", zigbeeMac = "00124B0000830102", gatewayId = gw.id, homeId = homeId)
        // The cloud receives copies, while the original door and panel objects go into the local
        // device table.
        listOf(door, panel).forEach { cloud.deviceCloud.addDevice(it.copy()) }
        io {
            GatewayRepo.INSTANCE.saveGateway(gw.copy())
            DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(door, panel)
        }
        val action = SmartExecuteDevice().apply {
            deviceId = panel.id; identify = panel.od; imgName = ""; state = 1; stateDes = "开启"
            // The command targets the panel's zigbeeMac behind gw with the arguments 1 and 1; this
            // test checks only that automations and loads are saved, not the panel's state.
            cmd = SwitchPanelCommand.getInstance().getSwitchCmd("0FAA", gw.zigbeeMac, panel.zigbeeMac, 1, 1)
        }
        fun edit(sceneType: Int, fill: (SceneActivity) -> Unit) {
            val screen = Robolectric.buildActivity(SceneActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                SceneActivity::class.java).putExtra("scene_type", sceneType)).setup().get()
            fill(screen)
            val list = screen.supportFragmentManager.fragments.filterIsInstance<ExecuteDeviceFragment>().first()
            // Delivers the picker's result straight to the fragment, as a Gson JSON list under
            // add_execute, so no picker screen is opened.
            list.onActivityResult(list.REQUEST_AUTO_ADD_EXECUTE, Activity.RESULT_OK, Intent().putExtra("add_execute", Gson().toJson(listOf(action))))
            screen.tap(R.id.tv_save)
        }
        val autos = cloud.sceneCloud.autoScenes

        // triggered by the door sensor opening (as the trigger picker returns it); loaded into the gateway
        edit(2) { it.viewModel.autoScene!!.apply { name = "开门亮灯"; triggerDeviceState = Gson().toJson(AutoSceneTriggerDevice(door, true)) } }
        waitFor("the device-triggered automation on the gateway") {
            // Both conditions must hold: the automation exists in the cloud, and exactly one load
            // is stored under the key made of gw's zigbeeMac, AUTOMATE and the saved automation's
            // code.
            autos.size == 1 && cloud.sceneCloud.loads["${gw.zigbeeMac}/AUTOMATE/${autos[0].code}"]?.size == 1
        }
        // A device-triggered automation must be saved with automateType 0, the value
        // AutoListFragmentTest treats as a gateway automation.
        assertEquals(0, autos[0].automateType)

        // at 7:30 on Monday, Wednesday and Friday, run by the server
        edit(3) { it.viewModel.autoScene!!.apply { name = "早晨"; fixedTime = "7:30"; triggerTime = "1,3,5" } }
        waitFor("the timed automation") { autos.size == 2 }
        val timed = autos.single { it.name == "早晨" }
        assertEquals(listOf(1, "7:30", "1,3,5"), listOf(timed.automateType, timed.fixedTime, timed.triggerTime))

        val repo = AutoSceneRepo.INSTANCE
        // The repo's list is fetched first. Each automation is then deleted from a toList
        // snapshot, because deleting removes entries from autos while it is being iterated.
        io { repo.fetchAutoScenes() }
        autos.toList().forEach { assertEquals(true, io { repo.deleteAuto(it) }.success) }
        assertEquals(0, autos.size)
    }
}
