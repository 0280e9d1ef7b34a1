/*
 * List adapter for a lock's log entries: it inflates one row per DeviceLog and fills in its time
 * and text.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newsmartlock

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.DeviceLog
import pers.dpal.common.base.rv.BaseRVAdapter
import java.text.SimpleDateFormat
import java.util.Date

/** Today's lock log: time and text of each entry. */
class NewSmartLockAdapter : BaseRVAdapter<DeviceLog, NewSmartLockAdapter.ViewHolder>() {

    /**
     * Looks up the two text views once when the row is created, so binding only sets text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_log_time)
        val tvContent: TextView = itemView.findViewById(R.id.tv_log_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(mLayoutInflater.inflate(R.layout.item_smart_lock_log, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // createTime is taken as epoch milliseconds and shown in 24-hour form in the default time
        // zone, e.g. an entry at 13:05 reads 13:05; a new formatter is built on each bind.
        holder.tvTime.text = SimpleDateFormat("HH:mm").format(Date(item.createTime))
        holder.tvContent.text = item.content
    }
}
