/*
 * Starts talk only with microphone permission. It runs at once when the permission is already
 * granted, otherwise after the request comes back granted; a denial calls deniedTalkPermission.
 */
package com.torbenix.module_oblatix.ui.cameravideo

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

// This is a generated class.

private const val REQUEST_OPENTALK = 0
private val PERMISSION_OPENTALK = arrayOf("android.permission.RECORD_AUDIO")

fun CameraVideoActivity.openTalkWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENTALK)) {
    openTalk()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_OPENTALK, REQUEST_OPENTALK)
  }
}

fun CameraVideoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_OPENTALK -> {
      // True only when every requested permission was granted; other request codes are ignored.
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        openTalk()
      } else {
        deniedTalkPermission()
      }
    }
  }
}
