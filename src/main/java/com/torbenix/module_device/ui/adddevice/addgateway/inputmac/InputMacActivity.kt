/*
 * Takes the MAC address the user typed for a gateway and, if it passes two checks, starts the save
 * screen. The checks are that the field is not empty and that it has at least 16 characters. The
 * save screen gets a Gateway built from that MAC and from the SeriesDevice received under
 * "gateway_add". When the save screen reports RESULT_OK, this screen passes RESULT_OK to its
 * caller and closes.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.inputmac

import android.content.Intent
import android.text.TextUtils

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayActivity
import com.torbenix.service_device.db.entity.Gateway

import kotlinx.android.synthetic.main.activity_input_mac.*

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * desc   : 手动触发添加网关-校验mac.
 */
class InputMacActivity : BaseViewModelActivity<InputMacViewModel>() {
    var seriesDevice: SeriesDevice? = null
    private val REQUEST_SAVE_GATEWAY = 1000

    override fun getLayoutId(): Int = R.layout.activity_input_mac

    override fun initView() {
        seriesDevice = intent.getParcelableExtra("gateway_add")
    }

    override fun bindListener() {
        tv_next.setOnClickListener {
            val mac = et_mac.text.toString()
            if (TextUtils.isEmpty(mac)) {
                ToastUtils.showToast("请输入设备标签上的MAC地址")
                return@setOnClickListener
            }
            // Only a minimum length is enforced, so longer input is accepted and the characters
            // themselves are not checked.
            if (mac.length < 16) {
                ToastUtils.showToast("请输入16位MAC地址")
                return@setOnClickListener
            }


            safeLaunch {
                toSaveGateway(mac)
            }
        }
    }

    override fun initData() {

    }

    //跳转保存网关页面
    fun toSaveGateway(mac: String) {
        // The !! throws if seriesDevice or its imgUrl is null. For ".../abc123.png" the last path
        // segment is "abc123.png", and the part before its first dot, "abc123", becomes prodId.
        val list = seriesDevice?.imgUrl!!.split("/")
        val list1 = list[list.size - 1].split(".")
        val gateway = Gateway("")
        // wifiIp and wifiMac are fixed constants, not taken from the user's input.
        // SaveGatewayActivity uses wifiIp and zigbeeMac to start its GatewayConfigTool.
        gateway.wifiIp = "255.255.255.255"
        gateway.wifiMac = "0FAA"
        gateway.zigbeeMac = mac
        val img_url = seriesDevice?.imgUrl
        gateway.imgUrl = img_url
        //默认
        gateway.name = "以太网网关"
        gateway.zdrwbz = "Y"
        gateway.prodId = list1[0]
        val intent = Intent(this, SaveGatewayActivity::class.java)
        intent.putExtra("gateway", gateway)
        startActivityForResult(intent, REQUEST_SAVE_GATEWAY)
    }

    /**
     * 获取反转后的mac
     */
    fun getInverseMac(mac: String): String {
        var str = ""
        val temp = StringBuilder(str)
        var i = 0
        while (i < mac.length - 1) {
            val j = i + 2
            str = mac.substring(i, j)
            temp.insert(0, str)
            i = j
        }
        str = temp.toString()
        return str
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves this screen open so the user can edit the MAC again.
        if (resultCode == RESULT_OK){
            when(requestCode){
                REQUEST_SAVE_GATEWAY ->{
                    //向上一页面传递网关保存成功
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

}
