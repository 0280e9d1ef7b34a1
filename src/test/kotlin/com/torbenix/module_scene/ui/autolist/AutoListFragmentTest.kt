/*
 * Drives the automation list fragment under Robolectric against the in-process cloud in
 * CloudSession, with one test for each kind of automation. Each test builds a LampHome with one
 * lamp whose switchState starts at "02". It seeds cloud.sceneCloud with an AutoScene, hosts
 * AutoListFragment and waits for the single row. It then taps that row's execute icon and polls
 * until the lamp reads "01". The tests share CloudSession.cloud and the ARouter singleton, and
 * reset destroys ARouter after every test.
 */
package com.torbenix.module_scene.ui.autolist

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.example.penn.jz_core.command.device.TwoColorTemperatureCommand
import com.google.gson.Gson
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.service_device.db.entity.Device
import com.torbenix.host.cloud.SceneCloud
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import java.util.concurrent.CopyOnWriteArrayList

// A sandbox of its own (instrumentedPackages): the repo singletons keep the cloud address they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.ui.autolist"])
class AutoListFragmentTest {

    /**
     * Tears down the ARouter singleton after each test so its state does not carry into the next
     * test of this class.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    /** A remote automation (automateType 1) run from the 自动化 list: the server runs its lamp action. */
    @Test
    fun runsARemoteAutomation() {
        val home = LampHome("13700007002", "00124B0070020001")
        val gw = home.gateway.zigbeeMac!!
        // The lamp starts at "02", so the later waits for "01" pass only after the run has changed
        // it.
        val lamp = home.add(Device("auto-lamp", "台灯", "0FAA", "0D", "04", zigbeeMac = "00124B0070020002", switchState = "02"))
        val action = SmartExecuteDevice().apply {
            deviceId = lamp.id; identify = lamp.od; imgName = ""; state = 1; stateDes = "开启"
            // The cmd is built for gateway gw and the lamp's zigbeeMac with true, and the test
            // then expects the lamp to end at "01".
            cmd = TwoColorTemperatureCommand.getInstance().getSwitchTemperGearCmd(gw, lamp.zigbeeMac, true, 0)
        }
        // The fifth argument is 1, which the test's doc comment calls a remote automation;
        // executeDeviceState carries the one action as a Gson JSON array.
        CloudSession.cloud.sceneCloud.autoScenes += AutoScene("remote-1", home.homeId, gw, "回家开灯", 1, 1,
            executeDeviceState = Gson().toJson(listOf(action)))

        val list = LampHome.host(AutoListFragment.newInstance()).requireView().findViewById<RecyclerView>(R.id.rv_auto)
        // The fragment fills its list asynchronously, so row 0 is tapped only after the adapter
        // reports exactly one item.
        waitFor("the automation") { list.adapter!!.itemCount == 1 }
        tap(list.row(0).findViewById(R.id.iv_execute))
        // Two waits: the first reads the cloud's copy of the device and the second reads the
        // phone's copy through home.local, so both the command and the report back are covered.
        waitFor("the lamp on in the cloud") { home.cloud.device(lamp.id)!!.switchState == "01" }
        waitFor("the lamp's report on the phone") { home.local(lamp.id).switchState == "01" }
    }

    /** A gateway automation run from the list runs its own loads, not the scene with the same number. */
    @Test
    fun runsAGatewayAutomationNotTheSceneOfItsNumber() {
        val home = LampHome("13700007003", "00124B0070030001")
        val gw = home.gateway.zigbeeMac!!
        val lamp = home.add(Device("auto-lamp2", "台灯", "0FAA", "0D", "04", zigbeeMac = "00124B0070030002", switchState = "02"))
        val command = TwoColorTemperatureCommand.getInstance()
        // Two load lists share code 1 under gw: the SCENE key switches the lamp with false and the
        // AUTOMATE key with true. If the tap ran the scene of the same number, the lamp would not
        // reach "01" and the wait below would time out.
        CloudSession.cloud.sceneCloud.loads["$gw/SCENE/1"] = CopyOnWriteArrayList(listOf(SceneCloud.Load(1, command.getSwitchTemperGearCmd(gw, lamp.zigbeeMac, false, 0), 0)))
        CloudSession.cloud.sceneCloud.loads["$gw/AUTOMATE/1"] = CopyOnWriteArrayList(listOf(SceneCloud.Load(1, command.getSwitchTemperGearCmd(gw, lamp.zigbeeMac, true, 0), 0)))
        // The fifth argument is 0 here, and executeDeviceState is an empty JSON array, so the
        // action list offers nothing to run and the outcome rests on the loads seeded above.
        CloudSession.cloud.sceneCloud.autoScenes += AutoScene("gateway-1", home.homeId, gw, "有人开灯", 1, 0, executeDeviceState = "[]")

        val list = LampHome.host(AutoListFragment.newInstance()).requireView().findViewById<RecyclerView>(R.id.rv_auto)
        waitFor("the automation") { list.adapter!!.itemCount == 1 }
        tap(list.row(0).findViewById(R.id.iv_execute))
        waitFor("the lamp on, as the automation sets it") { home.cloud.device(lamp.id)!!.switchState == "01" }
    }
}
