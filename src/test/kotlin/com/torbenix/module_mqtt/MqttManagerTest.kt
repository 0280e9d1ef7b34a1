package com.torbenix.module_mqtt

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torbenix.host.MqttBroker
import com.torbenix.module_mqtt.entity.MqttDeviceAddMsg
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.event.DeviceAddEvent
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class MqttManagerTest {

    private val gateway = "00124B0001020304"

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
        EventBus.getDefault().unregister(added)
        ARouter.getInstance().destroy()
    }

    /** Publishes as the gateway does; retained, so it arrives whenever the app's subscription is in place. */
    private fun publish(topic: String, json: String) {
        MqttClient(MqttBroker.url, "gateway", MemoryPersistence()).apply {
            connect()
            publish(topic, json.toByteArray(), 1, true)
            disconnect()
            close()
        }
    }

    @Test
    fun deviceJoinedMessageBecomesDeviceAddEvent() {
        MqttBroker.start()
        EventBus.getDefault().register(added)
        MqttManager.getInstance().startConnect()
        MqttManager.getInstance().subscribeTopic(gateway)
        publish(gateway, """{"gateway_mac":"$gateway","device_mac":"00124B000A0B0C0D"}""")

        val event = added.events.poll(10, TimeUnit.SECONDS)
        assertEquals("00124B000A0B0C0D", Gson().fromJson(event!!.data, MqttDeviceAddMsg::class.java).device_mac)
    }
}
