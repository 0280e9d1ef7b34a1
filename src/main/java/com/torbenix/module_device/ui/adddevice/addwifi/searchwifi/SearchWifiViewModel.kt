package com.torbenix.module_device.ui.adddevice.addwifi.searchwifi

import androidx.lifecycle.ViewModel
import com.espressif.iot.esptouch.EsptouchTask
import com.espressif.iot.esptouch.IEsptouchListener
import com.espressif.iot.esptouch.IEsptouchResult
import com.espressif.iot.esptouch.util.ByteUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.runInterruptible
import pers.dpal.common.app.AppHelper

/**
 * Hands the phone's WiFi settings to devices in pairing mode through ESP-Touch.
 */
class SearchWifiViewModel : ViewModel() {
    private var ssid = ""
    private var bssid = ""
    private var psd = ""
    private var ssidOriginalData: ByteArray? = null
    private var mEsptouchListener: IEsptouchListener? = null

    fun setSsid(ssid: String) {
        this.ssid = ssid
    }

    fun setBssid(bssid: String) {
        this.bssid = bssid
    }

    fun setPsd(psd: String) {
        this.psd = psd
    }

    fun setSsidOriginalData(data: ByteArray) {
        ssidOriginalData = data
    }

    fun setMEsptouchListener(listener: IEsptouchListener) {
        mEsptouchListener = listener
    }

    /**
     * Runs one ESP-Touch round (until its timeout or the collector is cancelled) and emits the
     * devices that answered; each is also reported to the listener as it arrives.
     */
    fun startSearchWifiDevice(): Flow<List<IEsptouchResult>> {
        val task = EsptouchTask(
            ssidOriginalData ?: ByteUtil.getBytesByString(ssid),
            parseBssid(bssid),
            ByteUtil.getBytesByString(psd),
            AppHelper.context
        )
        mEsptouchListener?.let { task.setEsptouchListener(it) }
        return flow { emit(runInterruptible { task.executeForResults(0) }) }
            .onCompletion { task.interrupt() }
            .flowOn(Dispatchers.IO)
    }

    private fun parseBssid(bssid: String): ByteArray =
        bssid.split(":").filter { it.isNotEmpty() }.map { it.toInt(16).toByte() }.toByteArray()
}
