/*
 * Runs the camera's network configuration with the values passed from ConfigNetActivity. Method 0
 * uses startConfigWifi, and method 1 uses the AP config with the verification code. Each attempt
 * starts a 100-second coroutine that advances the progress bar. If a success callback does not
 * cancel it first, the coroutine stops the config and shows the retry view. Success sets the
 * connect flag, which changes the next button from closing the screen to opening
 * SaveCameraActivity with the serial and code. An OK result from that screen is passed back and
 * this one finishes.
 */
package com.torbenix.module_oblatix.ui.addcamera.connectnet

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.ui.addcamera.savecamera.SaveCameraActivity
import com.oblatix.sdk.configwifi.EZWiFiConfigManager
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZOpenSDKListener
import com.videogo.wificonfig.APWifiConfig

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import pers.dpal.common.base.BaseActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.widget.RocketProgressBar

class ConnectNetActivity : BaseActivity<Any>() {
    lateinit var serial: String
    var connectNetMethod = 0
    lateinit var psw: String
    lateinit var ssid: String
    lateinit var code: String
    /**
     * Stays false until a success callback sets it on the UI thread. The next button reads it to
     * choose between saving the device and closing.
     */
    var connect = false
    val REQUEST_SAVE_DEVICE = 1000
    /**
     * Holds the running timer so a success callback or stopConnectWifi can cancel it. Each goTime
     * call replaces it.
     */
    var goTimeJob: Job? = null

    override fun getLayoutId(): Int = R.layout.activity_connect_net

    override fun initData() {
        
    }

    override fun preInitView() {
        serial = intent.getStringExtra("serial") ?: ""
        connectNetMethod = intent.getIntExtra("net_method", 0)
        psw = intent.getStringExtra("psw") ?: ""
        ssid = intent.getStringExtra("ssid") ?: ""
        // Empty for method 0, because ConfigNetActivity only puts "code" into the intent for
        // method 1.
        code = intent.getStringExtra("code") ?: ""
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_connect_desc2).text = Html.fromHtml(
            "目前暂不支持<b " +
                    "style=\"font-weight:800\";color:\"#333333\">5G</b>频段的Wi-Fi，请使用<b " +
                    "style=\"font-weight:800\" color=\"#000000\">2.4G</b>频段的Wi-Fi"
        )
        // Reads the extras set in preInitView, so those must be read first. Any method other than
        // 0 or 1 starts no attempt and no timer.
        if (connectNetMethod == 0) {
            findViewById<TextView>(R.id.tv_connect_pswd).visibility = View.GONE
            wifiConnect()
        } else if (connectNetMethod == 1) {
            findViewById<TextView>(R.id.tv_connect_pswd).visibility = View.VISIBLE
            // Shows manual hotspot credentials built from the serial and code, e.g. serial ABC and
            // code 123 give OBLATIX_ABC and OBLATIX_123.
            findViewById<TextView>(R.id.tv_connect_pswd).text =
                "若配置wifi异常，请手动连接配网，账号（OBLATIX_$serial）密码（OBLATIX_$code）"
            apConnect()
        }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Before a success, the next button just closes the screen without setting a result.
            if (connect) {
                val intent = Intent(this, SaveCameraActivity::class.java)
                intent.putExtra("serial", serial)
                intent.putExtra("code", code)
                startActivityForResult(intent, REQUEST_SAVE_DEVICE)
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_research).setOnClickListener {
            // Retry restores the progress bar, hides the retry row and starts a fresh attempt.
            // That attempt also starts a new timer through goTime.
            findViewById<RocketProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_retry).visibility = View.GONE
            if (connectNetMethod == 0) {
                wifiConnect()
            } else if (connectNetMethod == 1){
                apConnect()
            }
        }
    }

    private fun stopConnectWifi() {
        // Resets the bar to 0 before cancelling, so a stopped attempt does not leave partial
        // progress shown.
        findViewById<RocketProgressBar>(R.id.progress_bar).setProgress(0)
        goTimeJob?.cancel()
        // Smart config is stopped for method 0 and the AP config for method 1.
        if (connectNetMethod == 0) {
            EZWiFiConfigManager.stopSmartConfig()
        } else if (connectNetMethod == 1) {
            EZOpenSDK.getInstance().stopAPConfigWifiWithSsid()
        }
    }

    // Advances the progress bar once a second; after 100 seconds the retry view is shown.
    private fun goTime() {
        goTimeJob = safeLaunch {
            // The bar is set before each one-second wait. It shows 1 at once and n+1 after n
            // seconds, reaching 100 after 99 seconds; the loop ends one second later.
            for (index in 0 until 100) {
                findViewById<RocketProgressBar>(R.id.progress_bar).setProgress(index + 1)
                delay(1000)
            }
            // Reached only when the loop runs to the end, meaning no success callback cancelled
            // the job. The attempt is then treated as timed out.
            if (connectNetMethod == 0) {
                EZWiFiConfigManager.stopSmartConfig()
            } else if (connectNetMethod == 1) {
                EZOpenSDK.getInstance().stopAPConfigWifiWithSsid()
            }
            showRetry()
        }
    }

    private fun showRetry() {
        findViewById<RocketProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_retry).visibility = View.VISIBLE
    }

    /**
     * Stops the timer and any running smart or AP config so neither outlives the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopConnectWifi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SAVE_DEVICE) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun wifiConnect() {
        goTime()
        EZOpenSDK.getInstance()
            .startConfigWifi(this, serial, ssid, psw, object : EZOpenSDKListener.EZStartConfigWifiCallback() {
                override fun onStartConfigWifiCallback(
                    deviceSerial: String?,
                    status: EZConstants.EZWifiConfigStatus?
                ) {
                    // Only DEVICE_PLATFORM_REGISTED counts as success. Every other status is
                    // ignored, so the timer keeps running and ends in the retry view.
                    if (status == EZConstants.EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED) {
                        runOnUiThread {
                            // Cancelling the timer here keeps the retry view from appearing after
                            // the connection has already succeeded.
                            goTimeJob?.cancel()
                            connect = true
                            findViewById<TextView>(R.id.tv_progress_info).setText(R.string.add_camera_connect_wifi_success)
                            findViewById<TextView>(R.id.tv_next).setText(R.string.common_next)
                        }
                    }
                }
            })
    }

    private fun apConnect() {
        goTime()
        // Unlike method 0, the AP config also takes the verification code and reports failure
        // through OnError.
        EZOpenSDK.getInstance().startAPConfigWifiWithSsid(ssid, psw, serial, code,
            object : APWifiConfig.APConfigCallback {
                override fun onSuccess() = runOnUiThread {
                    goTimeJob?.cancel()
                    connect = true
                    EZOpenSDK.getInstance().stopAPConfigWifiWithSsid()
                    findViewById<TextView>(R.id.tv_progress_info).setText(R.string.add_camera_connect_wifi_success)
                    EZOpenSDK.getInstance().stopAPConfigWifiWithSsid()
                    findViewById<TextView>(R.id.tv_next).setText(R.string.common_next)
                }

                // Shows a message chosen by error code: 1 for bad parameters, 2 for a wrong
                // hotspot password, 3 for a hotspot connection fault, 4 for a failed Wi-Fi search
                // and 15 for a timeout. The timer is not cancelled, so the retry view still
                // appears when it runs out.
                override fun OnError(errorCode: Int) = runOnUiThread {
                    EZOpenSDK.getInstance().stopAPConfigWifiWithSsid()
                    when (errorCode) {
                        1 -> {
                            findViewById<TextView>(R.id.tv_progress_info).text = "参数错误"
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_progress_info).text = "设备ap热点密码错误"
                        }
                        4 -> {
                            findViewById<TextView>(R.id.tv_progress_info).text = "搜索WiFi热点错误"
                        }
                        3 -> {
                            findViewById<TextView>(R.id.tv_progress_info).text = "连接ap热点异常"
                        }
                        15 -> {
                            findViewById<TextView>(R.id.tv_progress_info).text = "连接超时"
                        }
                        else -> {
                            findViewById<TextView>(R.id.tv_progress_info).text = "未知错误"
                        }
                    }
                }
            })
    }
}
