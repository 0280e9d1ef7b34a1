/*
 * Finds gateways on the local Wi-Fi network by mDNS, then asks each one over TCP for its ZigBee
 * MAC. startSearch takes a multicast lock and creates JmDNS on the Wi-Fi address computed in init.
 * It then listens for the easylink service type, and each resolved service goes to
 * analysisServiceEvent. That method parses the TXT bytes, skips IPs already in history, and on the
 * Main dispatcher fetches the ZigBee MAC, then reports through searchListener and an EventBus
 * Gateway post. stopSearch releases the lock, clears history and closes JmDNS, and INSTANCE gives
 * one shared object.
 */
package com.torbenix.module_device.util.searchgateway

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import com.torbenix.service_device.db.entity.Gateway
import com.example.penn.jz_core.command.gateway.GatewayCommand
import com.example.penn.jz_core.util.DataTypeUtil
import com.orhanobut.logger.Logger
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.util.Locale
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.safeLaunch

class SearchGatewayUtil {

    val TAG = "SearchGatewayUtil"

    /**
     * mDNS service type the search listens for; it is also the tag of the multicast lock.
     */
    private val _SERV_NAME = "_easylink._tcp.local."

    var jmDNS: JmDNS? = null

    /**
     * Invoked on the Main dispatcher with the first IPv4 address, the port, the Wi-Fi MAC without
     * colons and the ZigBee MAC.
     */
    var searchListener: ((ip: String, port: Int, wifiMac: String, zigbeeMac: String) -> Unit)? =
        null  //搜索到网关的回调

    /**
     * Held from startSearch until stopSearch; without it the device may drop the multicast mDNS
     * replies.
     */
    var mMulticastLock: WifiManager.MulticastLock? = null       //用于接收组播消息

    var searchJob: Job? = null

    //历史ip
    private val history = ArrayList<String>()

    /**
     * When false, connectGateway returns the all-zero default without opening a socket, and the
     * retry on port 8080 is skipped.
     */
    var isRequestZigbeeMac: Boolean = true                    //需要zigbeeMac地址

    var addr: InetAddress? = null                   //wifi地址信息

    private val serviceListener = object : ServiceListener {
        override fun serviceAdded(serviceEvent: ServiceEvent) {
            // Asks JmDNS to resolve the new service within 400 ms, not persistently; only resolved
            // events carry addresses and TXT bytes.
            serviceEvent.getDNS().requestServiceInfo(
                serviceEvent.type,
                serviceEvent.name,
                false,
                400L
            )
        }

        override fun serviceResolved(serviceEvent: ServiceEvent) {
            analysisServiceEvent(serviceEvent)
        }

        override fun serviceRemoved(serviceEvent: ServiceEvent) {

        }
    }

    companion object {
        /**
         * Created on first access under a lock, so concurrent first callers share one instance.
         */
        val INSTANCE: SearchGatewayUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SearchGatewayUtil() }
    }

    init {
        try {
            val wifiManager =
                AppHelper.app.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val intAddress = wifiInfo.ipAddress
            val byte_array = byteArrayOf(
                (intAddress and 0xff).toByte(),
                (intAddress shr 8 and 0xff).toByte(),
                (intAddress shr 16 and 0xff).toByte(),
                (intAddress shr 24 and 0xff).toByte()
            )
            addr = InetAddress.getByAddress(byte_array)
        } catch (e: IOException) {
            Log.d(TAG, "Error in JmDNS creation: $e")
        }
    }

    /**
     * 获取组播锁，以便接收mDNS组播消息
     */
    @SuppressLint("WrongConstant")
    private fun wifiLock() {
        val android_context =
            AppHelper.app.applicationContext
        val wifi =
            android_context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        mMulticastLock = wifi.createMulticastLock(_SERV_NAME)
        // With reference counting, each acquire needs its own release before the lock is actually
        // freed.
        mMulticastLock?.setReferenceCounted(true)
        mMulticastLock?.acquire()
    }


    /**
     * 开始搜索网关
     */
    fun startSearch(isRequestZigbeeMac: Boolean) {
        this.isRequestZigbeeMac = isRequestZigbeeMac
        startSearch()
    }

    /**
     * 开始搜索网关
     */
    fun startSearch() {
        Log.d(TAG, "开始搜索网关")
        // JmDNS creation can block on the network, so it runs off the caller's thread and
        // startSearch returns at once.
        Thread {
            CoroutineScope(Dispatchers.IO).safeLaunch {
                try {
                    wifiLock()
                    jmDNS = JmDNS.create(addr)
                    jmDNS?.addServiceListener(_SERV_NAME, object : ServiceListener {
                        override fun serviceAdded(serviceEvent: ServiceEvent) {
                            serviceEvent.getDNS().requestServiceInfo(
                                serviceEvent.type,
                                serviceEvent.name,
                                false,
                                400L
                            )
                        }

                        override fun serviceResolved(serviceEvent: ServiceEvent) {
                            analysisServiceEvent(serviceEvent)
                        }

                        override fun serviceRemoved(serviceEvent: ServiceEvent) {

                        }
                    })
                } catch (e: Exception) {
                    // Failures are only logged; no callback or event follows.
                    Log.e("SEARCH--", e.message ?: "??????")
                }
            }
        }.start()
    }

    /**
     * 停止搜索网关
     */
    fun stopSearch() {
        mMulticastLock?.release()
        mMulticastLock = null
        searchJob?.cancel()


        history.clear()
        // Closing JmDNS can block, so listener removal and close run on IO after the synchronous
        // cleanup above.
        CoroutineScope(Dispatchers.IO).safeLaunch {
            try {
                jmDNS?.removeServiceListener(_SERV_NAME, serviceListener)
                jmDNS?.close()
                jmDNS = null
                mMulticastLock?.release()
                mMulticastLock = null
                searchJob?.cancel()
                history.clear()

            } catch (e: Exception) {
                Log.e("SEARCH--", e.message ?: "??????")
            }
        }

    }

    /**
     * 解析服务事件
     */
    private fun analysisServiceEvent(serviceEvent: ServiceEvent?) {

        val str_item_name = serviceEvent?.name ?: ""
        var inetAddress = ""
        serviceEvent?.info?.let {
            val textBytes = it.getTextBytes()
            // Events with no TXT bytes are ignored and never enter history.
            if (textBytes?.isNotEmpty() == true) {
                val inet4Addresses = it.inet4Addresses
                if (inet4Addresses.isNotEmpty()) {
                    inetAddress = it.inet4Addresses[0].hostAddress
                }
                Log.d(
                    "analysisServiceEvent: ",
                    history.toString()
                )

                // Each IP is reported once until stopSearch or clearHistory empties history.
                if (history.contains(inetAddress)) {
                    Log.d("analysisServiceEvent: ", "true")
                    return
                }
                val textInfo = analysisTextInfo(it.getTextBytes());
                // Keys and values arrive lowercased from analysisTextInfo; the port defaults to
                // 8686, and a non-numeric value makes toInt throw.
                val port = textInfo["socket1_port"]?.toInt() ?: 8686
                //mac地址有可能为空 "mac": null
                var WifiMac = textInfo["mac"]?.replace(":", "");
                // Any value containing "nu" counts as missing and gets the fixed placeholder.
                if (WifiMac == null || WifiMac == "null" || WifiMac.contains("nu")) {
                    WifiMac = "255255255255"
                }
                Logger.d("找到一个网关： name: $str_item_name ip: $inetAddress,port: $port,wifiMac: $WifiMac")
                // 将其添加到当前搜索缓存
                history.add(inetAddress)
                //获取zigbeeMac,并回调
                CoroutineScope(Dispatchers.Main).safeLaunch {
                    // The advertised port is tried first; connectGateway returns "" only when the
                    // exchange throws, and only then is port 8080 tried.
                    var zigbeeMac = getZigbeeMacBySocket(inetAddress, port)

                    if (TextUtils.isEmpty(zigbeeMac) && isRequestZigbeeMac) {
                        zigbeeMac = getZigbeeMacBySocket(
                            inetAddress,
                            8080
                        )
                    }
                    Logger.d("网关name: $str_item_name ip: $inetAddress 的ZigBeeMac: $zigbeeMac")
                    searchListener?.invoke(inetAddress, port, WifiMac, zigbeeMac)
                    // The Gateway's name field carries the uppercased Wi-Fi MAC, not the service
                    // name.
                    EventBus.getDefault().post(
                        Gateway(
                            "",
                            zigbeeMac = zigbeeMac.uppercase(),
                            wifiIp = inetAddress,
                            name = WifiMac.uppercase(Locale.getDefault())
                        )
                    )
                }
            }
        }
    }


    /**
     * 清除历史
     */
    fun clearHistory() {
        // Lets gateways already found be reported again on the next resolved event.
        history.clear()
    }

    /**
     * 解析描述数据
     */
    private fun analysisTextInfo(byteArray: ByteArray): MutableMap<String, String> {
        val arrayStr = ArrayList<String>()
        var start = 0
        // Bytes 7..31 act as separators, which matches TXT length prefixes of that size. For
        // example, a 0x11 byte before "socket1_port=8686" ends the previous segment, so that text
        // becomes its own entry. A length byte outside that range stays inside the text.
        byteArray.forEachIndexed { index, byte ->
            if (byte in 7..31) {
                if (start != index) {
                    arrayStr.add(
                        byteArray.copyOfRange(start, index).toString(Charsets.UTF_8).lowercase()
                    )
                }
                start = index + 1
            }
        }
        val map = mutableMapOf<String, String>()
        for (keyValue in arrayStr) {
            val keyValueList = keyValue.split("=")
            // Entries with no '=' or with several are dropped; a repeated key keeps its last
            // value.
            if (keyValueList.size == 2) {
                //解析key value
                map[keyValueList[0]] = keyValueList[1]
            }

        }
        return map
    }

    /**
     * 通过socket连接获取zigbeeMac
     */
    private suspend fun getZigbeeMacBySocket(ip: String, port: Int): String {
        // The caller runs on Main, so the blocking socket exchange is moved to IO.
        return withContext(Dispatchers.IO) {
            connectGateway(ip, port)
        }
    }


    /**
     * socket请求
     * @return String zigbeeMac，失败时为默认值
     */
    private fun connectGateway(_ip: String, _port: Int): String {
        if (!isRequestZigbeeMac) {
            return "0000000000000000"
        }
        var zigbeeMac = "0000000000000000"
        try {
            //设置网关socket
            val socket = Socket(_ip, _port)
            // A reply slower than 10 s makes read throw, so the method returns "".
            socket.soTimeout = 10 * 1000
            Logger.d("socket 是否连接：${_ip} : $_port  ${socket.isConnected}")
            val out = socket.getOutputStream()
            val input = socket.getInputStream()
            val buf = ByteArray(1024)
            val result: String
            var readLength: Int
            val command = GatewayCommand.getInstance()
            val commandStr =
                command.gatewayMacCmd
            Logger.d(commandStr)
            // The gateway MAC command is a hex string and is sent as raw bytes.
            out.write(DataTypeUtil.hexStringToBytes(commandStr))
            out.flush()
            // Only one read is made, so the reply is whatever the first read returns, at most 1024
            // bytes.
            result = if (input.read(buf).also { readLength = it } > 0) {
                val str = DataTypeUtil.bytes2HexString(buf, readLength)
                Logger.d(str.toString())
                str
            } else
                ""
            out.close()
            input.close()
            socket.close()
            // Takes hex characters 6 to 21, which are 16 characters after the first three bytes. A
            // 12-byte reply gives 24 characters, so this succeeds; a reply shorter than 11 bytes
            // makes substring throw, so the result is "".
            zigbeeMac = result.substring(6, 22)
        } catch (e: Exception) {
            Logger.d(e.message)
            // An empty result here is what triggers the 8080 retry in analysisServiceEvent.
            return ""
        }
        try {
            Logger.d("ZigBeeMac: $zigbeeMac")
        } catch (e: Exception) {
            Logger.d(e.message)
        }
        return zigbeeMac
    }
}
