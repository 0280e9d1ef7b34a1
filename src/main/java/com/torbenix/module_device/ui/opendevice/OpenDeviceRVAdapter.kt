/*
 * A RecyclerView adapter that binds each Device to a row showing its image, name, optional room
 * and the time since its last switch. The time is shown as one whole unit, the largest that fits.
 */
package com.torbenix.module_device.ui.opendevice

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import okhttp3.internal.format
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class OpenDeviceRVAdapter : BaseRVAdapter<Device, OpenDeviceRVAdapter.OpenDeviceViewHolder>() {
    override fun onBindViewHolder(holder: OpenDeviceViewHolder, position: Int) {
        val device = getItem(position)

        // A null imgUrl is passed to the loader as an empty string.
        val imgUrl = device.imgUrl ?: ""
        ImageLoader.loadImage(imgUrl, holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        if (device.roomName.isNullOrEmpty()) {
            // INVISIBLE keeps the row's layout space; VISIBLE must be set again in the other
            // branch because holders are recycled.
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).visibility = View.INVISIBLE
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).text =
                device.roomName
        }

        // The elapsed-time text fills the resource format string.
        holder.itemView.findViewById<TextView>(R.id.tv_last_use_time).text = format(
            context.getString(R.string.open_device_last_use_time),
            getLastTime(device.switchTime)
        )
    }

    /**
     * 获取上次使用时间
     * @param lastTime Long
     * @return String
     */
    private fun getLastTime(lastTime: Long): String {
        // Integer division truncates, and the largest nonzero unit wins. For example, 90,000,000
        // ms gives 1天, 5,400,000 ms gives 1小时, and 150,000 ms gives 2分钟.
        val currentTimeMillis = System.currentTimeMillis() - lastTime
        val i = currentTimeMillis / (1000 * 60 * 60 * 24)
        return if (i > 0) {
            "${i}天"
        } else {
            val i1 = currentTimeMillis / (1000 * 60 * 60)
            if (i1 > 0) {
                "${i1}小时"
            } else {
                val i2 = currentTimeMillis / (1000 * 60)
                if (i2 > 0) {
                    "${i2}分钟"
                } else {
                    "${currentTimeMillis / 1000}秒"
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpenDeviceViewHolder {
        return OpenDeviceViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_open_device_rv,
                parent,
                false
            )
        )
    }

    /**
     * The holder caches no views, so each bind looks them up again with findViewById.
     */
    class OpenDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
