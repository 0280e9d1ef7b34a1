/*
 * A RecyclerView adapter that lists Zigbee device types from strings. Each bind looks up
 * tv_type_name by id and shows only part of the item string.
 */
package com.torbenix.module_device.ui.adddevice.addzigbee

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import pers.dpal.common.base.rv.BaseRVAdapter

class AddZigbeeRVAdapter : BaseRVAdapter<String, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mLayoutInflater.inflate(R.layout.item_add_zigbee_rv, parent, false)
        return AddZigbeeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the text before the first "_" is shown: "Plug_01" shows "Plug". A string without
        // "_" is shown whole, and an empty string shows empty.
        val split = getItem(position).split("_")

        holder.itemView.findViewById<TextView>(R.id.tv_type_name).text = split[0]
    }

    class AddZigbeeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
