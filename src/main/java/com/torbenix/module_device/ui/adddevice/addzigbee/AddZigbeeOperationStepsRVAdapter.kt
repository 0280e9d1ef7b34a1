/*
 * A RecyclerView adapter that lists the operation steps for adding a Zigbee device. Each item
 * string is inflated into item_add_zigbee_operation_steps_rv and written unchanged into tv_name.
 * The holder keeps no view references, so each bind looks the text view up by id.
 */
package com.torbenix.module_device.ui.adddevice.addzigbee

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import pers.dpal.common.base.rv.BaseRVAdapter

class AddZigbeeOperationStepsRVAdapter : BaseRVAdapter<String, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mLayoutInflater.inflate(
            R.layout.item_add_zigbee_operation_steps_rv,
            parent, false
        )
        return AddZigbeeOperationStepsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item
    }

    class AddZigbeeOperationStepsViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
