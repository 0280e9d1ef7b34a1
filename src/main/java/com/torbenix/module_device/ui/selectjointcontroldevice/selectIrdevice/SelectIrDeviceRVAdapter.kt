/*
 * Shows wrapped devices as selectable rows, inflating item_select_ir_center_ac for each row and
 * filling it from that row's CheckWrapped<Device>. A row shows as chosen through the check icon's
 * selected state, which comes from the wrapper's isCheck flag, so code that toggles the flag must
 * notify the adapter before the row redraws.
 */
package com.torbenix.module_device.ui.selectjointcontroldevice.selectIrdevice

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.imageloader.ImageLoader

class SelectIrDeviceRVAdapter :
    BaseRVAdapter<CheckWrapped<Device>, RecyclerView.ViewHolder>() {
    /**
     * Starts at -1, meaning no row is chosen; nothing in this adapter reads or changes it.
     */
    var selected = -1
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: CheckWrapped<Device> = getItem(position)
        holder.itemView.findViewById<ImageView>(R.id.iv_check).isSelected = item.isCheck
        // A null image URL is passed on as an empty string instead of skipping the call, so a load
        // is requested for every bound row.
        ImageLoader.loadImage(item.o.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_child_ac))
        holder.itemView.findViewById<TextView>(R.id.tv_child_ac_name).text = item.o.name
        // The room badge is hidden for devices with no room name; the else branch must set VISIBLE
        // again because a recycled view may still be GONE from an earlier row.
        if (item.o.roomName.isNullOrEmpty()) {
            holder.itemView.findViewById<CardView>(R.id.card_view).visibility = View.GONE
        } else {
            holder.itemView.findViewById<CardView>(R.id.card_view).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_room_name).text =
                item.o.roomName.toString()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            mLayoutInflater.inflate(R.layout.item_select_ir_center_ac, parent, false)
        return SelectIrDeviceViewHolder(
            view
        )
    }

    class SelectIrDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )
}
