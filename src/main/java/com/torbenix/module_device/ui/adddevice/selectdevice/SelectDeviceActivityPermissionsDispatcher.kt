/*
 * Runs addEtherGateway only once the camera permission is held. When it is missing, the permission
 * is requested first and the answer is routed back through onRequestPermissionsResult.
 */
@file:JvmName("SelectDeviceActivityPermissionsDispatcher")

package com.torbenix.module_device.ui.adddevice.selectdevice

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_ADDETHERGATEWAY = 2

private val PERMISSION_ADDETHERGATEWAY = arrayOf("android.permission.CAMERA")

/**
 * Extension for [com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity].
 */
fun com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity.addEtherGatewayWithPermissionCheck() {

    // With the permission already granted, the action runs at once and no request is made.
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ADDETHERGATEWAY)) {
        addEtherGateway()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ADDETHERGATEWAY, REQUEST_ADDETHERGATEWAY)
    }
}

/**
 * Extension for [com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity].
 */
fun com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity.onRequestPermissionsResult(
    requestCode: Int,
    grantResults: IntArray
) {
    // Other request codes are ignored. For this request code, a granted result runs
    // addEtherGateway and a denial runs deniedGo.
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
