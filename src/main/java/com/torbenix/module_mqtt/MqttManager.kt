package com.torbenix.module_mqtt

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torbenix.module_mqtt.msgmanage.ZigbeeDeviceMsgManager
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.event.DeviceAddEvent
import pers.dpal.common.event.DeviceAddStateEvent
import pers.dpal.common.event.GroupDeviceEvent
import pers.dpal.common.event.HumanInfraredDeviceEvent
import pers.dpal.common.event.LinkageDeviceEvent
import pers.dpal.common.event.LockPwdDeviceEvent
import pers.dpal.common.event.RelayDeviceEvent
import pers.dpal.common.event.TimedTaskEvent
import pers.dpal.common.util.SPUtil
import java.net.URI
import java.util.UUID

/**
 * The app's MQTT connection (Eclipse Paho). The broker address comes from the settings: the
 * `mqtt_url` preference (e.g. "tcp://host:1883"), else the host of `base_url` on port 1883.
 * Topics asked for are kept and subscribed again after every (re)connect.
 */
class MqttManager private constructor() {
    private val main = Handler(Looper.getMainLooper())

    companion object {
        const val MQTT_URL = "mqtt_url"
        private const val TAG = "MqttManager"
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MqttManager() }

        @JvmStatic
        fun getInstance(): MqttManager = INSTANCE
    }

    private val topics = LinkedHashSet<String>()
    private var client: MqttAsyncClient? = null

    /**
     * Connects once; a failed attempt is logged and the next call (or subscribe) tries again.
     * Without a broker address in the settings nothing happens.
     */
    @Synchronized
    fun startConnect() {
        if (client != null) return
        val url = brokerUrl()
        if (url == null) {
            Log.w(TAG, "no broker address in the settings")
            return
        }
        val c = MqttAsyncClient(url, "app_" + UUID.randomUUID().toString().take(8), MemoryPersistence())
        c.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                val all = synchronized(topics) { topics.toTypedArray() }
                if (all.isNotEmpty()) runCatching { c.subscribe(all, IntArray(all.size) { 1 }) }
            }

            override fun connectionLost(cause: Throwable?) {
                Log.w(TAG, "connection lost: ${cause?.message}")
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
                val text = String(message.payload, Charsets.UTF_8)
                // handled on the main thread, where the screens' handlers touch their views and show toasts
                main.post {
                    runCatching { dispatch(topic, text) }.onFailure { Log.e(TAG, "message on $topic not handled", it) }
                }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        val options = MqttConnectOptions().apply {
            isAutomaticReconnect = true
            isCleanSession = true
        }
        client = c
        runCatching {
            c.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {}
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.w(TAG, "connect to $url failed: ${exception?.message}")
                    dropClient(c)
                }
            })
        }.onFailure { dropClient(c) }
    }

    @Synchronized
    private fun dropClient(c: MqttAsyncClient) {
        if (client === c) client = null
        runCatching { c.close() }
    }

    fun subscribeTopic(topic: String) {
        synchronized(topics) { topics += topic }
        val c = client
        if (c != null && c.isConnected) runCatching { c.subscribe(topic, 1) } else startConnect()
    }

    fun unSubscribeTopic(topic: String) {
        synchronized(topics) { topics -= topic }
        client?.takeIf { it.isConnected }?.let { runCatching { it.unsubscribe(topic) } }
    }

    fun clearSubscribe() {
        val all = synchronized(topics) { topics.toTypedArray().also { topics.clear() } }
        if (all.isNotEmpty()) client?.takeIf { it.isConnected }?.let { runCatching { it.unsubscribe(all) } }
    }

    /** Publishes [msg] on [topic] while connected. */
    fun publish(topic: String, msg: String) {
        client?.takeIf { it.isConnected }?.let { runCatching { it.publish(topic, MqttMessage(msg.toByteArray())) } }
    }

    private fun brokerUrl(): String? {
        SPUtil.getString(MQTT_URL).takeIf { it.isNotBlank() }?.let { return it }
        val host = runCatching { URI(SPUtil.getString(SPUtil.BASE_URL)).host }.getOrNull() ?: return null
        return "tcp://$host:1883"
    }

    /**
     * Replies to operations carry a `type` and go on EventBus as the event their screens wait for;
     * parameter reports (`..._param` topics, lock reports with `dataType`), joined devices
     * (`device_mac`) and PIR settings (`zigbeeMac`) likewise; every other message is a device
     * state report for ZigbeeDeviceMsgManager.
     */
    private fun dispatch(topic: String, msg: String) {
        val json: JsonObject = JsonParser.parseString(msg).takeIf { it.isJsonObject }?.asJsonObject ?: return
        val type = json.get("type")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        val bus = EventBus.getDefault()
        when {
            type.startsWith("group") -> bus.post(GroupDeviceEvent(msg))
            type == "linkage" -> bus.post(LinkageDeviceEvent(msg))
            type == "relay" -> bus.post(RelayDeviceEvent(msg))
            type == "timedTask" || type == "gateway/timedTask" -> bus.post(TimedTaskEvent(msg))
            type == "lock/psd/key" -> bus.post(LockPwdDeviceEvent(msg))
            topic.endsWith("_param") -> bus.post(DeviceAddStateEvent(msg))
            json.has("device_mac") -> bus.post(DeviceAddEvent(msg))
            json.has("zigbeeMac") -> bus.post(HumanInfraredDeviceEvent(msg))
            json.has("dataType") -> bus.post(DeviceAddStateEvent(msg))
            else -> ZigbeeDeviceMsgManager.instance.addMsg(msg)
        }
    }
}
