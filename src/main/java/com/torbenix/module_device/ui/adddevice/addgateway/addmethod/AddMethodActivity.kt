/*
 * Offers three ways to add a gateway: automatic search, scanning a code with the camera, or typing
 * the address into a dialog. The scan path and the typed path both take a 16-character string,
 * reverse the order of its two-character pairs, and pass the result to toSaveGateway.
 * toSaveGateway builds a Gateway from the series device received in the intent and opens the save
 * screen. When the search screen or the save screen returns RESULT_OK, this activity also returns
 * RESULT_OK and finishes. Camera access goes through the permission dispatcher extensions, and
 * onRequestPermissionsResult forwards to them.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.addmethod

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.widget.RelativeLayout
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayActivity
import com.torbenix.module_device.ui.adddevice.addgateway.searchgateway.SearchGatewayActivity
import com.torbenix.service_device.db.entity.Gateway
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import java.util.Locale
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.dialog.SimpleEdit2Dialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class AddMethodActivity : BaseActivity<Any>() {
    /**
     * Set in initView from the "gateway_add" extra. toSaveGateway needs both this object and its
     * imgUrl to be non-null, otherwise the !! throws.
     */
    var seriesDevice: SeriesDevice? = null

    /**
     * These request codes tell the three child screens apart in onActivityResult. The camera
     * permission request uses its own code in the dispatcher.
     */
    val REQUEST_SCAN_YUYIN = 1000
    val REQUEST_ADD_METHOD = 1001
    val REQUEST_SAVE_GATEWAY = 1002

    override fun getLayoutId(): Int {
        return R.layout.activity_add_method
    }


    override fun initView() {
        seriesDevice = intent.getParcelableExtra("gateway_add")
    }

    /**
     * Runs only after the camera permission is confirmed by the dispatcher. The decoded text comes
     * back in onActivityResult under REQUEST_SCAN_YUYIN.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission(*[Manifest.permission.CAMERA])
    fun scanGatewayMac() { //打开scan界面扫描条码
        val intent= Intent(this, CaptureActivity::class.java)
        val config = ZxingConfig()
        config.isPlayBeep = true
        config.isShake = true
        config.isDecodeBarCode = true
        config.reactColor = R.color.app_color
        config.frameLineColor = R.color.app_color
        config.isFullScreenScan = false
        intent.putExtra("zxingConfig", config)
        startActivityForResult(intent,REQUEST_SCAN_YUYIN)
    }

    /**
     * The dispatcher calls this when the camera permission result is not granted.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @OnPermissionDenied(*[Manifest.permission.CAMERA])
    fun deniedGo(){
        ToastUtils.showToast("扫码添加网关需要相机权限")
    }

    /**
     * prodId is the last path segment of imgUrl, cut at the first dot. For example, "x/y/ab12.png"
     * splits to "ab12.png" and then gives "ab12". A segment without a dot is used whole.
     */
    private fun toSaveGateway(mac:String) {
        val images: List<String> = seriesDevice?.imgUrl!!.split("/")

        val fengzhuang: List<String> = images[images.size - 1].split(".")

        val gateway= Gateway("")
        gateway.wifiIp = "255.255.255.255"
        gateway.wifiMac = null
        // Using Locale.ROOT keeps the upper-casing independent of the device language.
        gateway.zigbeeMac = mac.toUpperCase(Locale.ROOT)
        gateway.imgUrl = seriesDevice?.imgUrl
        gateway.name = seriesDevice?.name
        gateway.zdrwbz = "Y"
        gateway.gatewayType = "gatewayvoice"
        gateway.prodId = fengzhuang[0]
        val intent = Intent(this, SaveGatewayActivity::class.java)
        intent.putExtra("gateway", gateway)
        startActivityForResult(intent, REQUEST_SAVE_GATEWAY)
    }

    override fun bindListener() {
        findViewById<RelativeLayout>(R.id.item_automatic_search).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, SearchGatewayActivity::class.java)
                // Passes the same "gateway_add" extra this activity received on to the search
                // screen.
                intent.putExtra("gateway_add",this@AddMethodActivity.intent.getParcelableExtra<Parcelable>("gateway_add"))
                startActivityForResult(intent,REQUEST_ADD_METHOD)
            }
        }

        findViewById<SimpleItemView>(R.id.item_scan_code_add).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                scanGatewayMacWithPermissionCheck()
            }
        }

        findViewById<SimpleItemView>(R.id.item_input_add).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                showSetSceneNameDialog()
            }
        }
    }

    /**
     * Prepends each two-character pair, so the pair order is reversed. For example, "A1B2C3" gives
     * "C3B2A1". With an odd length such as "A1B2C3D", the last character "D" is dropped.
     */
    private fun getInverseMac(mac: String): String {
        val macRev = StringBuilder("")
        for (i in 0 until mac.length - 1 step 2) {
            macRev.insert(0,mac.substring(i, i + 2))
        }

        return macRev.toString()
    }

    private fun showSetSceneNameDialog() {
        val tvPositive: String = getString(R.string.common_next)
        val dialog = SimpleEdit2Dialog(
            "添加设备",
            "取消",
            tvPositive
        )
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        // Empty input shows a toast. Input of exactly 16 characters is reversed pairwise. Any
        // other length shows a toast. The dialog stays open in every case.
        dialog.setPositiveListener {
            if (TextUtils.isEmpty(it)) {
                ToastUtils.showToast("请输入设备标签上的MAC地址")
            } else {
                if (it.length>=16&&it.length<=16){
                    // For example, "0011223344556677" becomes "7766554433221100".
                    val macStr=it.substring(14,16)+it.substring(12,14)+it.substring(10,12)+it.substring(8,10)+
                            it.substring(6,8)+it.substring(4,6)+it.substring(2,4)+it.substring(0,2)
                    toSaveGateway(macStr)
                }else{
                    ToastUtils.showToast("请输入16位MAC地址")
                }
            }
        }
        dialog.show(supportFragmentManager, "set_name")
    }

    override fun initData() {

    }

    /**
     * Results other than RESULT_OK are ignored. The search and save screens both close this one
     * with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode== REQUEST_ADD_METHOD){
                setResult(RESULT_OK)
                finish()
            }else if (requestCode== REQUEST_SCAN_YUYIN){//扫网关Mac地址
                safeLaunch {
                    var strMac=""
                    if (data != null) {
                         // A missing "codedContent" extra becomes "", which fails the length check
                         // and shows the toast. If data itself is null, nothing happens.
                         strMac= data.getStringExtra("codedContent")?:""
                        Log.d("onActivityResult: ",strMac)
                        Log.d("onActivityResult: ", strMac.length.toString())
                        if (strMac.length>=16&&strMac.length<=16){
                            // Applies the same pair reversal as the typed path, so a scanned code
                            // and a typed label produce the same MAC.
                            val macstr=strMac.substring(14,16)+strMac.substring(12,14)+strMac.substring(10,12)+strMac.substring(8,10)+
                                    strMac.substring(6,8)+strMac.substring(4,6)+strMac.substring(2,4)+strMac.substring(0,2)
                            toSaveGateway(macstr)
                        }else{
                            ToastUtils.showToast("条形码解析异常！请重试")
                        }
                    }
                }
            }else if (requestCode== REQUEST_SAVE_GATEWAY){
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Hands the grant results to the dispatcher's two-argument overload, which resumes or denies
     * the scan.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
