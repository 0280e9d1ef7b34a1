/*
 * Shows a list of strings in a RecyclerView, one row per string, using the item_voice_tips_rv
 * layout. The items are held by BaseRVAdapter, and callers fill them through add and clear.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import pers.dpal.common.base.rv.BaseRVAdapter

class VoiceTipsRVAdapter : BaseRVAdapter<String, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_voice_tips_rv, parent, false)
        // Every row gets the same holder type, whatever viewType is passed.
        return VoiceCurtainsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Looks up the title view on every bind and writes the string at this position into it.
        holder.itemView.findViewById<TextView>(R.id.tv_title_name).text = item
    }

    class VoiceCurtainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
