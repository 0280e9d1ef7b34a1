/*
 * Puts the camera scanner behind the CAMERA permission. The check function opens the scanner at
 * once if the permission is held, and otherwise requests it with code 3. The activity passes
 * results to the handler here, which opens the scanner or calls deniedGo.
 */
@file:JvmName("WifiAddBedActivityPermissionsDispatcher")

package com.torbenix.module_device.ui.adddevice.addwifi.addbed

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

// Permission check for com.torbenix.module_device.ui.adddevice.addwifi.addbed.WifiAddBedActivity
private const val REQUEST_ADDETHERGATEWAY = 3

private val PERMISSION_ADDETHERGATEWAY = arrayOf(Manifest.permission.CAMERA)

fun WifiAddBedActivity.addEtherGatewayWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ADDETHERGATEWAY)) {
        addEtherGateway()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ADDETHERGATEWAY, REQUEST_ADDETHERGATEWAY)
    }
}

fun WifiAddBedActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Results for any other request code are ignored.
    when (requestCode) {
        REQUEST_ADDETHERGATEWAY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                addEtherGateway()
            } else {
                deniedGo()
            }
        }
    }
}
