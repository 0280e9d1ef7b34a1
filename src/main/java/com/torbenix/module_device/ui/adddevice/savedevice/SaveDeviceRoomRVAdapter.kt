/*
 * Shows rooms as a grid of labels and marks the one at the stored index. The screen reads that
 * index when saving and must redraw after changing it.
 */
package com.torbenix.module_device.ui.adddevice.savedevice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_home.db.entity.Room
import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * The home's rooms to put a new device in; one is selected (the first by default).
 */
class SaveDeviceRoomRVAdapter : BaseRVAdapter<Room, SaveDeviceRoomRVAdapter.RoomViewHolder>() {
    /**
     * Starts at 0, so with any rooms loaded one of them is always selected.
     */
    private var selected = 0

    fun getSelected() = selected

    /**
     * Stores the index only; the caller redraws, as SaveDeviceActivity does with
     * notifyDataSetChanged.
     */
    fun setSelected(selected: Int) {
        this.selected = selected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RoomViewHolder(mLayoutInflater.inflate(R.layout.item_save_device_room_rv, parent, false))

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        val tv = holder.itemView.findViewById<TextView>(R.id.tv_room_name)
        tv.text = getItem(position).name
        // Both branches set state, background and text colour, so a recycled label never keeps the
        // previous row's look.
        tv.isSelected = position == selected
        tv.setBackgroundColor(if (position == selected) 0xFF4C65FA.toInt() else 0xFFF2F2F2.toInt())
        tv.setTextColor(if (position == selected) 0xFFFFFFFF.toInt() else 0xFF333333.toInt())
    }

    class RoomViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
