/*
 * Connects over TCP to one gateway and reads back its remote-server and local-port settings. If
 * they differ from this class's fixed targets, it writes new settings and then resets the gateway.
 * start() runs the whole exchange in order on an IO-dispatcher coroutine: query, one read,
 * compare, configure, one read, check acknowledgement, wait one second, reset. The two check
 * functions parse the hex replies at fixed character offsets, and the LAN host setting redirects
 * only the socket target, while zigbeeMac still addresses every command.
 */
package com.torbenix.module_device.util.searchgateway

import com.example.penn.jz_core.command.gateway.GatewayCommand
import com.example.penn.jz_core.util.DataTypeUtil
import com.orhanobut.logger.Logger

import java.net.Socket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

import okio.buffer
import okio.sink
import okio.source

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * ip and port are the default socket target; zigbeeMac is passed to every GatewayCommand builder.
 */
class GatewayConfigTool(
    val ip: String,
    val zigbeeMac: String,
    val port: Int
) {

    companion object {
        /** Setting "host[:port]": where the LAN exchange goes instead of the gateway's address (e.g. a stand-in). */
        const val GATEWAY_LAN_HOST = "gateway_lan_host"
    }

    /**
     * These three values are both written to the gateway by the config command and compared
     * against its reply in checkGatewayConfig, so changing one also changes what counts as already
     * configured.
     */
    private val SERVICE_IP = "config-host.example"
    private val SERVICE_PORT = 33168
    private val LOCAL_PORT = 8686


    /**
     * 查询网关并配置网关的端口号和远程服务器ip
     */
    fun start() {
        // start returns immediately; the exchange runs in a new scope on Dispatchers.IO and
        // nothing is handed back to the caller.
        safeLaunch(CoroutineScope(Dispatchers.IO)) {
            // 1. 连接广播查询到的网关，IP与端口号
            val lan = SPUtil.getString(GATEWAY_LAN_HOST)
            val socket = if (lan.isBlank()) Socket(ip, port) else Socket(lan.substringBefore(':'), lan.substringAfter(':', "$port").toInt())
            if (socket.isConnected) {
                val os = socket.getOutputStream()
                val sink = os.sink().buffer()
                val _is = socket.getInputStream()
                val source = _is.source().buffer()

                // 2. 向网关查询远程服务器IP和服务端口号，以及本地端口号
                var cmd = GatewayCommand.getInstance().getGatewayIpAndPortCmd(zigbeeMac)
                Logger.d("向网关发送指令： $cmd")
                // Commands are built as hex strings and turned into bytes, and flush pushes the
                // buffered sink onto the socket before the blocking read.
                val sendBytes = DataTypeUtil.hexStringToBytes(cmd)
                sink.write(sendBytes)
                sink.flush()

                // 3. 接收指令
                val receiverBytes = ByteArray(1024)
                // A single read into a 1024-byte buffer: whatever arrives in this one call is the
                // whole reply that gets checked. length is the byte count, or -1 once the stream
                // has ended.
                var length = source.read(receiverBytes)
                if (length > 0) {
                    var remoteConfig = DataTypeUtil.bytes2HexString(receiverBytes, length)
                    Logger.d("接收到： $remoteConfig")

                    // If the gateway already holds the target settings, the socket is closed, and
                    // no config or reset is sent.
                    if (checkGatewayConfig(remoteConfig)) {
                        Logger.d("网关配置正确，关闭连接")
                        socket.close()
                        return@safeLaunch
                    }

                    // 4. 配置网关的远程服务器IP和服务端口号，以及本地端口号
                    val cmdConfig = GatewayCommand.getInstance()
                        .getConfigGatewayIpAndPortCmd(zigbeeMac, LOCAL_PORT, SERVICE_PORT, SERVICE_IP)
                    Logger.d("向网关发送指令配置： $cmdConfig")
                    val sendConfigBytes = DataTypeUtil.hexStringToBytes(cmdConfig)
                    sink.write(sendConfigBytes)
                    sink.flush()

                    // 5. 接收指令
                    length = source.read(receiverBytes)
                    if (length > 0) {
                        var msg = DataTypeUtil.bytes2HexString(receiverBytes, length)
                        Logger.d("接收到： $msg")

                        // Only a success acknowledgement leads to the reset; any other reply
                        // closes the socket without resetting.
                        if (checkConfigFeedback(msg)) {
                            // 6. 延迟一秒再发送复位指令
                            delay(1000)

                            // 7. 复位网关
                            cmd = GatewayCommand.getInstance().getGatewayResetCmd(zigbeeMac)
                            Logger.d("向网关发送指令复位： $cmd")
                            val resetCommand = DataTypeUtil.hexStringToBytes(cmd)
                            sink.write(resetCommand)
                            sink.flush()

                            // The socket closes right after the reset is flushed, and no reply to
                            // the reset is read.
                            socket.close()
                        } else {
                            Logger.d("设置网关错误")
                            socket.close()
                        }
                    } else if (length <= 0) {
                        Logger.d("没有接收到信息，关闭连接")
                        socket.close()
                    }
                } else if (length <= 0) {
                    Logger.d("没有接收到信息，关闭连接")
                    socket.close()
                }
            } else {
                Logger.d("连接网关失败 ip: $ip,port: $port")
            }
        }
    }

    private fun checkConfigFeedback(configFeedback: String): Boolean {
        // Needs more than 38 characters and reads characters 36–37; "00" there passes, while
        // anything else, or a reply of 38 characters or fewer, fails.
        if (configFeedback.length > 38) {
            val code = configFeedback.substring(36, 38)
            return code == "00"
        }
        return false
    }

    private fun checkGatewayConfig(remoteConfig: String): Boolean {
        if (remoteConfig.length > 26) {
            // 指令代码
            val command = remoteConfig.substring(22, 26)
            // Characters 22–25 must equal "13c4", compared case-sensitively; any other command
            // code returns false.
            if (command == "13c4") {
                // 远程服务器ip
                val ipCode = remoteConfig.substring(46, remoteConfig.length - 4)
                val ip = DataTypeUtil.asciiToString2(ipCode)
                // 服务端口号
                val portCode = remoteConfig.substring(42, 46)
                val port: Int = DataTypeUtil.hexToDecimal(portCode)
                // 本地端口号
                val localPortCode = remoteConfig.substring(38, 42)
                val localPort: Int = DataTypeUtil.hexToDecimal(localPortCode)

                // All three must match, but the address check uses contains, so a decoded address
                // that holds config-host.example plus extra characters still passes.
                return ip.contains(SERVICE_IP) && port == SERVICE_PORT && localPort == LOCAL_PORT
            }
        }
        return false
    }
}
