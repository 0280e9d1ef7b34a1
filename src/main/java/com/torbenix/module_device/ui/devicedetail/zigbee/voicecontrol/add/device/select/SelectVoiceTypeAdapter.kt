/*
 * Lists Room entries as rows, with one row marked as selected by its index in selectedPos. Binding
 * compares each position with selectedPos to set the name view's selected state and its text
 * color, white when selected and black3 otherwise.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_home.db.entity.Room

import pers.dpal.common.base.rv.BaseRVAdapter

class SelectVoiceTypeAdapter : BaseRVAdapter<Room, RecyclerView.ViewHolder>() {

    /**
     * Holds the index of the selected row and starts at 0, so the first room shows as selected. As
     * a plain var, changing it redraws nothing until the caller notifies the adapter for the old
     * and new rows.
     */
    var selectedPos = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(
            R.layout.select_voice_type_item,
            parent, false
        )
        return SelectVoiceTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = item.name
        // Both the selected flag and the color are set on every bind, so a recycled row never
        // keeps the look of an earlier selection.
        holder.itemView.findViewById<TextView>(R.id.tv_room_name).isSelected = selectedPos == position
        // The room id is written into its own text view, so each row carries the id of its room.
        holder.itemView.findViewById<TextView>(R.id.tv_room_id).text = item.id
        if (selectedPos == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black3
                )
            )
        }
    }

    class SelectVoiceTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
