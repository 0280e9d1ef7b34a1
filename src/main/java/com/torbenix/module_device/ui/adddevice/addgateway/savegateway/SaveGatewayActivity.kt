/*
 * Shows a Gateway passed in under "gateway" and lets the user rename it and switch auto-join on or
 * off. Auto-join is stored in zdrwbz as "Y" or "N". On saving, it calls the view model's
 * saveGateway, then returns RESULT_OK and finishes, which InputMacActivity passes on. initData
 * starts a GatewayConfigTool from the gateway's wifiIp and zigbeeMac with the fixed value 8686. It
 * relies on initView having already set the lateinit gateway.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.savegateway

import android.widget.CompoundButton

import com.torbenix.module_device.R
import com.torbenix.module_device.util.searchgateway.GatewayConfigTool
import com.torbenix.service_device.db.entity.Gateway

import kotlinx.android.synthetic.main.activity_save_gateway.*

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.imageloader.ImageLoader

class SaveGatewayActivity : BaseViewModelActivity<SaveGatewayViewModel>() {
    lateinit var gateway: Gateway

    override fun getLayoutId(): Int = R.layout.activity_save_gateway

    override fun initView() {
        // The !! throws if the launching intent carries no "gateway" extra.
        gateway = intent.getParcelableExtra<Gateway>("gateway")!!
        gateway.imgUrl?.let {
            ImageLoader.loadImage(it, iv_gateway)
        }
        gateway.name?.let { item_gateway_name1.setContent(it) }
        gateway.zigbeeMac?.let { item_gateway_zigbee_mac.setContent(it) }
        gateway.wifiMac?.let { item_gateway_wifi_mac.setContent(it) }

        // Auto-join starts as "Y". The switch is checked without firing its listener, so the field
        // and the switch start in step.
        gateway.zdrwbz = "Y"
        sb_auto_join.setCheckedNoEvent(true)
    }

    override fun initData() {
        // Both !! throw if either value is null. InputMacActivity always sets both before
        // launching this screen.
        GatewayConfigTool(
            gateway.wifiIp!!,
            gateway.zigbeeMac!!,
            8686
        ).start()
    }

    override fun bindListener() {
        tb_title.setOnRightTextClickListener {
            // Saving proceeds only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                //保存网关
                safeLaunch {
                    viewModel.saveGateway(gateway)
                    // These run in the same coroutine after saveGateway returns.
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }

        sb_auto_join.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
            gateway.zdrwbz = if (isChecked) "Y" else "N"
        }
        item_gateway_name1.setOnClickListener { view ->
            showSetGatewayNameDialog()
        }
    }

    private fun showSetGatewayNameDialog() {
        // gateway.name!! throws if the name is null.
        val dialog = SimpleEditDialog(
            this.getString(R.string.gateway_detail_modify_name),
            gateway.name!!,
            getString(R.string.common_cancel),
            getString(R.string.common_sure2)
        )
        dialog.setNegativeListener { dialog.dismiss() }
        // The new name updates both the model and the displayed row, so a later save uses it.
        dialog.setPositiveListener { name ->
            gateway.name = name
            item_gateway_name1.setContent(name)
            dialog.dismiss()
        }
        dialog.show(this.supportFragmentManager, "set_name")
    }
}
