/*
 * Lists lighting modes by name and tracks one selected position, redrawing only the rows whose
 * selection changes.
 */
package com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.mode

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SelectType

import kotlinx.android.synthetic.main.item_new_lamp_mode.view.*

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * The mode tiles of a lamp action; [setDefSelect] marks the chosen one.
 */
class NewLampModeAdapter : BaseRVAdapter<SelectType, NewLampModeAdapter.NewLampModeViewHolder>() {

    /**
     * -1 means no tile is selected yet.
     */
    private var selectedPos = -1

    fun setDefSelect(position: Int) {
        val last = selectedPos
        selectedPos = position
        // Redraws the previously selected tile so it loses its highlight; with nothing selected
        // before, only the new tile is redrawn.
        if (last >= 0) notifyItemChanged(last)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewLampModeViewHolder =
        NewLampModeViewHolder(mLayoutInflater.inflate(R.layout.item_new_lamp_mode, parent, false))

    override fun onBindViewHolder(holder: NewLampModeViewHolder, position: Int) {
        holder.itemView.tv_mode_name.text = getItem(position).name
        // The selected state lets the row's layout style the chosen tile.
        holder.itemView.tv_mode_name.isSelected = position == selectedPos
    }

    class NewLampModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
