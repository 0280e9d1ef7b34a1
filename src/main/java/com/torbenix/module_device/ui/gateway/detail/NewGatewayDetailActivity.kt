/*
 * Shows the gateway passed in the "gateway" intent extra. It reads the stored gateway record
 * through the view model to fill the toolbar title and the switch time, keeps a radar image
 * spinning, and starts a GatewayConfigTool on the gateway's Wi-Fi IP and Zigbee MAC at port 8686.
 * initData reads the gateway field that initView sets, so it relies on initView running first. The
 * Wi-Fi reset and refresh cards are refused with a toast for a shared home. The toolbar's right
 * icon opens the info screen for a result, and an OK reply closes this screen too.
 */
package com.torbenix.module_device.ui.gateway.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.adddevice.addgateway.setwifi.GatewaySetWifiActivity
import com.torbenix.module_device.ui.gateway.gatewaydetailinfor.GatewayDetailInforActivity
import com.torbenix.module_device.util.searchgateway.GatewayConfigTool
import com.torbenix.service_device.db.entity.Gateway
import com.gyf.immersionbar.ImmersionBar
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_new_gateway_detail.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class NewGatewayDetailActivity : BaseViewModelActivity<NewGatewayDetailViewModel>() {
    var gateway: Gateway? = null

    /**
     * Request code for the info screen, matched again in onActivityResult.
     */
    private var GATEWAY_DEVICE = 10001

    override fun getLayoutId(): Int {
        return R.layout.activity_new_gateway_detail
    }

    override fun initView() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(false)
            statusBarColor("#4C65FA")
        }.init()
        tb_title.setTextColor(Color.parseColor("#ffffff"))

        // If the extra is missing, gateway stays null and the !! uses below throw.
        gateway = intent.getParcelableExtra("gateway")
        this@NewGatewayDetailActivity.safeLaunch {
            // The empty catch swallows flow errors, so a failed read simply ends collection and
            // leaves the views unchanged.
            viewModel.fetchLocalGateway(gateway!!.id)
                .catch { }
                .collect {
                    Log.d("setGatewayState: ", it.toString())
                    val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                    // switchTime is read as epoch milliseconds, and a null record or null
                    // switchTime throws here.
                    tv_texttime.text = sdf.format(Date(it?.switchTime!!))
                    it.name?.let { tb_title.setTitle(it) }
                }
        }
        setGatewayState()
    }

    override fun initData() {
        // Both the IP and the MAC must be non-null, or the !! throws before the tool starts.
        GatewayConfigTool(gateway?.wifiIp!!, gateway?.zigbeeMac!!, 8686).start()
    }

    override fun bindListener() {
        cv_reset_gateway_wifi.setOnClickListener {
            // The shared-home check comes before the fast-click check, so a blocked user gets the
            // toast on every tap.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                var intent = Intent(this, GatewaySetWifiActivity::class.java)
                intent.putExtra("gateway",gateway)
                startActivity(intent)
            }
        }
        cv_refresh_device.setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                showRefreshDeviceDialog()
            }
        }
        tb_title.setOnRightIconClickListener {
            if (IdsUtils.isFastClick()) {
                var intent = Intent(this, GatewayDetailInforActivity::class.java)
                intent.putExtra("gateway",gateway)
                startActivityForResult(intent,GATEWAY_DEVICE)
            }
        }
    }


    private fun setGatewayState() {
        // Twelve turns (0 to 4320 degrees) about the image centre. With a linear interpolator over
        // 60000 ms, that is 72 degrees per second. The animation runs 1 + 1440 times, which is
        // 86,460,000 ms, roughly 24 hours.
        val rotateAnimation = RotateAnimation(
            0F,
            12 * 360F,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        val lin = LinearInterpolator()
        rotateAnimation.interpolator = lin
        rotateAnimation.repeatCount = 12 * 120 //设置重复次数
        rotateAnimation.duration = (12 * 5000).toLong() //设置动画持续周期
        iv_radar.startAnimation(rotateAnimation)
    }

    private fun showRefreshDeviceDialog() {
        val title = getString(R.string.gateway_detail_refresh_device)
        val desc = getString(R.string.gateway_detail_refresh_content)
        val negative = getString(R.string.common_cancel)
        val positive = getString(R.string.common_sure2)
        val deleteDeviceDialog = CommonDialog(title, desc, negative, positive)
        deleteDeviceDialog.setNegativeListener {
            deleteDeviceDialog.dismiss()
        }
        deleteDeviceDialog.setPositiveListener {
            deleteDeviceDialog.dismiss()
        }
        deleteDeviceDialog.show(supportFragmentManager, "refresh")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from this request closes the screen, so a cancelled or unrelated
        // result leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == GATEWAY_DEVICE) {
            finish()
        }
    }
}
