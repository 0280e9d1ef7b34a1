/*
 * Logs a geofencing load failure and closes the shared loading dialog.
 */
package com.torbenix.kshome.ui.index

import android.util.Log
import pers.dpal.common.dialog.CommonLoadingDialog

internal suspend fun onGeofencingError() {
    Log.d("TAG--", "获取地理围栏异常")
    CommonLoadingDialog.dismiss()
}
