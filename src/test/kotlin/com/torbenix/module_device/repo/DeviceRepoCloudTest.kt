/*
 * Tests DeviceRepo against the cloud's device records and the local Room database. The first test
 * seeds the cloud with Zigbee, WiFi and IR devices and the database with an old name and rows the
 * cloud lacks, runs both forms of fetchAllDevices and checks that the home's rows match the cloud.
 * The second starts an MQTT broker, subscribes to the gateway's topic and checks that a switch
 * command and close-all change the cloud record and, once the reports come back, the local row.
 */
package com.torbenix.module_device.repo

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.MqttBroker
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

// A sandbox of its own (instrumentedPackages), as in MqttManagerTest: the repo and MQTT singletons keep their database.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.repo"])
class DeviceRepoCloudTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * A getter, so each use asks DeviceDatabase.getInstance for the application's database.
     */
    private val db get() = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication())

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Signs in the phone's user, creates a home through HomeRepo and returns the new home's id;
     * callers make it the current home themselves.
     */
    private fun home(phone: String): String {
        val user = CloudSession.login(phone)
        return io { HomeRepo.INSTANCE.addHome(user.id, "设备的家", "home_01") }.dataObject.id
    }

    @Test
    fun syncAddsChangesAndRemovesZigbeeWifiAndIrRows() {
        val cloud = CloudSession.cloud.deviceCloud
        val homeId = home("13800000041")
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        // The gateway is added to the cloud under the home; z1 and z2 hang off it, while w1 and i1
        // belong to the home directly with types 2 and 4.
        val gw = cloud.addGateway(homeId, Gateway("gw-s", "网关", zigbeeMac = "00124B0000410001"))
        cloud.addDevice(Device("z1", "新灯名", "0FAA", "0D", "02", zigbeeMac = "00124B0000410002", gatewayId = gw.id))
        cloud.addDevice(Device("z2", "插座", "0FC8", "04", "02", zigbeeMac = "00124B0000410003", gatewayId = gw.id))
        cloud.addDevice(Device("w1", "窗帘", type = 2, wifiMac = "A0B1C2D3E4F5", homeId = homeId))
        cloud.addDevice(Device("i1", "空调", type = 4, deviceId = "host", homeId = homeId))
        io {
            // Locally: the gateway, z1 under an old name, and three rows the cloud does not have
            // (z3, w2 and i2), so the sync must rename one row and drop three.
            GatewayRepo.INSTANCE.saveGateway(gw.copy())
            db.deviceDao().insert(
                Device("z1", "旧灯名", "0FAA", "0D", "02", zigbeeMac = "00124B0000410002", gatewayId = gw.id, homeId = homeId),
                Device("z3", "已删", "0FAA", "0D", "02", zigbeeMac = "00124B0000410004", gatewayId = gw.id, homeId = homeId),
                Device("w2", "已删", type = 2, homeId = homeId),
                Device("i2", "已删", type = 5, homeId = homeId),
            )
        }

        io { DeviceRepo.INSTANCE.fetchAllDevices(homeId) } // Zigbee, by the home's gateway
        io { DeviceRepo.INSTANCE.fetchAllDevices() } // WiFi and IR of the current home

        // Only z1, z2, w1 and i1 may remain for the home, and z1 must carry the cloud's name.
        val rows = io { db.deviceDao().getDeviceNotFlowHomeId(homeId) }.associateBy { it.id }
        assertEquals(setOf("z1", "z2", "w1", "i1"), rows.keys)
        assertEquals("新灯名", rows["z1"]!!.name)
    }

    @Test
    fun switchCommandAndCloseAllReachTheLocalRowByMqtt() {
        val cloud = CloudSession.cloud.deviceCloud
        val homeId = home("13800000042")
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-c", "网关", zigbeeMac = "00124B0000420001"))
        val plug = Device("p1", "插座", "0FC8", "04", "02", zigbeeMac = "00124B0000420002", gatewayId = gw.id,
            homeId = homeId, switchState = "02")
        // The cloud and the local database each get their own copy, so a change made through one
        // object is not seen through the other.
        cloud.addDevice(plug.copy())
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); db.deviceDao().insert(plug) }
        // as the app does for each gateway of its homes
        MqttBroker.start()
        // The gateway's Zigbee MAC is the topic name; the !! fails the test if it is null.
        MqttManager.getInstance().subscribeTopic(gw.zigbeeMac!!)

        // Reads the local row's switchState again on each call, through io.
        fun local() = io { db.deviceDao().getDeviceNotFlow("p1").switchState }
        // the app's subscription is made in the background: repeat the command until its report arrives
        CloudSession.waitFor("the on report") {
            // Sends the on command only while the row is not yet 01, then gives the report half a
            // second before the condition is polled again.
            if (local() != "01") io { DeviceRepo.INSTANCE.controlDeviceSwitch(plug.copy(switchState = "01"), gw.zigbeeMac) }
            local() == "01" || run { Thread.sleep(500); local() == "01" }
        }
        // The command also reached the cloud record.
        assertEquals("01", cloud.device("p1")!!.switchState)

        // Close-all by gateway id must bring the plug's local row back to 02.
        io { DeviceRepo.INSTANCE.allCloseDevice(gw.id) }
        CloudSession.waitFor("the off report") { local() == "02" }
    }
}
