/*
 * Collects the Wi-Fi password, and for net method 1 a camera verification code, for the camera
 * whose serial arrives in the intent. It then opens ConnectNetActivity with those values and the
 * SSID of the phone's current Wi-Fi. A network observer keeps the current-network label in step
 * with connectivity changes. When the connect screen returns RESULT_OK, this screen also returns
 * RESULT_OK and closes, so a success travels back up the chain.
 */
package com.torbenix.module_oblatix.ui.addcamera.confignet

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.ui.addcamera.connectnet.ConnectNetActivity

import pers.dpal.common.base.BaseActivity
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.network.NetState
import pers.dpal.common.util.network.NetWorkMonitor

class ConfigNetActivity : BaseActivity<Any>() {
    lateinit var serial: String
    /**
     * Read from the "net_method" extra in initView, with 0 as the default. Only the value 1 shows
     * the verification field, requires it and forwards it as "code".
     */
    var connectNetMethod = 0
    /**
     * Matched in onActivityResult to tell the connect screen's result apart from any other.
     */
    val REQUEST_CONNECT = 1000

    override fun getLayoutId(): Int = R.layout.activity_config_net

    override fun initData() {
        
    }

    override fun preInitView() {
        // Falls back to an empty string, so the lateinit field is set even when the extra is
        // missing.
        serial = intent.getStringExtra("serial") ?: ""
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_set_wifi_desc_tishi).text = Html.fromHtml(
            "目前暂不支持<strong " +
                    "style=\"font-weight:bold\" color=\"#000000\">5G</strong>频段的Wi-Fi，请使用<strong " +
                    "style=\"font-weight:bold\" color=\"#000000\">2.4G</strong>频段的Wi-Fi"
        )
        observeNet()
        connectNetMethod = intent.getIntExtra("net_method", 0)
        if (connectNetMethod == 1) {
            findViewById<EditText>(R.id.et_verification).visibility = View.VISIBLE
        }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Checks run in order (Wi-Fi present, then password, then code for method 1). The
            // first failure shows a toast and nothing is launched.
            val wifiInfo = NetWorkMonitor.INSTANCE.getWifiInfo()
            if (wifiInfo == null) {
                ToastUtils.showToast(R.string.config_net_no_wifi)
                return@setOnClickListener
            }
            val wifiPsw = findViewById<EditText>(R.id.et_pw).text.toString()
            if (TextUtils.isEmpty(wifiPsw)) {
                ToastUtils.showToast(R.string.config_net_wifi_psw)
                return@setOnClickListener
            }
            val intent = Intent(this, ConnectNetActivity::class.java)
            if (connectNetMethod == 1) {
                val code = findViewById<EditText>(R.id.et_verification).text.toString()
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(R.string.config_net_camera_verify_code)
                    return@setOnClickListener
                }
                intent.putExtra("code", findViewById<EditText>(R.id.et_verification).text.toString())
            }
            intent.putExtra("serial", serial)
            intent.putExtra("net_method", connectNetMethod)
            // Every double quote is removed from the SSID, so a name reported as "Home" (with
            // quotes) is sent as Home. A null SSID is sent as a null extra.
            val wifiName = wifiInfo.ssid?.replace("\"", "")
            intent.putExtra("ssid", wifiName)
            intent.putExtra("psw", findViewById<EditText>(R.id.et_pw).text.toString())
            startActivityForResult(intent, REQUEST_CONNECT)
        }
    }

    private fun observeNet() {
        // On WIFI the label re-reads the current SSID and shows the unknown text if it is null.
        // Any other state sets the unknown text and shows a no-network toast.
        NetWorkMonitor.INSTANCE.addObservables(observable = {
            when (it) {
                NetState.WIFI -> {
                    val wifiInfo = NetWorkMonitor.INSTANCE.getWifiInfo()
                    findViewById<TextView>(R.id.tv_wifi_name).text =
                        "当前网络: ${wifiInfo?.ssid?.replace("\"", "") ?: "未知"}"
                }
                else -> {
                    findViewById<TextView>(R.id.tv_wifi_name).text = "当前网络: 未知"
                    ToastUtils.showToast("当前无网络")
                }
            }
        })
    }

    fun applyPermission() {
    }

    fun denied() {
        // Tells the user that location permission is needed to read the connected Wi-Fi and must
        // be turned on by hand.
        ToastUtils.showToast("查询手机连接的WiFi需要定位权限，请手动开启")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from REQUEST_CONNECT closes this screen. A cancelled connect attempt
        // leaves it open for another try.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CONNECT) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
