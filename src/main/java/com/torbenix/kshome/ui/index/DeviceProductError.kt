/*
 * Logs a failure to get the device structure and closes the shared loading dialog.
 */
package com.torbenix.kshome.ui.index

import android.util.Log
import pers.dpal.common.dialog.CommonLoadingDialog

internal suspend fun onDeviceProductError() {
    Log.d("TAG--", "获取本地下载设备结构异常")
    CommonLoadingDialog.dismiss()
}
