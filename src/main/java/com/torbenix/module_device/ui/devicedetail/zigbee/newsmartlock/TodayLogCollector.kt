/*
 * Applies each today-log response to the fragment's list. The adapter is always cleared and
 * redrawn. On success an empty list shows the ll_log view, while a non-empty one hides it and adds
 * the entries. A failed response leaves the list empty and ll_log's visibility unchanged.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newsmartlock

import android.view.View
import android.widget.LinearLayout
import com.torbenix.module_device.R
import kotlinx.coroutines.flow.FlowCollector
import com.torbenix.service_device.db.entity.DeviceLog
import pers.dpal.common.net.BaseResponse

class TodayLogCollector(private val fragment: NewSmartLockFragment) : FlowCollector<BaseResponse<List<DeviceLog>>> {
    override suspend fun emit(value: BaseResponse<List<DeviceLog>>) {
        fragment.smartRVAdapter.clear()
        if (value.success) {
            if (value.dataObject.isNullOrEmpty()) {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_log).visibility = View.VISIBLE
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
                fragment.smartRVAdapter.addAll(value.dataObject!!)
            }
        }
        fragment.smartRVAdapter.notifyDataSetChanged()
    }
}
