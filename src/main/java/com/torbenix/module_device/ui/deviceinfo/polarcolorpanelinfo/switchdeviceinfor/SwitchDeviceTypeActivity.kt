/*
 * Lets the user pick one of four device type categories for a device handed in by the caller, then
 * opens a type selection screen. The device is read from the launching intent once and passed on
 * unchanged with each choice. The chooser closes itself only when that screen reports success for
 * its request code.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor

import android.content.Intent
import android.view.View

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.SwitchDeviceNewTypeActivity
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class SwitchDeviceTypeActivity : BaseViewModelActivity<SwitchDeviceTypeViewModel>() {

    /**
     * Holds the device sent under NEW_DEVICE. It stays null if the extra is absent, and in that
     * case every click passes a null extra on.
     */
    var device: Device? = null
    override fun getLayoutId() = R.layout.activity_switch_device_type

    override fun initView() {
        // This is the only place the device is assigned, so the click handlers in bindListener
        // pass on whatever this read returned.
        device = intent.getParcelableExtra<Device>(NEW_DEVICE)
    }

    override fun initData() {
    }

    /**
     * All four rows build the same intent. They differ only in which DeviceType's type value goes
     * under NEW_SELECTED_TYPE; for example, the curtains row sends DeviceType.CURTAINS.type.
     */
    override fun bindListener() {

        val silLight = findViewById<SimpleItemView>(R.id.siv_light)
        silLight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The screen opens only when IdsUtils.isFastClick() returns true; otherwise the
                // tap does nothing.
                if (IdsUtils.isFastClick()) {
                    Intent(this@SwitchDeviceTypeActivity, SwitchDeviceNewTypeActivity::class.java).apply {
                        putExtra(NEW_SELECTED_TYPE, (DeviceType.LIGHTING.type ))
                        putExtra(NEW_DEVICE, device)
                        // The screen is started for a result with NEW_SELECT_DEVICE so that
                        // onActivityResult can recognise this request.
                        startActivityForResult(this, NEW_SELECT_DEVICE)
                    }
                }
            }
        })

        val silCurtains = findViewById<SimpleItemView>(R.id.siv_curtains)
        silCurtains.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (IdsUtils.isFastClick()) {
                    Intent(this@SwitchDeviceTypeActivity, SwitchDeviceNewTypeActivity::class.java).apply {
                        putExtra(NEW_SELECTED_TYPE, (DeviceType.CURTAINS.type ))
                        putExtra(NEW_DEVICE, device)
                        startActivityForResult(this, NEW_SELECT_DEVICE)
                    }
                }
            }
        })

        val sivRgbw = findViewById<SimpleItemView>(R.id.siv_rgbw)
        sivRgbw.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (IdsUtils.isFastClick()) {
                    Intent(this@SwitchDeviceTypeActivity, SwitchDeviceNewTypeActivity::class.java).apply {
                        putExtra(NEW_SELECTED_TYPE, (DeviceType.RGBWING.type ))
                        putExtra(NEW_DEVICE, device)
                        startActivityForResult(this, NEW_SELECT_DEVICE)
                    }

                }
            }
        })

        val sivGroup = findViewById<SimpleItemView>(R.id.siv_group)
        sivGroup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (IdsUtils.isFastClick()) {
                    Intent(this@SwitchDeviceTypeActivity, SwitchDeviceNewTypeActivity::class.java).apply {
                        putExtra(NEW_SELECTED_TYPE, (DeviceType.GROUP.type ))
                        putExtra(NEW_DEVICE, device)
                        startActivityForResult(this, NEW_SELECT_DEVICE)
                    }

                }
            }
        })
    }

    /**
     * Finishes only on RESULT_OK for NEW_SELECT_DEVICE. A cancelled result or any other result
     * keeps the user here to choose again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== RESULT_OK && requestCode== NEW_SELECT_DEVICE){
            finish()
        }
    }
}
