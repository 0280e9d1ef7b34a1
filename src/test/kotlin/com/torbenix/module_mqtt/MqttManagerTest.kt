/*
 * Checks that MQTT messages published on a gateway's topic reach the app, once as a DeviceAddEvent
 * on EventBus and once as a changed switch state in the Room device table. Each test starts the
 * in-process MqttBroker, then has MqttManager connect and subscribe to the gateway's topic. A
 * separate Paho client then publishes the gateway's message, repeating until the expected effect
 * shows. Added gathers events into a blocking queue that the test thread reads. After each test
 * the subscriber is unregistered and ARouter destroyed, so the next test starts from a fresh
 * state.
 */
package com.torbenix.module_mqtt

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torbenix.host.MqttBroker
import com.torbenix.module_mqtt.entity.MqttDeviceAddMsg
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.event.DeviceAddEvent
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

// A sandbox of its own (instrumentedPackages): the app's database and repo singletons would otherwise outlive the files
// Robolectric deletes after each test of another class.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_mqtt"])
class MqttManagerTest {

    /**
     * The first test uses this MAC as the topic and also as gateway_mac in the payload.
     */
    private val gateway = "00124B0001020304"

    /**
     * EventBus subscriber whose queue is filled on the posting thread. The test thread can then
     * wait on it with a timeout instead of sharing a plain list.
     */
    class Added {
        val events = LinkedBlockingQueue<DeviceAddEvent>()

        @Subscribe
        fun onEvent(event: DeviceAddEvent) {
            events += event
        }
    }

    private val added = Added()

    @After
    fun reset() {
        // Runs after both tests, including the second, which never registers this subscriber.
        EventBus.getDefault().unregister(added)
        ARouter.getInstance().destroy()
    }

    /** Publishes as the gateway does; retained, so it arrives whenever the app's subscription is in place. */
    private fun publish(topic: String, json: String) {
        // Uses a client of its own with id "gateway", distinct from MqttManager's connection. A
        // new client is made for every publish and released right after.
        MqttClient(MqttBroker.url, "gateway", MemoryPersistence()).apply {
            connect()
            // QoS 1 with the retained flag set, so a subscriber that arrives later still gets the
            // message.
            publish(topic, json.toByteArray(), 1, true)
            disconnect()
            close()
        }
    }

    /** As the gateway reports again: the broker can miss a retained message published while the app is subscribing. */
    private fun publishUntil(topic: String, json: String, landed: () -> Boolean) {
        // Publishes up to 15 times and checks up to 20 times after each publish, 100 ms apart, so
        // it gives up after about 30 seconds. It returns without error even then, so the test's
        // own assertion reports the failure.
        for (i in 0 until 15) {
            publish(topic, json)
            for (j in 0 until 20) if (landed()) return else { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } // messages are handled on the main thread
        }
    }

    @Test
    fun deviceJoinedMessageBecomesDeviceAddEvent() {
        // The broker must be up before MqttManager connects, and the subscriber must be registered
        // before any message can land.
        MqttBroker.start()
        EventBus.getDefault().register(added)
        MqttManager.getInstance().startConnect()
        MqttManager.getInstance().subscribeTopic(gateway)
        publishUntil(gateway, """{"gateway_mac":"$gateway","device_mac":"00124B000A0B0C0D"}""") { added.events.isNotEmpty() }

        // poll returns null if nothing came within a second; the !! on the next line then fails
        // the test.
        val event = added.events.poll(1, TimeUnit.SECONDS)
        // The event carries the raw payload as data, which is parsed back to read device_mac.
        assertEquals("00124B000A0B0C0D", Gson().fromJson(event!!.data, MqttDeviceAddMsg::class.java).device_mac)
    }

    @Test
    fun deviceReportChangesTheStoredSwitchState() {
        val lamp = "00124B0011223344"
        val db = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication())
        // Room refuses the main thread
        fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
        // The gateway's zigbeeMac is the topic subscribed to below, and the device links to it
        // through gatewayId "gw2".
        io { db.gatewayDao().insertGateway(Gateway("gw2", zigbeeMac = "00124B0005060708")) }
        // The lamp is stored with switchState "02", so the report's "01" is a visible change.
        io { db.deviceDao().insert(Device("d1", "lamp", "0FAA", "02", "02", zigbeeMac = lamp, gatewayId = "gw2", switchState = "02")) }
        MqttBroker.start()
        MqttManager.getInstance().startConnect()
        MqttManager.getInstance().subscribeTopic("00124B0005060708")
        // single() fails unless exactly one device matches the lamp's MAC on gw2.
        fun state() = io { db.deviceDao().getZigbeeDevices(lamp, "gw2").single().switchState }
        // Unlike the first test's payload, this report uses camelCase keys and carries the full
        // device identity along with the new switchState.
        publishUntil("00124B0005060708", """{"gatewayMac":"00124B0005060708","deviceMac":"$lamp","odIndex":"0FAA","deviceType":"02","productType":"02","switchState":"01"}""") { state() == "01" }

        assertEquals("01", state())
    }
}
