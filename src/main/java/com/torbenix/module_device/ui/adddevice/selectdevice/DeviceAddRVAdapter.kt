/*
 * Binds each SeriesDevice to a grid cell that shows its name and image. DeviceSeriesRVAdapter
 * creates one instance of this adapter for each series row and refills it on every bind.
 */
package com.torbenix.module_device.ui.adddevice.selectdevice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * 设备添加adapter
 */
class DeviceAddRVAdapter :
    BaseRVAdapter<SeriesDevice, DeviceAddRVAdapter.DeviceTypeViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeviceTypeViewHolder {
        return DeviceTypeViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_select_device_rv,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: DeviceTypeViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_device_name)
            .text = item.name
        // A null imgUrl is passed on as an empty string, so ImageLoader always receives a non-null
        // URL. What ImageLoader shows in that case is up to ImageLoader.
        ImageLoader.loadImage(
            item.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )


    }

    class DeviceTypeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
