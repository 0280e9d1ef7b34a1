/*
 * Provisions a gateway and then hands off to the save screen. It runs one ESP-Touch task on the IO
 * dispatcher with the current WiFi SSID and BSSID and the password extra, and on failure it shows
 * the fail text and stops. On success it starts a search through the shared SearchGatewayUtil. The
 * first reported gateway becomes a Gateway with uppercased MACs and opens SaveGatewayActivity, and
 * a successful save there finishes this screen with RESULT_OK. The task and listener are held so
 * onDestroy can interrupt and detach them.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.connectwifi

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.espressif.iot.esptouch.EsptouchTask
import com.espressif.iot.esptouch.util.ByteUtil
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayActivity
import com.torbenix.module_device.util.searchgateway.SearchGatewayUtil
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.network.NetWorkMonitor
import java.util.Locale

/**
 * Voice gateway: hands it the WiFi name and password (extra "password") by ESP-Touch, then finds
 * it on the LAN by mDNS and goes on to the save screen with its MACs and address.
 */
class GatewayConnectWifiActivity : BaseActivity<Any>() {
    val REQUEST_SAVE_GATEWAY = 1000
    private var task: EsptouchTask? = null

    override fun getLayoutId(): Int = R.layout.activity_gateway_connect_wifi

    override fun initView() {
        findViewById<TextView>(R.id.tv_progress).setText(R.string.ag_gateway_connecting)
    }

    override fun initData() {
        val seriesDevice = intent.getParcelableExtra<SeriesDevice>("gateway_add")
        val password = intent.getStringExtra("password") ?: ""
        val info = NetWorkMonitor.INSTANCE.getWifiInfo()
        // Android reports the SSID wrapped in double quotes, so they are stripped before encoding.
        val ssid = info?.ssid?.replace("\"", "") ?: ""
        val bssid = info?.bssid ?: ""
        safeLaunch {
            val esptouchTask = EsptouchTask(
                ByteUtil.getBytesByString(ssid), parseBssid(bssid), ByteUtil.getBytesByString(password), this@GatewayConnectWifiActivity
            )
            task = esptouchTask
            // The count 1 asks for a single device; the call blocks, which is why it runs on the
            // IO dispatcher.
            val results = withContext(Dispatchers.IO) { esptouchTask.executeForResults(1) }
            if (results.isEmpty() || !results[0].isSuc) {
                findViewById<TextView>(R.id.tv_progress).setText(R.string.ag_gateway_connect_fail)
                return@safeLaunch
            }
            findViewById<TextView>(R.id.tv_progress).setText(R.string.ag_gateway_searching)
            SearchGatewayUtil.INSTANCE.searchListener = { ip, _, wifiMac, zigbeeMac ->
                runOnUiThread {
                    // Detaches the listener and stops the shared search so it stops reporting into
                    // this screen.
                    SearchGatewayUtil.INSTANCE.searchListener = null
                    SearchGatewayUtil.INSTANCE.stopSearch()
                    // The id is left empty here; name and image come from the SeriesDevice extra
                    // and are null if it is missing.
                    val gateway = Gateway(
                        "",
                        name = seriesDevice?.name,
                        zigbeeMac = zigbeeMac.uppercase(Locale.ROOT),
                        wifiMac = wifiMac.uppercase(Locale.ROOT),
                        wifiIp = ip,
                        imgUrl = seriesDevice?.imgUrl
                    )
                    startActivityForResult(
                        Intent(this@GatewayConnectWifiActivity, SaveGatewayActivity::class.java).putExtra("gateway", gateway),
                        REQUEST_SAVE_GATEWAY
                    )
                }
            }
            SearchGatewayUtil.INSTANCE.startSearch()
        }
    }

    override fun bindListener() {
    }

    override fun onDestroy() {
        super.onDestroy()
        task?.interrupt()
        SearchGatewayUtil.INSTANCE.searchListener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SAVE_GATEWAY) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Each colon-separated hex pair becomes one byte, e.g. "ff" is 255, stored as byte -1; an
     * empty BSSID gives an empty array and a non-hex part throws NumberFormatException.
     */
    private fun parseBssid(bssid: String): ByteArray =
        bssid.split(":").filter { it.isNotEmpty() }.map { it.toInt(16).toByte() }.toByteArray()
}
