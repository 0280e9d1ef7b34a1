/*
 * Renders each checkable Device wrapper as a grid cell. It inflates the item layout, loads the
 * device image when an image URL is present, shows the device name, and shows or hides a check
 * mark. The checked state lives on the wrapper itself, so callers set isCheck and then notify the
 * adapter to redraw.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.imageloader.ImageLoader

class SelectTypeDeviceAdapter :
    BaseRVAdapter<CheckWrapped<Device>, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.select_type_device_item, parent, false)
        return SelectTypeDeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The image and name are set only when the wrapper holds a device. The check mark below is
        // updated in every case.
        item.o?.let {
            // 设置imageUrl
            item.o?.let {
                it.imgUrl?.let {
                    ImageLoader.loadImage(it, holder.itemView.findViewById(R.id.iv_device))
                }
            }

            // 设置name
            holder.itemView.findViewById<TextView>(R.id.tv_device_name).text =
                (item.o as Device)?.name
        }

        // INVISIBLE rather than GONE keeps the cell the same size whether or not it is checked.
        holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
            if (item.isCheck) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The holder keeps no view references, so each bind looks its views up by id.
     */
    class SelectTypeDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
