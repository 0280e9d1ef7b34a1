/*
 * Drives the search for devices being set up over Wi-Fi and lets the user pick one to save. The
 * intent's network details and device series go into the view model, and a network observer may
 * later overwrite the network details. A search coroutine collects the view model's flow while a
 * second coroutine counts toward a timeout. Found devices are added to the list only by
 * EsptouchListener on the UI thread. The chosen device is passed to SaveDeviceActivity, and its OK
 * result closes this screen with OK too.
 */
package com.torbenix.module_device.ui.adddevice.addwifi.searchwifi

import android.app.Activity
import android.content.Intent
import android.net.wifi.WifiInfo
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.savedevice.SaveDeviceActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import com.espressif.iot.esptouch.IEsptouchListener
import com.espressif.iot.esptouch.IEsptouchResult
import com.espressif.iot.esptouch.util.ByteUtil

import java.lang.reflect.Method

import kotlinx.android.synthetic.main.activity_search_wifi.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.network.NetState
import pers.dpal.common.util.network.NetWorkMonitor

class SearchWifiActivity : BaseViewModelActivity<SearchWifiViewModel>() {
    /**
     * Request code that onActivityResult matches to tell the SaveDeviceActivity result apart.
     */
    val REQUEST_SAVE_WIFI = 1000
    val rvAdapter = WifiMacRVAdapter()
    /**
     * Each of these two jobs is cancelled before it is replaced, so at most one search and one
     * countdown run from this screen.
     */
    var searchJob: Job? = null
    var goTimeJob: Job? = null
    lateinit var seriesDevice: SeriesDevice

    override fun getLayoutId(): Int {
        return R.layout.activity_search_wifi
    }

    override fun preInitView() {
        // The !! calls throw if the starting intent lacks any of these four extras.
        viewModel.setSsid(intent.getStringExtra("ssid")!!)
        viewModel.setBssid(intent.getStringExtra("bssid")!!)
        viewModel.setPsd(intent.getStringExtra("password")!!)
        seriesDevice = intent.getParcelableExtra<SeriesDevice>("wifi_add")!!
        observeNet()
    }

    override fun initView() {
        rv_wifi.layoutManager = NewLinearLayoutManager(this)
        rv_wifi.addItemDecoration(
            LinearItemDecoration(
                this,
                DensityUtil.dp2pxF(10f),
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
        rv_wifi.adapter = rvAdapter
        startSearchWifiDevice()
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            rvAdapter.setSelect(position)
            rvAdapter.notifyDataSetChanged()
        }
        tv_research.setOnClickListener {
            progress_bar.visibility = View.VISIBLE
            rv_wifi.visibility = View.VISIBLE
            ll_retry.visibility = View.GONE
            startSearchWifiDevice()
        }
        tv_next.setOnClickListener {

            if (rvAdapter.getSelect() < 0) {
                ToastUtils.showToast(R.string.search_wifi_need_select_device)
                return@setOnClickListener
            }

            // Read before stopSearchWifiDevice, which resets the selection to -1.
            val device = rvAdapter.getItem(rvAdapter.getSelect())

            val props = Intent(this@SearchWifiActivity, SaveDeviceActivity::class.java)
            props.putExtra("device", device)
            startActivityForResult(props, REQUEST_SAVE_WIFI)
            stopSearchWifiDevice()
        }

        // The product key is the last path segment of imgUrl cut at its dots; for ".../abc123.png"
        // the segments are ["abc123", "png"], and the listener uses "abc123".
        val lastSegment = seriesDevice.imgUrl!!.split("/").let { it[it.size - 1] }
        val segments = lastSegment.split(".")
        viewModel.setMEsptouchListener(EsptouchListener(this@SearchWifiActivity, segments))
    }

    override fun initData() {
    }

    private class EsptouchListener internal constructor(
        private val activity: SearchWifiActivity,
        private val prodId: List<String>
    ) : IEsptouchListener {

        override fun onEsptouchResultAdded(result: IEsptouchResult) {
            // The mac is "00" plus the last six characters of the result's bssid, so a bssid
            // ending "a1b2c3" gives "00a1b2c3".
            val mac: String = "00" + result.bssid!!.substring(result.bssid!!.length - 6)
            val icon = activity.seriesDevice.imgUrl!!
            val label = activity.seriesDevice.name!!
            val card = activity.seriesDevice.code

            val device = Device("", name = label, imgUrl = icon, code = card, mac = mac, type = 2, productKey = prodId[0], prodInformation = ProdInformation())
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    // A mac already in the list ends the runnable, so repeated results for one
                    // device add nothing.
                    for (index in 0 until activity.rvAdapter.itemCount) {
                        if (activity.rvAdapter.getItem(index)?.mac.equals(mac)) {
                            return
                        }
                    }
                    activity.rvAdapter.addDevice(device)

                    // The first device found becomes the selection, unless the user already picked
                    // one.
                    if (activity.rvAdapter.getSelect() < 0) {
                        activity.rvAdapter.setSelect(0)
                    }
                    activity.rvAdapter.notifyDataSetChanged()
                    // The first new device stops the search and switches the screen to the retry
                    // panel.
                    activity.searchJob?.cancel()
                    activity.showRetry()
                }
            })
        }
    }

    private fun startSearchWifiDevice() {
        // The list is emptied so that a retry starts from no devices.
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        searchJob?.cancel()
        // The flow's values are dropped and its errors only printed; devices reach the list only
        // through EsptouchListener.
        searchJob = safeLaunch {
            viewModel.startSearchWifiDevice()
                .catch { e -> e.printStackTrace() }
                .collect { }
        }

        goTime()
    }

    private fun stopSearchWifiDevice() {
        // The -1 selection makes tv_next show its toast until a device is picked again.
        rvAdapter.setSelect(-1)
        progress_bar.progress = 0
        searchJob?.cancel()
        goTimeJob?.cancel()
        showRetry()
    }

    private fun goTime() {
        goTimeJob?.cancel()
        goTimeJob = safeLaunch {
            // The loop runs 101 times, setting progress from 1 to 101 about once a second, and
            // then shows the retry panel if not cancelled first.
            var i = 0
            while (i <= 100) {
                i++
                progress_bar.progress = i
                delay(1000)
            }
            showRetry()
        }
    }

    private fun showRetry() {
        progress_bar.visibility = View.GONE
        rv_wifi.visibility = View.GONE
        ll_retry.visibility = View.VISIBLE
    }

    private fun observeNet() {
        // On Wi-Fi the current network replaces the SSID and BSSID taken from the intent; any
        // other state only shows a toast.
        NetWorkMonitor.INSTANCE.addObservables {
            when (it) {
                NetState.WIFI -> {
                    val connectionInfo = NetWorkMonitor.INSTANCE.getWifiInfo()
                    if (connectionInfo != null) {
                        viewModel.setSsid(connectionInfo.ssid)
                        // A quoted SSID has its quotes removed, so "\"Home\"" becomes "Home".
                        if (connectionInfo.ssid.startsWith("\"") && connectionInfo.ssid.endsWith(
                                "\""
                            )
                        ) {
                            viewModel.setSsid(
                                connectionInfo.ssid.substring(
                                    1,
                                    connectionInfo.ssid.length - 1
                                )
                            )
                        }
                        // The bytes come first from the SSID string without its surrounding
                        // quotes. The raw octets below replace them only when reflection succeeds.
                        viewModel.setSsidOriginalData(ByteUtil.getBytesByString(connectionInfo.ssid.removeSurrounding("\"")))
                        getOriginalSsidBytes(connectionInfo)?.let { viewModel.setSsidOriginalData(it) }
                        viewModel.setBssid(connectionInfo.bssid)
                    }
                }
                else -> {
                    ToastUtils.showToast(R.string.set_wifi_no_wifi)
                }
            }
        }
    }

    // Reads the raw SSID bytes through the hidden WifiInfo.getWifiSsid().getOctets() methods
    private fun getOriginalSsidBytes(info: WifiInfo): ByteArray? {
        try {
            val methodGetWifiSsid: Method = info.javaClass.getMethod("getWifiSsid")
            methodGetWifiSsid.setAccessible(true)
            val wifiSsid: Any? = methodGetWifiSsid.invoke(info)
            val methodGetOctets: Method = wifiSsid!!.javaClass.getMethod("getOctets")
            methodGetOctets.setAccessible(true)
            val octets: Any? = methodGetOctets.invoke(wifiSsid)
            return octets as ByteArray
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both coroutines so that the countdown stops updating the progress bar after the
        // screen is gone.
        stopSearchWifiDevice()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from saving the device is passed on to this screen's caller, and this
        // screen then closes.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SAVE_WIFI) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
