/*
 * Shows log rows as time and text. Items are typed Any?, and any item that is not a DeviceLog is
 * skipped, leaving the row as it was.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.DeviceLog
import pers.dpal.common.base.rv.BaseRVAdapter
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The lock's log of today: time and text of each entry.
 */
class DsmSmartClockRVAdapter : BaseRVAdapter<Any?, DsmSmartClockRVAdapter.DsmSmartClockViewHolder>() {

    class DsmSmartClockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DsmSmartClockViewHolder(mLayoutInflater.inflate(R.layout.item_dsm_smart_clock_rv, parent, false))

    override fun onBindViewHolder(holder: DsmSmartClockViewHolder, position: Int) {
        val log = getItem(position) as? DeviceLog ?: return
        /**
         * createTime is read as epoch milliseconds and formatted in the default time zone as
         * 24-hour HH:mm, for example 14:05.
         */
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = SimpleDateFormat("HH:mm").format(Date(log.createTime))
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = log.content
    }
}
