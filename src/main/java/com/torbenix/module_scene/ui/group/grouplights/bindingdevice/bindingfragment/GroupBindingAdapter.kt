/*
 * Shows one room page's candidate devices with their image, name and a check mark. The mark is
 * drawn from each DeviceEntity's isCheck on every bind. Whoever flips isCheck must notify the
 * adapter for the mark to change.
 */
package com.torbenix.module_scene.ui.group.grouplights.bindingdevice.bindingfragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.service_device.db.entity.DeviceEntity

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * A room page's devices; the check mark follows each device's isCheck.
 */
class GroupBindingAdapter : BaseRVAdapter<DeviceEntity, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mLayoutInflater.inflate(R.layout.group_binding_adapter_item, parent, false)
        return GroupBindingViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        ImageLoader.loadImage(item.imgUrl, holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name
        // INVISIBLE, rather than GONE, keeps the same layout for a row whether it is checked or
        // not.
        holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
            if (item.isCheck) View.VISIBLE else View.INVISIBLE
    }

    class GroupBindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
