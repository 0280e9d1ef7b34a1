/*
 * Takes a Wi-Fi password for adding a gateway, then either configures the gateway's Wi-Fi directly
 * or hands off to GatewayConnectWifiActivity. A network observer keeps connectWifi and the shown
 * SSID up to date, and the next button reads connectWifi first. Gateways whose gatewayType
 * contains "bojin" go through the view model; when the type is null or empty, imgUrl is checked
 * instead. A RESULT_OK from the connect screen closes this one with RESULT_OK.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.setwifi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Html
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addgateway.connectwifi.GatewayConnectWifiActivity
import com.torbenix.service_device.db.entity.Gateway
import com.yanzhenjie.permission.AndPermission
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.network.NetState
import pers.dpal.common.util.network.NetWorkMonitor

class GatewaySetWifiActivity : BaseViewModelActivity<GatewaySetWifiViewModel>() {
    /**
     * Request codes that onActivityResult matches to tell which started screen returned.
     */
    val REQUEST_OPEN_LOCATION = 1000
    val REQUEST_CONNECT_GATEWAY = 1001
    override fun getLayoutId(): Int {
        return R.layout.activity_gateway_set_wifi
    }

    override fun initData() {
    }

    override fun initView() {
        // Html.fromHtml renders the strong tags, so the two band names appear in bold inside the
        // notice.
        findViewById<TextView>(R.id.tv_set_wifi_desc_tishi).text =
            Html.fromHtml("目前暂不支持<strong style=\"font-weight:bold\" color=\"#000000\">5G</strong>频段的Wi-Fi，请使用<strong style=\"font-weight:bold\" color=\"#000000\">2.4G</strong>频段的Wi-Fi")
        observeNet()
        // Android needs location permission before apps can read the Wi-Fi SSID; if it is denied,
        // a toast is shown and the screen closes.
        checkLocationPermission()
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // connectWifi starts false and is set to true by the network observer when the
            // current network is not Wi-Fi, which shows this toast instead of continuing.
            if (connectWifi) ToastUtils.showToast(R.string.set_wifi_no_wifi) else {
                // If the gateway extra is null, the check below is false and the flow goes to
                // GatewayConnectWifiActivity.
                val gateway =
                    intent.getParcelableExtra<Gateway>("gateway")
                // 网关类型为空时按图片地址判断
                if (gateway != null && if (!gateway.gatewayType.isNullOrEmpty()) gateway.gatewayType!!.contains(
                        "bojin"
                    ) else gateway.imgUrl!!.contains("bojin")) {
                    // The SSID is reported wrapped in double quotes, so the quotes are stripped;
                    // if no Wi-Fi info or SSID is available, the placeholder stays.
                    var ssid = "未知"
                    NetWorkMonitor.INSTANCE.getWifiInfo()?.let {
                        it.ssid?.replace("\"", "")?.let { name -> ssid = name }
                    }
                    val pw = findViewById<EditText>(R.id.et_pw).text.toString()
                    // Direct configuration stops here on an empty password. The other branch
                    // forwards whatever was typed.
                    if (pw.isEmpty()) {
                        ToastUtils.showToast("请先输入Wifi密码！")
                        return@setOnClickListener
                    }
                    configBojinGatewayWifi(gateway.zigbeeMac!!, ssid, pw)
                    //该类网关直接配置网络
                } else {
                    // The local intent shadows the activity's own, so the qualified this@ form is
                    // needed to read the extras this screen was started with.
                    val intent = Intent(this, GatewayConnectWifiActivity::class.java)
                    val seriesDevice =
                        this@GatewaySetWifiActivity.intent.getParcelableExtra<SeriesDevice>(
                            "gateway_add"
                        )
                    intent.putExtra("gateway_add", seriesDevice)
                    intent.putExtra("gateway", gateway)
                    // trim removes leading and trailing characters up to ' ', which covers spaces
                    // and control characters. The direct branch sends the password untrimmed.
                    intent.putExtra(
                        "password",
                        findViewById<EditText>(R.id.et_pw).text.toString().trim { it <= ' ' }
                    )
                    startActivityForResult(intent, REQUEST_CONNECT_GATEWAY)
                }

            }
        }
    }

    private fun configBojinGatewayWifi(gatewayMac: String, ssid: String, password: String) {
        // Nothing in this activity reads the outcome of the view model call made inside
        // safeLaunch.
        safeLaunch { viewModel.configBojinGatewayWifi(gatewayMac, ssid, password) }
    }

    private fun checkLocationPermission() {
        val permission = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        AndPermission.with(this)
            .runtime()
            .permission(permission)
            .onGranted {
                // A grant registers the observer again, after the registration already made in
                // initView.
                observeNet()
            }
            .onDenied {
                ToastUtils.showToast(R.string.set_wifi_need_permission)
                finish()
            }
            .start()
    }

    /**
     * True while the last reported network state was anything other than NetState.WIFI.
     */
    var connectWifi = false

    private fun observeNet() {
        runOnUiThread {
            this.run {
                NetWorkMonitor.INSTANCE.addObservables {
                    // Any state other than WIFI counts as not connected. For example, a
                    // mobile-data state sets connectWifi to true and shows the toast.
                    when (it) {
                        NetState.WIFI -> {
                            connectWifi = false
                            val wifi = NetWorkMonitor.INSTANCE.getWifiInfo()
                            findViewById<TextView>(R.id.tv_wifi_name).text =
                                "当前网络: ${wifi?.ssid?.replace("\"", "") ?: "未知"}"
                        }
                        else -> {
                            connectWifi = true
                            ToastUtils.showToast(R.string.set_wifi_no_wifi)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for REQUEST_CONNECT_GATEWAY closes this screen, and it passes RESULT_OK
        // back to the activity that started it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_OPEN_LOCATION) {
                Log.d("TAG--", "11111111")
            } else if (requestCode == REQUEST_CONNECT_GATEWAY) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        if (requestCode == REQUEST_OPEN_LOCATION) {
            Log.d("TAG--", "11111111")
        }
    }
}
