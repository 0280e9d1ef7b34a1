/*
 * Two tests of adding a gateway on the LAN, both through GatewayStandIn. The first stores its
 * address as the LAN host and opens SaveGatewayActivity with a typed gateway. It waits for the
 * gateway to be reset once after its server host and port are set, taps save and checks the local
 * and cloud records. It then publishes an add message on the gateway's MQTT topic until a
 * DeviceAddEvent reaches this test through EventBus. The second announces the gateway over mDNS
 * and checks that SearchGatewayUtil reports the loopback address and the Zigbee MAC it reads.
 */
package com.torbenix.module_device.ui.adddevice

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.GatewayStandIn
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayActivity
import com.torbenix.module_device.util.searchgateway.GatewayConfigTool
import com.torbenix.module_device.util.searchgateway.SearchGatewayUtil
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.event.DeviceAddEvent
import pers.dpal.common.util.SPUtil
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.repo"])
class AddGatewayTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Runs a suspend call on Dispatchers.IO and blocks until it returns.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Holds the data of each DeviceAddEvent; a CopyOnWriteArrayList, because events may be posted
     * from another thread while the test reads the list.
     */
    private val adds = CopyOnWriteArrayList<String>()

    /**
     * Called by EventBus only while this test object is registered; it records the event's data.
     */
    @Subscribe
    fun onAdd(event: DeviceAddEvent) {
        adds += event.data
    }

    /** A gateway whose MAC was typed (address unknown: 255.255.255.255) is configured over the LAN, saved and followed. */
    @Test
    fun typedGatewayIsConfiguredSavedUnderTheHomeAndSubscribed() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000101")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "网关的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val broker = MqttBroker.start()
        // use closes the gateway when the block ends, also when an assertion fails inside it.
        GatewayStandIn("00124B0001010101", "A0B1C2D3E4F5").use { lan ->
            SPUtil.putString(GatewayConfigTool.GATEWAY_LAN_HOST, lan.address)
            val typed = Gateway("", name = "以太网网关", zigbeeMac = lan.zigbeeMac, wifiIp = "255.255.255.255", wifiMac = "0FAA",
                imgUrl = "https://img.example/bojin.png")
            val intent = Intent(RuntimeEnvironment.getApplication(), SaveGatewayActivity::class.java).putExtra("gateway", typed)
            val screen = Robolectric.buildActivity(SaveGatewayActivity::class.java, intent).setup().get()
            // Opening the screen alone starts the configuration: the test waits for exactly one
            // reset, then checks the host and port the gateway received.
            CloudSession.waitFor("the gateway reset after its server address is set") { lan.resets.get() == 1 }
            assertEquals("config-host.example", lan.serverHost)
            assertEquals(33168, lan.serverPort)

            tap(screen.findViewById(R.id.tv_bar_right))
            // Polls the local lookup by home until it returns the gateway; the cloud must then
            // hold exactly one gateway for the home, with the same MAC.
            CloudSession.waitFor("the saved gateway") { io { GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId) } != null }
            assertEquals(lan.zigbeeMac, cloud.deviceCloud.gatewaysOf(homeId).single().zigbeeMac)

            // a device joining reaches the app on the gateway's topic
            EventBus.getDefault().register(this)
            // A separate MQTT client on the same broker publishes as the gateway.
            val gateway = MqttClient(broker, "gw-test", MemoryPersistence()).apply { connect() }
            CloudSession.waitFor("the add message on the gateway topic") {
                // Publishes with QoS 0, not retained, on the topic named by the Zigbee MAC, and
                // repeats every 300 ms, because the app's subscription may not be in place yet.
                gateway.publish(lan.zigbeeMac, """{"gateway_mac":"${lan.zigbeeMac}","device_mac":"00124B0001010102"}""".toByteArray(), 0, false)
                Thread.sleep(300)
                adds.isNotEmpty()
            }
            // Disconnects and unregisters inside the use block, before the gateway is closed.
            gateway.disconnect()
            EventBus.getDefault().unregister(this)
        }
    }

    /** The LAN search finds the gateway announced over mDNS and reads its Zigbee MAC over TCP. */
    @Test
    fun searchFindsTheAnnouncedGatewayAndItsZigbeeMac() {
        GatewayStandIn("00124B0001010201", "A0B1C2D3E4F6", 8686).announce().use { lan ->
            val found = CopyOnWriteArrayList<String>()
            val search = SearchGatewayUtil.INSTANCE
            // Binds the search to the loopback address, so the reported ip is expected to be
            // 127.0.0.1.
            search.addr = InetAddress.getLoopbackAddress()
            // Each hit is stored as ip, wifiMac and zigbeeMac joined by spaces; the second
            // callback parameter is ignored.
            search.searchListener = { ip, _, wifiMac, zigbeeMac -> found += "$ip $wifiMac $zigbeeMac" }
            search.startSearch()
            CloudSession.waitFor("the gateway found by mDNS") { found.isNotEmpty() }
            search.stopSearch()
            // the gateway's address, and its Zigbee MAC read over TCP
            val (ip, _, zigbeeMac) = found.first().split(" ")
            assertEquals("127.0.0.1", ip)
            assertEquals("00124B0001010201", zigbeeMac.uppercase())
        }
    }
}
