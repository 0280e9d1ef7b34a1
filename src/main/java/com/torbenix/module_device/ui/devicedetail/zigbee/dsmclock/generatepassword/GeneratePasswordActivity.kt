/*
 * Reads the device and code in initView, then in initData asks the view model for a password and
 * shows it or toasts the server message. initView must run before initData, because device is
 * force-unwrapped there. Share opens the invitation or temporary share screen by code, then closes
 * this screen and any open InvitationActivity.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.generatepassword

import android.content.Intent
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.invitation.InvitationActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.invitation.share.InvitationShareActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.temporary.share.TemporaryShareActivity
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

/**
 * Has the lock make a password: code 1 a one-time (temporary) password, code 2 a visitor password
 * valid from "starttime" to "endtime" (stamps from InvitationActivity). Share opens the matching
 * share screen.
 */
class GeneratePasswordActivity : BaseViewModelActivity<GeneratePasswordViewModel>() {
    var device: Device? = null
    /**
     * Defaults to 1, so any code other than 2 produces a one-time password.
     */
    var code = 1

    override fun getLayoutId() = R.layout.activity_generate_password

    override fun initView() {
        device = intent.getParcelableExtra("device")
        code = intent.getIntExtra("code", 1)
    }

    override fun initData() {
        safeLaunch {
            val response = viewModel.generatePassword(
                device!!, code, intent.getStringExtra("starttime") ?: "", intent.getStringExtra("endtime") ?: ""
            )
            if (response.success) {
                findViewById<TextView>(R.id.tv_password).text = response.dataObject
            } else {
                ToastUtils.showToast(response.msg)
            }
        }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val share = if (code == 2) InvitationShareActivity::class.java else TemporaryShareActivity::class.java
                startActivity(Intent(this, share).putExtra("device", device))
                // Finishing the invitation screen as well means Back from the share screen does
                // not return to the date picker.
                InvitationActivity.activityClass.invitationActivity?.finish()
                finish()
            }
        }
    }
}
