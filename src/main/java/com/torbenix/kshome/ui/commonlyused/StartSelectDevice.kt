/*
 * Callback that opens SelectDeviceActivity from the gateway dialog.
 */
package com.torbenix.kshome.ui.commonlyused

import android.content.Intent
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import pers.dpal.common.dialog.GatewayDialog
import pers.dpal.common.util.IdsUtils

/**
 * 从提示框跳转到选择设备页面
 */
class StartSelectDevice(private val dialog: GatewayDialog) : () -> Unit {
    override fun invoke() {
        // The activity is started only when IdsUtils.isFastClick() returns true; otherwise the
        // invocation does nothing.
        if (IdsUtils.isFastClick()) {
            dialog.startActivity(Intent(dialog.context, SelectDeviceActivity::class.java))
        }
    }
}
