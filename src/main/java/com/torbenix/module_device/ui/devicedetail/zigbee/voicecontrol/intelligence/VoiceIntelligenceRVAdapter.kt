/*
 * Binds string items into rows built from the item_voice_curtain_rv layout, writing each string
 * into its tv_title text view. All rows share one layout and view type, because viewType is not
 * read when inflating.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.intelligence

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import pers.dpal.common.base.rv.BaseRVAdapter

class VoiceIntelligenceRVAdapter : BaseRVAdapter<String, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
            mLayoutInflater.inflate(R.layout.item_voice_curtain_rv, parent, false)
        return VoiceIntelligenceViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The holder stores no views, so findViewById runs on each bind to reach the title.
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item
    }

    class VoiceIntelligenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
