// Stand-in for a Zigbee gateway on the LAN, for the add-gateway flows: it answers the gateway's TCP exchange (the
// frames of jz_core GatewayCommand) on a loopback port and can announce itself over mDNS as `_easylink._tcp.local.`
// (TXT "mac=<wifi mac>", "socket1_port=<port>"), as SearchGatewayUtil expects. Frames in and out are "2A", length, payload,
// additive checksum, "23"; replies carry command 81/82, the Zigbee MAC, then the index:
//   read 1000/01 (MAC)                -> the Zigbee MAC (hex 6..22)
//   read 13C4 (server address)        -> status 00, local port, server port, server host (ASCII)
//   write 13C4 (set server address)   -> status 00; the address is kept
//   write 1000/02 (reset)             -> counted in [resets]
// The app's `gateway_lan_host` setting (GatewayConfigTool) points the exchange here instead of the gateway's address.
// It has its own firmware versions (hardware 2111, software 1012), which the launcher's `gateway` step reports to the cloud.
package com.torbenix.host

import com.example.penn.jz_core.util.DataTypeUtil
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import kotlin.concurrent.thread

class GatewayStandIn(val zigbeeMac: String, val wifiMac: String, tcpPort: Int = 0) : AutoCloseable {
    // a gateway listens on 8686; the search falls back to that port when the TXT record has not arrived yet
    private val server = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort)) }
    private var jmdns: JmDNS? = null

    val port: Int get() = server.localPort
    /** "host:port" for the app's gateway_lan_host setting. */
    val address: String get() = "127.0.0.1:$port"

    /** The firmware versions it reports to the cloud once it is on (groups need hardware 2111, timed tasks software 108). */
    val hardwareVersion = "2111"
    val softwareVersion = "1012"

    @Volatile var serverHost = ""
    @Volatile var serverPort = 0
    @Volatile var localPort = 0
    val resets = AtomicInteger()

    init {
        thread(isDaemon = true, name = "gateway-stand-in") {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    /** Announces the gateway over mDNS on loopback, as a gateway does on its WiFi. */
    fun announce(): GatewayStandIn = apply {
        val dns = JmDNS.create(InetAddress.getLoopbackAddress(), "gateway-stand-in")
        val mac = wifiMac.chunked(2).joinToString(":")
        // TXT entries in a gateway's order; the app reads an entry when the next entry's length byte follows it
        val text = listOf("mac=$mac", "socket1_port=$port", "model=EMW3080").flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() }
        dns.registerService(ServiceInfo.create("_easylink._tcp.local.", "EMW3080($wifiMac)", port, 0, 0, text.toByteArray()))
        jmdns = dns
    }

    private fun serve(socket: Socket) = socket.use {
        val input = it.getInputStream()
        val out = it.getOutputStream()
        val buf = ByteArray(1024)
        while (true) {
            val n = runCatching { input.read(buf) }.getOrDefault(-1)
            if (n <= 0) return
            val frame = DataTypeUtil.bytes2HexString(buf, n).uppercase()
            reply(frame)?.let { hex -> out.write(DataTypeUtil.hexStringToBytes(hex)); out.flush() }
        }
    }

    private fun frame(payload: String) = "2A" + "%02X".format(payload.length / 2) + payload + DataTypeUtil.getAddCheck(payload).uppercase() + "23"

    private fun reply(frame: String): String? {
        val payload = frame.substring(4, frame.length - 4)
        val cmd = payload.substring(0, 2)
        if (payload.length == 10 && payload.substring(4, 8) == "1000") return frame("81" + zigbeeMac + "100001") // the MAC read carries no address
        val index = payload.substring(20, 24)
        return when {
            index == "1000" && payload.substring(24, 26) == "02" -> { resets.incrementAndGet(); null }
            index == "13C4" && cmd == "01" -> frame("81" + zigbeeMac + "13C400" + "00000000" + "00" +
                "%04X".format(localPort) + "%04X".format(serverPort) + serverHost.toByteArray().joinToString("") { "%02X".format(it) })
            index == "13C4" && cmd == "02" -> {
                val data = payload.substring(28) // after subindex and sub-command length
                localPort = data.substring(0, 4).toInt(16)
                serverPort = data.substring(4, 8).toInt(16)
                serverHost = String(DataTypeUtil.hexStringToBytes(data.substring(8)))
                frame("82" + zigbeeMac + "13C400" + "00000000" + "00")
            }
            else -> null
        }
    }

    override fun close() {
        jmdns?.close()
        server.close()
    }
}
