// Stand-in for the cloud's MQTT broker: a real broker (Moquette, io.moquette:moquette-broker from Maven Central) on
// loopback on a free port, one per JVM class loader. start() also points the app's `mqtt_url` setting at it.
package com.torbenix.host

import io.moquette.broker.Server
import pers.dpal.common.util.SPUtil
import java.net.ServerSocket
import java.util.Properties

object MqttBroker {
    private val server = Server()

    /** The broker's address, "tcp://127.0.0.1:<port>"; the broker starts on first use. */
    val url: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        server.startServer(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("websocket_port", "disabled")
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
        })
        Runtime.getRuntime().addShutdownHook(Thread { server.stopServer() })
        "tcp://127.0.0.1:$port"
    }

    /** Starts the broker if needed and sets the app's broker setting to it. */
    fun start(): String = url.also { SPUtil.putString("mqtt_url", it) }
}
