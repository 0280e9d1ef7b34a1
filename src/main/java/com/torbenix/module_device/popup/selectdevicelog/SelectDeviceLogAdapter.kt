/*
 * Adapter for a device list in a selection popup: onCreateViewHolder inflates one row layout per
 * item, and onBindViewHolder writes the device name and marks one row as selected. The selected
 * row is chosen only by comparing the bound position with selectPosition, so the caller sets that
 * field and must then refresh the list itself.
 */
package com.torbenix.module_device.popup.selectdevicelog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.rv.BaseRVAdapter

class SelectDeviceLogAdapter : BaseRVAdapter<Device, SelectDeviceLogAdapter.SelectDeviceLogViewHolder>() {

    /**
     * Adapter position of the highlighted row; with the default 0, the first device is highlighted
     * before any choice is made.
     */
    var selectPosition = 0

    var selectedDeviceId = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectDeviceLogViewHolder {
        val itemView = mLayoutInflater.inflate(R.layout.item_pop_select_device_log, parent, false)
        return SelectDeviceLogViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SelectDeviceLogViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.run {
            val tvName = findViewById<TextView>(R.id.tv_name)
            tvName.text = item.name
            // Text colour is set again on every bind because row views are recycled.
            findViewById<TextView>(R.id.tv_name).setTextColor(ResourcesCompat.getColor(this@SelectDeviceLogAdapter.context.resources, R.color.black7, null))
            // The selected row gets the rounded background and every other row is set back to
            // white, so a recycled view never keeps an old highlight.
            if (selectPosition == position){
                findViewById<ConstraintLayout>(R.id.ll_bg).setBackgroundResource(R.drawable.bg_raduis_5_eeeeef)
            } else{
                findViewById<ConstraintLayout>(R.id.ll_bg).setBackgroundResource(R.color.white)
            }
        }
    }

    class SelectDeviceLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
