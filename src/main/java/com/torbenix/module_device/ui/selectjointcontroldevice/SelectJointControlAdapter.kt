/*
 * Binds each Room to a tab that shows its name in tv_room_name. The tab at selectedPos is marked
 * selected with white text, and every other tab gets black3. Setting selectedPos repaints nothing
 * by itself: a tab is restyled only when it is rebound, so both the old and the new positions need
 * a rebind.
 */
package com.torbenix.module_device.ui.selectjointcontroldevice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_home.db.entity.Room

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * The room tabs above the device pages; [selectedPos] is the highlighted room. The caller
 * refreshes the rows after changing it.
 */
class SelectJointControlAdapter : BaseRVAdapter<Room, RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first room is highlighted until changed; it is not checked against the
     * list size.
     */
    var selectedPos = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_select_joint_control_room, parent, false)
        return SelectJointControlViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = item.name
        // Both the selected flag and the colour are set on every bind, because a recycled row may
        // have shown the selected room before.
        holder.itemView.findViewById<TextView>(R.id.tv_room_name).isSelected = selectedPos == position
        if (selectedPos == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.black3))
        }
    }

    /**
     * A plain holder: the text view is looked up with findViewById on each bind.
     */
    class SelectJointControlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
