/*
 * Binds a list of effect names to RecyclerView rows, setting each row's tv_name text when the row
 * is bound.
 */
package com.torbenix.module_device.popup.selectsoundeffect

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * Rows of the sound effect popup: one effect name each.
 */
class SelectSoundEffectAdapter : BaseRVAdapter<String, SelectSoundEffectAdapter.SelectSoundEffectViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectSoundEffectViewHolder {
        // Passing the parent without attaching the view lets the row take its layout params from
        // the RecyclerView.
        val itemView = mLayoutInflater.inflate(R.layout.item_select_sound_effect, parent, false)
        return SelectSoundEffectViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SelectSoundEffectViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = getItem(position)
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up tv_name each time it binds
     * a row.
     */
    class SelectSoundEffectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
