/*
 * Checks the screen that lists lamps still switched on: its contents, switching one lamp off, and
 * switching all of them off. Four lamps are stored in the cloud fake and in Room, two with
 * switchState "01" and two with "02". The kitchen lamp is then switched on through DeviceRepo and
 * an MQTT broker so that its report updates the local record. The test polls the RecyclerView,
 * taps rows and the one-key button, and compares both the list and the cloud fake's switch states.
 */
package com.torbenix.module_device.ui.opendevice

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

// A sandbox of its own (instrumentedPackages), as in DeviceRepoCloudTest: the repo and MQTT singletons keep their database.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.opendevice"])
class OpenDeviceActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun listsDevicesLeftOnTurnsOneOffAndClosesAll() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000051")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "开着灯的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-open", "网关", zigbeeMac = "00124B0000510001"))
        // Indices 0 to 3 give ids lamp0 to lamp3, MACs ending in that digit and switchTime 0 to 3,
        // so the kitchen lamp is lamp2 with switchTime 2.
        val lamps = listOf("客厅灯" to "01", "卧室灯" to "01", "厨房灯" to "02", "书房灯" to "02").mapIndexed { i, (name, state) ->
            Device("lamp$i", name, "0FAA", "0D", "04", zigbeeMac = "00124B000051010$i", gatewayId = gw.id, homeId = homeId,
                switchState = state, switchTime = i.toLong())
        }
        lamps.forEach { cloud.addDevice(it.copy()) }
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        // Room rejects the main thread, so the gateway and lamps are saved on Dispatchers.IO.
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); dao.insert(*lamps.toTypedArray()) }
        // as the app does for each gateway of its homes; the subscription is made in the background, so the kitchen
        // lamp is switched on until its report arrives
        MqttBroker.start()
        // Follows the gateway's MAC topic so that lamp reports coming through the broker update
        // Room.
        MqttManager.getInstance().subscribeTopic(gw.zigbeeMac!!)
        fun local(id: String) = io { dao.getDeviceNotFlow(id).switchState }
        // Each check resends the switch-on only while the local state is not yet "01", then
        // rechecks after 500 ms, so a command sent before the subscription is ready is repeated.
        waitFor("the kitchen lamp's on report") {
            if (local("lamp2") != "01") io { DeviceRepo.INSTANCE.controlDeviceSwitch(lamps[2].copy(switchState = "01"), gw.zigbeeMac) }
            local("lamp2") == "01" || run { Thread.sleep(500); local("lamp2") == "01" }
        }

        val screen = Robolectric.buildActivity(OpenDeviceActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_open_device)
        val names = { (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tv_device_name).text.toString() } }
        // Three rows are expected: the two lamps stored as "01" plus the kitchen lamp just
        // switched on.
        waitFor("the three lamps left on") { list.adapter!!.itemCount == 3 }
        // The expected order matches descending switchTime: lamp2, lamp1, lamp0.
        assertEquals(listOf("厨房灯", "卧室灯", "客厅灯"), names())

        // a tap turns the lamp off; its report takes it off the list
        tap(list.row(0))
        // The row goes away only once the off report comes back, so the count is polled.
        waitFor("the kitchen lamp off") { list.adapter!!.itemCount == 2 }
        // After the tap, the cloud fake holds "02" for the kitchen lamp.
        assertEquals("02", cloud.device("lamp2")!!.switchState)
        assertEquals(listOf("卧室灯", "客厅灯"), names())

        screen.tap(R.id.tv_one_key_close)
        waitFor("all lamps off") { list.adapter!!.itemCount == 0 }
        // All four lamps end at "02" in the cloud fake, including the two that were stored as off.
        assertEquals(listOf("02", "02", "02", "02"), lamps.map { cloud.device(it.id)!!.switchState })
        // With nothing left on, the one-key button is expected to be disabled.
        assertFalse(screen.findViewById<TextView>(R.id.tv_one_key_close).isEnabled)
    }
}
