/*
 * Shows each CheckWrapped<Device> as a grid tile with the device image, name, optional room name
 * and a check mark. The activity fills the items and toggles the wrappers' isCheck, then asks for
 * a rebind, so a tile's check mark always follows its flag.
 */
package com.torbenix.module_scene.ui.selectautotrigger

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.imageloader.ImageLoader

class SelectAutoTriggerRVAdapter: BaseRVAdapter<CheckWrapped<Device>, SelectAutoTriggerRVAdapter.SelectAutoTriggerViewHolder>(){
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectAutoTriggerViewHolder {
        val v = mLayoutInflater.inflate(R.layout.item_select_execute_device_rv, parent, false)
        return SelectAutoTriggerViewHolder(v)
    }

    override fun onBindViewHolder(holder: SelectAutoTriggerViewHolder, position: Int) {
        // isCheck is nullable; only true shows the mark, while null or false uses INVISIBLE so the
        // tile keeps its size.
        val wrapped = getItem(position)
        val device = wrapped.o
        // A null image URL is passed as "".
        ImageLoader.loadImage(device.imgUrl?: "", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Reused holders may carry a hidden label, so both branches set visibility.
        if (device.roomName.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).text = device.roomName
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility = if (wrapped.isCheck == true)  View.VISIBLE else View.INVISIBLE
    }

    /**
     * Caches no views; each bind looks them up with findViewById.
     */
    class SelectAutoTriggerViewHolder(v: View):RecyclerView.ViewHolder(v)
}
