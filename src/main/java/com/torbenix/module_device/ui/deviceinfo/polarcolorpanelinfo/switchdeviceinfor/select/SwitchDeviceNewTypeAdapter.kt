/*
 * Adapter for the room tabs: the tab at selectedPos is drawn selected with white text, and the
 * others use black3.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_home.db.entity.Room

import pers.dpal.common.base.rv.BaseRVAdapter

/** The room tabs above the linkage target pages; [selectedPos] is the highlighted one. */
class SwitchDeviceNewTypeAdapter : BaseRVAdapter<Room, RecyclerView.ViewHolder>() {

    /**
     * This starts at 0, so the first room is highlighted. Assigning it does not refresh any row;
     * the rows change only when they are rebound.
     */
    var selectedPos = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_switch_device_new_type, parent, false)
        return SwitchDeviceNewTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val title = holder.itemView.findViewById<TextView>(R.id.tv_room_name)
        title.text = getItem(position).name
        // The selected state and the colour are both set on every bind, so a recycled row never
        // keeps an old highlight.
        title.isSelected = selectedPos == position
        title.setTextColor(ContextCompat.getColor(context, if (selectedPos == position) R.color.white else R.color.black3))
    }

    class SwitchDeviceNewTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
