/*
 * Opens InvitationActivity for the fragment's device, passed under the "device" extra. The launch
 * happens only when IdsUtils.isFastClick() returns true; a false result drops the click.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.invitation.InvitationActivity
import pers.dpal.common.util.IdsUtils

/**
 * 访客邀请: pick the validity window of a visitor password (InvitationActivity).
 */
class InvitationListener(private val fragment: DsmSmartClockFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!IdsUtils.isFastClick()) return
        fragment.startActivity(Intent(fragment.context, InvitationActivity::class.java).apply {
            putExtra("device", fragment.mDevice)
        })
    }
}
