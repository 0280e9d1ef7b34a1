/*
 * Starts GeneratePasswordActivity for the fragment's device with code 1, which that activity's
 * view model maps to a one-time password. Clicks are dropped whenever IdsUtils.isFastClick()
 * returns false.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.generatepassword.GeneratePasswordActivity
import pers.dpal.common.util.IdsUtils

/**
 * 临时密码: a one-time password for the lock (GeneratePasswordActivity, code 1).
 */
class TemporaryPasswordListener(private val fragment: DsmSmartClockFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!IdsUtils.isFastClick()) return
        fragment.startActivity(Intent(fragment.context, GeneratePasswordActivity::class.java).apply {
            putExtra("device", fragment.mDevice)
            putExtra("code", 1)
        })
    }
}
