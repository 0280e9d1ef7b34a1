/*
 * Shows a list of plain strings, one row per item, all built from one shared row layout and holder
 * type. Binding writes each string into the row's title text view. The holder keeps no state of
 * its own.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.scene

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import pers.dpal.common.base.rv.BaseRVAdapter

class VoiceSceneRVAdapter : BaseRVAdapter<String, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mLayoutInflater.inflate(R.layout.item_voice_curtain_rv, parent, false).let {
            return VoiceSceneViewHolder(it)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The title view is looked up again on every bind, because the holder keeps no reference
        // to it.
        holder.itemView.findViewById<TextView>(R.id.tv_title).text=item
    }


    class VoiceSceneViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
