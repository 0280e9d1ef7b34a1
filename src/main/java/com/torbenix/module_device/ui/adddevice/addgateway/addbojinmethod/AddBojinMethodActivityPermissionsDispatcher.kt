/*
 * Guards AddBojinMethodActivity.scanGatewayMac behind the camera permission. The scan runs at once
 * if the permission is granted; otherwise the permission is requested. onRequestPermissionsResult,
 * which the activity must forward, then runs the scan or deniedGo.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.addbojinmethod

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

// This is a generated class.

object AddBojinMethodActivityPermissionsDispatcher {
  private const val REQUEST_SCANGATEWAYMAC = 2
  private val PERMISSION_SCANGATEWAYMAC = arrayOf("android.permission.CAMERA")

  @JvmStatic
  fun scanGatewayMacWithPermissionCheck(target: AddBojinMethodActivity) {
    if (PermissionUtils.hasSelfPermissions(target, *PERMISSION_SCANGATEWAYMAC)) {
      target.scanGatewayMac()
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SCANGATEWAYMAC, REQUEST_SCANGATEWAYMAC)
    }
  }

  @JvmStatic
  fun onRequestPermissionsResult(target: AddBojinMethodActivity, requestCode: Int, grantResults: IntArray) {
    // Results for any other request code are ignored.
    when (requestCode) {
      REQUEST_SCANGATEWAYMAC -> {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
          target.scanGatewayMac()
        } else {
          target.deniedGo()
        }
      }
    }
  }
}
