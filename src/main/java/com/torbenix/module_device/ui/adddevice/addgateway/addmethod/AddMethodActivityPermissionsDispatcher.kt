/*
 * Guards the scan with the camera permission. scanGatewayMacWithPermissionCheck scans at once if
 * the permission is already held, otherwise it requests it. The granted or denied result returns
 * through onRequestPermissionsResult.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.addmethod

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

// This is a generated class.

private const val REQUEST_SCANGATEWAYMAC = 1
private val PERMISSION_SCANGATEWAYMAC = arrayOf("android.permission.CAMERA")

fun AddMethodActivity.scanGatewayMacWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SCANGATEWAYMAC)) {
    scanGatewayMac()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_SCANGATEWAYMAC, REQUEST_SCANGATEWAYMAC)
  }
}

/**
 * Other request codes are ignored. An empty grant array does not resume the scan.
 */
fun AddMethodActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_SCANGATEWAYMAC -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        scanGatewayMac()
      } else {
        deniedGo()
      }
    }
  }
}
