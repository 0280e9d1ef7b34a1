/*
 * Lists devices in a RecyclerView with each device's name, room and image. onCreateViewHolder
 * inflates each row and onBindViewHolder fills it from the item BaseRVAdapter gives for that
 * position. No click listener is attached to rows here.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewDeviceRightRVAdapter :
    BaseRVAdapter<Device, NewDeviceRightRVAdapter.NewDeviceRightViewHolder>() {

    class NewDeviceRightViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewDeviceRightViewHolder {
        return NewDeviceRightViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_index_device_list_rv,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: NewDeviceRightViewHolder, position: Int) {
        val item = getItem(position)

        // A null item leaves the holder untouched, so a recycled row keeps whatever it last
        // showed.
        if (item == null) return

        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name

        // Visibility is set in both branches because holders are reused; INVISIBLE hides the room
        // text but keeps its space in the layout.
        if (item.roomName.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).visibility = View.INVISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_device_room).text =
                item.roomName
        }

        // A null imgUrl reaches ImageLoader as an empty string.
        val url = item.imgUrl ?: ""
        ImageLoader.loadImage(url, holder.itemView.findViewById(R.id.iv_device))

    }
}
