package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.selectacbrand

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.BaseActivity

/**
 * Intent extra key for the chosen brand; NewSelectAcBrandActivity writes it and
 * NewSelectACCodeActivity reads it back.
 */
const val AC_BRAND = "brand"

class NewSelectACCodeActivity : BaseActivity<NewSelectACCodeViewModel>() {
    private lateinit var device: Device
    private lateinit var acBrand: String

    override fun getLayoutId() = R.layout.activity_new_select_ac_code

    override fun preInitView() {
        // Both extras are required; the !! throws at once if the launching intent lacks "ir_add"
        // or the brand.
        device = intent.getParcelableExtra<Device>("ir_add")!!
        acBrand = intent.getStringExtra(AC_BRAND)!!
    }

    override fun initView() {

    }

    override fun bindListener() {

    }
}
