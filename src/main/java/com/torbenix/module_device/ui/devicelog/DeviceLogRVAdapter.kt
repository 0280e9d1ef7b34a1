/*
 * Turns the DeviceDayLog items held by BaseRVAdapter into rows showing a time of day and a text.
 * The text is the entry's content if it has any, otherwise a temperature and humidity line. The
 * activity fills and clears the items.
 */
package com.torbenix.module_device.ui.devicelog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.DeviceDayLog

import java.text.SimpleDateFormat
import java.util.Date

import pers.dpal.common.base.rv.BaseRVAdapter

class DeviceLogRVAdapter : BaseRVAdapter<DeviceDayLog, DeviceLogRVAdapter.DeviceLogViewHolder>() {

    class DeviceLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceLogViewHolder {
        val itemViewHolder =
            DeviceLogViewHolder(mLayoutInflater.inflate(R.layout.item_device_log_rv, parent, false))
        return itemViewHolder
    }

    override fun onBindViewHolder(holder: DeviceLogViewHolder, position: Int) {
        val deviceDayLog = getItem(position)
        if (deviceDayLog != null) {
            //日志时间
            val data = SimpleDateFormat("HH:mm:ss").format(Date(deviceDayLog.createTime))

            holder.itemView.findViewById<TextView>(R.id.tv_data).text = data

            // Non-empty content wins. Otherwise a temperature of 25 and a humidity of 60 render as
            // "温度25℃  湿度60％".
            if (!deviceDayLog.content.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.tv_count).text = deviceDayLog.content
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_count).text =
                    "温度" + deviceDayLog.temperature + "℃" + "  " + "湿度" + deviceDayLog.humidity + "％"
            }

        }
    }

}
