/*
 * Logs the message of a failed device-list load and dismisses the shared loading dialog; it emits
 * nothing, so the list view stays as it was.
 */
package com.torbenix.module_device.ui.opendevice

import android.annotation.SuppressLint
import android.util.Log
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.dialog.CommonLoadingDialog

@SuppressLint("SetTextI18n")
internal suspend fun FlowCollector<List<Device>>.catchLoadError(exception: Throwable) {
    Log.d("catch: ", exception.message.toString())
    CommonLoadingDialog.dismiss()
}
