/*
 * Collects today's log response for DsmSmartClockFragment and rebuilds its smartRVAdapter list. It
 * toggles the ll_log layout to match whether the reply carried any entries.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import android.view.View
import android.widget.LinearLayout
import com.torbenix.module_device.R
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse

class TodayLogCollector(private val dsmZhlfragment: DsmSmartClockFragment): FlowCollector<BaseResponse<List<*>>> {

    override suspend fun emit(value: BaseResponse<List<*>>) {
        // Clearing happens first, so a failed response leaves the list empty while ll_log keeps
        // its previous visibility.
        dsmZhlfragment.smartRVAdapter.clear()
        if(value.success) {
            if (value.dataObject.isNullOrEmpty()) {
                dsmZhlfragment.requireView().findViewById<LinearLayout>(R.id.ll_log).visibility = View.VISIBLE
            } else {
                dsmZhlfragment.requireView().findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
                dsmZhlfragment.smartRVAdapter.addAll(value.dataObject!!)
            }

        }
        // This runs on every path, so the RecyclerView always redraws from the adapter's new
        // contents.
        dsmZhlfragment.smartRVAdapter.notifyDataSetChanged()
    }


}
