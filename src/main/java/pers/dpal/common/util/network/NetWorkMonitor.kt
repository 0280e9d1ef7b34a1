/*
 * Singleton that tracks the device's connectivity as a NetState and pushes every change to
 * registered lambdas. init picks a source by API level: the default-network callback on 24+, a
 * general network callback on 21–23, or a connectivity broadcast receiver below 21. Each source
 * funnels into postState, which stores the state and then calls each observer in turn. netState
 * stays NONE until a source reports, so init must run before observers can see real values.
 * getWifiInfo also relies on the context stored by init.
 */
package pers.dpal.common.util.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 想要搞一个不被随意回收的监听程序
 */
class NetWorkMonitor private constructor() {
    /**
     * Built once, on first access, under a lock, so concurrent first callers share one instance.
     */
    companion object {
        //单例
        val INSTANCE: NetWorkMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NetWorkMonitor()
        }
    }

    /**
     * Set by init; getWifiInfo dereferences it with !!, so calling that before init throws.
     */
    var context: Context? = null

    //使注册程序不被随意回收
    private val observables = CopyOnWriteArrayList<(NetState) -> Unit>()

    //保持当前localState
    var netState: NetState = NetState.NONE

    /**
     * NetworkCallback，SDK21+ 使用 registerNetworkCallback，SDK24+ 使用 registerDefaultNetworkCallback
     */
    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {

            // Posts nothing here; state only changes through onLost and onCapabilitiesChanged.
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
            }

            //网络不可用
            override fun onLost(network: Network) {
                super.onLost(network)
                // Any lost network reports NONE, whatever state was held before.
                postState(NetState.NONE)
            }

            //网络能力变化
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                // Only validated capabilities post a state; an unvalidated change leaves the
                // previous state in place. Any transport other than Wi-Fi, not just cellular, is
                // reported as MOBILE.
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    // network可用并且能和网络连通的时候会走这里，但是不能保证可用性很好。
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        //wifi
                        postState(NetState.WIFI)
                    } else {
                        //蜂窝网络
                        postState(NetState.MOBILE)
                    }
                }
            }
        }

    /**
     * user init
     */
    fun init(context: Context) {
        this.context = context
        // The manager may be null; on 24+ the safe call then skips registration silently, while
        // the 21–23 branch uses !! and throws.
        val manager = context.getSystemService<ConnectivityManager>()
        /** 目前应该使用的接口，NetworkRequest & registerDefaultNetworkCallback */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 24
            manager?.registerDefaultNetworkCallback(networkCallback)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 21
            // The request keeps the builder's default settings.
            val request = NetworkRequest.Builder().build()
            manager!!.registerNetworkCallback(request, networkCallback)
        } else {
            //低于SDK21，通过Receiver注册
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            // The receiver is an inner class, so its postState calls update this singleton's state
            // and observers.
            context.registerReceiver(NetStateReceiver(), intentFilter)
        }
    }


    /**
     * use fun以接受网络状态更新
     * @param immediate 是否立即执行一次
     *
     * 用法：
     * NetWorkMonitor.INSTANCE.addObservables(true) {
     *              }
     */
    fun addObservables(immediate: Boolean = true, observable: (NetState) -> Unit) {
        // The list holds the lambda strongly until removeObservable. With immediate, the lambda
        // runs once on the caller's thread with the current netState, which is NONE if nothing has
        // been reported yet.
        observables.add(observable)
        if (immediate) {
            observable(netState)
        }
    }


    /**
     * remove fun以停止监听器
     */
    fun removeObservable(observable: (NetState) -> Unit) {
        // Removal matches by equality, so the same lambda instance given to addObservables must be
        // passed here.
        observables.remove(observable)
    }

    /**
     * Broadcastreceiver（SDK < 21） 接受网络状态更新
     */
    inner class NetStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent!!.action
            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val cm = context!!.getSystemService<ConnectivityManager>()
                val info = cm?.activeNetworkInfo
                // No active network at all is reported as NONE.
                if (info == null) {
                    postState(NetState.NONE)
                    return
                }
                if (info.isConnected) {
                    // A connected network that is neither Wi-Fi nor mobile posts nothing, so the
                    // old state remains.
                    if (info.type == ConnectivityManager.TYPE_WIFI) {
                        postState(NetState.WIFI)
                    } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                        postState(NetState.MOBILE)
                    }
                } else {
                    postState(NetState.NONE)
                }
            }
        }
    }

    /**
     * 更新状态
     */
    private fun postState(newLocalState: NetState) {
        // Stored before notifying, so an observer that reads netState sees the new value.
        this.netState = newLocalState
        // Observers run on whichever thread delivered the change (callback thread or receiver);
        // each pass iterates a snapshot of the list.
        for (state: (NetState) -> Unit in observables) {
            state.invoke(netState)
        }
    }

    fun getWifiInfo(): WifiInfo? {
        val manager = ContextCompat.getSystemService(context!!, WifiManager::class.java)
        return manager?.connectionInfo
    }

    /**
     * 获取ip地址
     */
    fun getLocalIpAddress(context: Context): InetAddress? {
        var ip: Int
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // ipAddress packs the address with the first octet in the lowest byte. For example,
            // 0x0100A8C0 yields bytes C0, A8, 00, 01, which is 192.168.0.1.
            ip = wifiInfo.ipAddress
            InetAddress.getByAddress(
                byteArrayOf(
                    (ip and 0xff).toByte(),
                    (ip shr 8 and 0xff).toByte(),
                    (ip shr 16 and 0xff).toByte(),
                    (ip shr 24 and 0xff).toByte()
                )
            )
        } catch (ex: Exception) {
            // Any exception during lookup or conversion yields null instead of propagating.
            null
        }
    }
}
