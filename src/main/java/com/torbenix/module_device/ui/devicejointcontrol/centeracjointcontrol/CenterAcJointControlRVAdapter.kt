/*
 * Shows a list of acEndDeviceMessage items as cards with the end name and an optional room name.
 * Each card's delete button passes its holder and current position to a listener that the host
 * supplies. Until that listener is set, delete taps do nothing.
 */
package com.torbenix.module_device.ui.devicejointcontrol.centeracjointcontrol

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.acEndDeviceMessage

import pers.dpal.common.base.rv.BaseRVAdapter

class CenterAcJointControlRVAdapter : BaseRVAdapter<acEndDeviceMessage, RecyclerView.ViewHolder>() {

    /**
     * The setter gets its own JVM name so that it does not clash with setDeleteItemListener below,
     * which would otherwise have the same JVM signature.
     */
    var deleteItemListener: ((RecyclerView.ViewHolder, position: Int) -> Unit)? = null
        @JvmName("deleteItemListener") set
    fun setDeleteItemListener(listener: (RecyclerView.ViewHolder, position: Int) -> Unit) { deleteItemListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CenterAcJointControlViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_center_ac_joint_control, parent, false)
        )

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.endName
        // Holders are recycled, so the room view is set both ways; otherwise an item with a room
        // could stay hidden after a roomless one.
        if (item.endRoomName.isNullOrEmpty()){
            holder.itemView.findViewById<TextView>(R.id.tv_roomname).visibility = View.GONE
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_roomname).text = item.endRoomName.toString()
            holder.itemView.findViewById<TextView>(R.id.tv_roomname).visibility = View.VISIBLE
        }
    }

    inner class CenterAcJointControlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The click handler is attached once per holder, not on every bind.
            itemView.findViewById<CardView>(R.id.card_delete).setOnClickListener {
                // The position is read when the tap happens, so it follows items that have moved.
                // It can be RecyclerView.NO_POSITION (-1) while the holder is being removed.
                deleteItemListener?.invoke(this, absoluteAdapterPosition)
            }
        }
    }
}
