/*
 * Binds the central AC's child-unit rows. Each row inflates item_center_child_ac and shows only
 * the Device's name.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.centerac

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.rv.BaseRVAdapter

/** The central AC's child units, one row each, by name. */
class CenterAcChildRVAdapter : BaseRVAdapter<Device, CenterAcChildRVAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so rebinding on scroll only resets the text.
         */
        val tvName: TextView = itemView.findViewById(R.id.tv_child_ac_name)
    }

    /**
     * Passing parent with attachToRoot false lets the row take its layout params from the list
     * without being added twice.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(mLayoutInflater.inflate(R.layout.item_center_child_ac, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = getItem(position).name
    }
}
