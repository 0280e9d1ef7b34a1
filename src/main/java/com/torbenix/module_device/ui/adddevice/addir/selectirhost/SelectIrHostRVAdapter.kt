/*
 * Lists IR hosts, one row each, with the device name and its room name.
 */
package com.torbenix.module_device.ui.adddevice.addir.selectirhost

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * IR hosts of the home to carry a new IR device.
 */
class SelectIrHostRVAdapter : BaseRVAdapter<Device, SelectIrHostRVAdapter.IrHostViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        IrHostViewHolder(mLayoutInflater.inflate(R.layout.item_select_ir_host_rv, parent, false))

    override fun onBindViewHolder(holder: IrHostViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name
        // A null room name is written as empty text, so a recycled row never keeps the room of the
        // device it showed before.
        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = item.roomName ?: ""
    }

    class IrHostViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
