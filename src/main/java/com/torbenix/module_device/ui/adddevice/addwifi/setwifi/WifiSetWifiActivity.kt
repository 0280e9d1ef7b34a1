/*
 * Runs the Wi-Fi step of adding a device: it reads the phone's current Wi-Fi network, takes a
 * password, and hands both to SearchWifiActivity. It passes them along with the device received
 * under "wifi_add". On start it shows a notice about the supported Wi-Fi band, registers a
 * NetWorkMonitor observer and asks for location permission. The network callback writes ssid and
 * bssid. The next button reads them, so it only moves on after a Wi-Fi callback has found network
 * info. When the search screen replies RESULT_OK, this screen returns RESULT_OK and closes.
 */
package com.torbenix.module_device.ui.adddevice.addwifi.setwifi

import android.Manifest
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.TextView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addwifi.searchwifi.SearchWifiActivity
import com.yanzhenjie.permission.AndPermission

import pers.dpal.common.base.BaseActivity
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.network.NetState
import pers.dpal.common.util.network.NetWorkMonitor

class WifiSetWifiActivity : BaseActivity<Any>() {

    /**
     * Request code that onActivityResult only logs.
     */
    val REQUEST_OPEN_LOCATION = 1000

    /**
     * Request code for SearchWifiActivity; a RESULT_OK reply under it closes this screen with
     * RESULT_OK as well.
     */
    val REQUEST_SEARCH_WIFI = 1001

    /**
     * Stays empty until a Wi-Fi callback returns info, and is reset to empty when that info is
     * null; while empty, the next button only shows a toast.
     */
    var ssid = ""
    var bssid = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_set_wifi
    }

    override fun initView() {
        val mTvWifiTishi: TextView = findViewById(R.id.tv_set_wifi_desc_tishi)
        mTvWifiTishi.text =
            Html.fromHtml("目前暂不支持<strong style=\"font-weight:bold\" color=\"#000000\">5G</strong>频段的Wi-Fi，请使用<strong style=\"font-weight:bold\" color=\"#000000\">2.4G</strong>频段的Wi-Fi");
        observeNet()

        checkLocationPermission()

    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // The checks run in order: no network first, then the password. The password check
            // uses the untrimmed text, so a password of only spaces passes here but is sent as an
            // empty string after trim().
            if (TextUtils.isEmpty(ssid)) {
                ToastUtils.showToast("请连接WiFi")
                return@setOnClickListener
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_pw).text.toString())) {
                ToastUtils.showToast("请输入WiFi密码")
                return@setOnClickListener
            }
            val intent = Intent(this, SearchWifiActivity::class.java)
            // Forwards the SeriesDevice parcel this screen got under the same key; if there was
            // none, null is put.
            intent.putExtra("wifi_add", getIntent().getParcelableExtra<SeriesDevice>("wifi_add"))
            intent.putExtra("ssid", ssid);
            intent.putExtra("bssid", bssid);
            intent.putExtra(
                "password",
                findViewById<EditText>(R.id.et_pw).text.toString().trim()
            );
            // Started for a result so that a successful search can also close this screen.
            startActivityForResult(intent, REQUEST_SEARCH_WIFI)
        }
    }

    //    直接位置权限请求
    private fun checkLocationPermission() {
        val permissions =
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

        // If permission is granted the network observer is registered; if it is denied, a toast is
        // shown and the screen closes.
        AndPermission.with(this)
            .runtime()
            .permission(
                permissions
            )
            .onGranted {
                observeNet()
            }
            .onDenied {
                ToastUtils.showToast(R.string.set_wifi_need_permission)
                finish()
            }
            .start()
    }


    private fun observeNet() {
        NetWorkMonitor.INSTANCE.addObservables {
            // Only NetState.WIFI reads the Wi-Fi info; any other state shows a toast and leaves
            // the earlier ssid and bssid unchanged.
            when (it) {
                NetState.WIFI -> {
                    val info = NetWorkMonitor.INSTANCE.getWifiInfo()
                    if (info != null) {
                        findViewById<TextView>(R.id.tv_wifi_name).text =
                            "当前网络: ${info.ssid.replace("\"", "")}"
                        // The ssid is stored and forwarded without the surrounding quotes Android
                        // adds, so the device gets the real network name.
                        ssid = info.ssid.removeSurrounding("\"")
                        bssid = info.bssid
                    } else {
                        findViewById<TextView>(R.id.tv_wifi_name).text =
                            "当前网络: 未知"
                        ssid = ""
                        bssid = ""
                    }

                }
                else -> {
                    ToastUtils.showToast(R.string.set_wifi_no_wifi)
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK replies are dispatched by request code; any other result code is ignored
        // here.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_OPEN_LOCATION -> {
                    Log.d("TAG--", "11111111")
                }
                REQUEST_SEARCH_WIFI -> {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
        if (requestCode == REQUEST_OPEN_LOCATION) {
            Log.d("TAG--", "11111111")
        }
    }

    override fun initData() {}

}
