/*
 * Adapter for the ACs linked to a voice panel: each row shows a virtual device name and a delete
 * card. A tap on the card passes its holder and position to the listener that the page registers
 * through setDeleteItemListener.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.voicejointcontrol

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceVirtual

import pers.dpal.common.base.rv.BaseRVAdapter

/** The ACs bound to a voice panel, one row each with its name and a delete card. */
class VoiceJointControlRVAdapter : BaseRVAdapter<VoiceVirtual, RecyclerView.ViewHolder>() {

    /**
     * Null until set; a tap before then does nothing.
     */
    private var deleteItemListener: ((RecyclerView.ViewHolder, Int) -> Unit)? = null

    fun setDeleteItemListener(listener: (RecyclerView.ViewHolder, Int) -> Unit) {
        deleteItemListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        VoiceJointControlViewHolder(mLayoutInflater.inflate(R.layout.item_voice_joint_control, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = getItem(position).virtualName
    }

    inner class VoiceJointControlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<CardView>(R.id.card_delete).setOnClickListener {
                // Read at tap time, so a listener set after the rows exist still gets the taps;
                // the position is NO_POSITION (-1) while the row is being removed.
                deleteItemListener?.invoke(this, absoluteAdapterPosition)
            }
        }
    }
}
