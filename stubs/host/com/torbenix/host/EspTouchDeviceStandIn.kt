// Stand-in for a WiFi device in ESP-Touch pairing mode (a WiFi curtain motor), for the ESP-Touch stand-in in stubs/lib:
// it listens on a loopback UDP port (the app's "esptouch.target" system property points there), takes the WiFi
// settings datagram ("ssid\0bssid\0password") and answers as an ESP-Touch device does: one byte, its 6-byte BSSID and
// its 4-byte IPv4 address (127.0.0.1).
package com.torbenix.host

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread

class EspTouchDeviceStandIn(val bssid: String) : AutoCloseable {
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))

    /** The WiFi name and password the device received. */
    @Volatile var ssid = ""
    @Volatile var password = ""

    /** "host:port" for the "esptouch.target" property. */
    val address: String get() = "127.0.0.1:${socket.localPort}"

    init {
        thread(isDaemon = true, name = "esptouch-device") {
            val buf = ByteArray(512)
            while (!socket.isClosed) {
                val p = DatagramPacket(buf, buf.size)
                runCatching { socket.receive(p) }.onFailure { return@thread }
                val parts = String(buf, 0, p.length, Charsets.UTF_8).split('\u0000')
                ssid = parts.getOrElse(0) { "" }
                password = parts.getOrElse(2) { "" }
                val answer = byteArrayOf(1) + bssid.chunked(2).map { it.toInt(16).toByte() } + byteArrayOf(127, 0, 0, 1)
                socket.send(DatagramPacket(answer, answer.size, p.socketAddress))
            }
        }
    }

    override fun close() = socket.close()
}
