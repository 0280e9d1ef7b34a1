/*
 * Lets the user add a gateway in one of two ways: by scanning a code with the camera, or by typing
 * the MAC on a separate input screen. Scanning needs the CAMERA permission, which the generated
 * permissions dispatcher handles. A scanned value has its two-character groups reversed and goes
 * to the view model's fetchBojinMac flow. Each emitted result becomes a prefilled Gateway that
 * SaveGatewayActivity receives. A successful result from the input or save screen closes this
 * activity, and the toolbar shows a tutorial link only when the device has an install prompt URL.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.addbojinmethod

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addgateway.inputmac.InputMacActivity
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayActivity
import com.torbenix.service_device.db.entity.Gateway
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import kotlinx.android.synthetic.main.activity_add_bojin_method.*
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.web.WebActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class AddBojinMethodActivity : BaseViewModelActivity<AddBojinMethodViewModel>() {

    /**
     * Read from the "gateway_add" extra and passed on to InputMacActivity; toSaveGateway asserts
     * that its imgUrl is non-null.
     */
    var seriesDevice: SeriesDevice? = null

    override fun getLayoutId(): Int = R.layout.activity_add_bojin_method

    /**
     * These three request codes let onActivityResult tell the scan, input and save results apart.
     */
    val REQUEST_SCAN_BOJIN = 1000
    val REQUEST_INPUT_BOJIN = 1001
    val REQUEST_SAVE_GATEWAY = 1002

    override fun initView() {
        seriesDevice = intent.getParcelableExtra("gateway_add")
        // With a null or empty installPromptUrl the right text is blank, so no tutorial entry is
        // shown.
        tb_title.setRightText(if (seriesDevice?.installPromptUrl.isNullOrEmpty()){""}else{"安装教程"})
    }

    override fun initData() {

    }

    override fun bindListener() {
        item_method_scan.setOnClickListener {
            // The generated dispatcher checks CAMERA and calls scanGatewayMac when it is granted
            // or deniedGo when it is refused.
            AddBojinMethodActivityPermissionsDispatcher.scanGatewayMacWithPermissionCheck(this)
        }

        item_method_input.setOnClickListener {
            // The input screen is opened only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, InputMacActivity::class.java)
                intent.putExtra("gateway_add", seriesDevice)
                startActivityForResult(intent, REQUEST_INPUT_BOJIN)
            }
        }

        tb_title.setOnRightTextClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra(WebActivity.WEB_TITLE, "安装教程")
                intent.putExtra(WebActivity.WEB_URL, seriesDevice?.installPromptUrl.orEmpty())
                startActivity(intent)
            }
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun scanGatewayMac() {
        val intent = Intent(this, CaptureActivity::class.java)
        val config = ZxingConfig()
        config.setPlayBeep(true)
        config.setShake(true)
        config.setDecodeBarCode(true)
        config.reactColor = R.color.app_color
        config.frameLineColor = R.color.app_color
        config.isFullScreenScan = false
        // The scanner reads its settings from "zxingConfig" and returns the decoded text as
        // "codedContent".
        intent.putExtra("zxingConfig", config)
        startActivityForResult(intent, REQUEST_SCAN_BOJIN)
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun deniedGo() {
        ToastUtils.showToast("扫码添加铂金网关需要相机权限")
    }

    /**
     * 保存网关
     */
    private fun toSaveGateway(mac: String) {
        // The product id is the last path segment of imgUrl up to its first dot, so "a/b/x12.png"
        // gives "x12".
        val imgName = seriesDevice?.imgUrl!!.split("/")
        val prodId = imgName[imgName.size - 1].split(".")

        // wifiIp, wifiMac, name and type are fixed, and only zigbeeMac comes from the fetched MAC.
        val skuInfo = Gateway("")
        skuInfo.wifiIp = "255.255.255.255"
        skuInfo.wifiMac = "0FAA"
        skuInfo.zigbeeMac = mac
        skuInfo.imgUrl = seriesDevice?.imgUrl
        skuInfo.name = "以太网网关（铂金版）"
        skuInfo.zdrwbz = "Y"
        skuInfo.gatewayType = "gatewaybojin"
        skuInfo.prodId = prodId[0]
        val intent = Intent(this@AddBojinMethodActivity, SaveGatewayActivity::class.java)
        intent.putExtra("gateway", skuInfo)
        startActivityForResult(intent, REQUEST_SAVE_GATEWAY)
    }

    /**
     * 扫码得到的mac地址转换方式（按两位一组倒序）
     */
    private fun getInverseMac(mac: String): String {
        val sb = StringBuilder("")
        var i = 0
        // Pairs are prepended, so "A1B2C3" becomes "C3B2A1". With odd length the last character is
        // dropped ("ABC" gives "AB"), and an empty string gives "".
        while (i < mac.length - 1) {
            sb.insert(0, mac.substring(i, i + 2))
            i += 2
        }
        return sb.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so this screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SCAN_BOJIN) {
                // collect suspends inside the coroutine and calls toSaveGateway for every emitted
                // value. A null dataObject throws. A missing extra becomes "", which reverses to
                // "".
                safeLaunch {
                    if (data != null) {
                        val scanResultStr = data
                            .getStringExtra("codedContent") ?: ""
                        viewModel.fetchBojinMac(getInverseMac(scanResultStr))
                            .collect {
                                toSaveGateway(it.dataObject!!)
                            }
                    }
                }
            } else if (requestCode == REQUEST_INPUT_BOJIN || requestCode == REQUEST_SAVE_GATEWAY) {
                // Once the MAC input or the gateway save succeeds, this screen is closed as well.
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is required, because otherwise the dispatcher never learns the grant result
        // and the scan never starts.
        AddBojinMethodActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }
}
