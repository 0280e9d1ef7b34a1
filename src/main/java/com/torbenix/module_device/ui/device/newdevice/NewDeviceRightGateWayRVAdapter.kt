/*
 * Shows gateways as a clickable RecyclerView list, where each row has the gateway's name, its
 * image and how long ago its switchTime was. onCreateViewHolder inflates each row and
 * onBindViewHolder fills it from the list held in BaseRVAdapter. A tap on a row is passed out
 * through onItemOptionsClickListener as the row's adapter position, so the owner looks up the
 * gateway itself.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Gateway

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewDeviceRightGateWayRVAdapter :
    BaseRVAdapter<Gateway, NewDeviceRightGateWayRVAdapter.NewDeviceRightGateWayViewHolder>() {

    /**
     * Set by the owner; while it is null, tapping a row does nothing.
     */
    var onItemOptionsClickListener: ((Int) -> Unit)? = null

    inner class NewDeviceRightGateWayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                // The position is read when the tap happens, not when the row is bound, so it
                // follows items that have moved since binding.
                onItemOptionsClickListener?.invoke(absoluteAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NewDeviceRightGateWayViewHolder {
        return NewDeviceRightGateWayViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_index_gateway_list_rv,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: NewDeviceRightGateWayViewHolder, position: Int) {
        val item = getItem(position)

        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name ?: ""

        val url = item.imgUrl ?: ""
        ImageLoader.loadImage(url, holder.itemView.findViewById(R.id.iv_device))

        Log.d("onBindViewHolder: ",  "${item.switchTime}")

        // Milliseconds elapsed since switchTime; a switchTime in the future gives a negative
        // value, which falls through to the seconds branch.
        val time = System.currentTimeMillis() - item.switchTime

        Log.d("onBindViewHolder: ",  "$time")

        // The thresholds are strict and the divisions truncate. For example, 90,000 ms is over a
        // minute and shows 1分钟前, while exactly 86,400,000 ms is not over a day and shows 24小时前.
        if (time > 1000 * 60 * 60 * 24) {
            // 大于一天的单位改为 天
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).text =
                "${time / (1000 * 60 * 60 * 24)}天前"
        } else if (time > 1000 * 60 * 60) {
            // 大于一小时的单位改为 小时
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).text =
                "${time / (1000 * 60 * 60)}小时前"
        } else if (time > 1000 * 60) {
            // 大于一分钟的单位改为 分钟
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).text =
                "${time / (1000 * 60)}分钟前"
        } else {
            // 不足一分钟时单位为 秒
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).text =
                "${time / (1000)}秒前"
        }

    }

    /**
     * Ids equal positions, so they identify slots rather than gateways.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
