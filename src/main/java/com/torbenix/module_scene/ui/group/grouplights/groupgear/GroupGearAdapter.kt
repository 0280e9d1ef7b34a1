/*
 * Lists GroupGearEntity items, writing each item's postion into the tv_gear_value label. Both
 * labels of the row at selectPosition get colour #2D58C9, and every other row gets #B9CDE4. The
 * holder keeps no view references, so each bind looks the two labels up again with findViewById.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupgear

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.GroupGearEntity
import pers.dpal.common.base.rv.BaseRVAdapter

class GroupGearAdapter : BaseRVAdapter<GroupGearEntity, RecyclerView.ViewHolder>() {
    /**
     * Index of the highlighted row; it starts at 0, so the first item shows as selected. Setting
     * it does not redraw anything by itself, and a row only changes colour when it is next bound.
     */
    var selectPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.fragment_group_gear_item,parent,false)
        return GroupGearViewModel(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item skips both the text and the styling, so a recycled row would keep its
        // previous text and colours.
        getItem(position)?.let {
            holder.itemView.findViewById<TextView>(R.id.tv_gear_value).text=it.postion
            // Both branches are needed because holders are recycled: a row styled as selected must
            // be reset when it is reused for another position.
            if(selectPosition==position){
                selectRvStyle(holder)
            }else{
                clearRvStyle(holder)
            }

        }
    }

    private fun clearRvStyle(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.tv_gear_value).setTextColor(Color.parseColor("#B9CDE4"))
        holder.itemView.findViewById<TextView>(R.id.tv_gear_text).setTextColor(Color.parseColor("#B9CDE4"))
    }

    private fun selectRvStyle(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.tv_gear_value).setTextColor(Color.parseColor("#2D58C9"))
        holder.itemView.findViewById<TextView>(R.id.tv_gear_text).setTextColor(Color.parseColor("#2D58C9"))

    }
    /**
     * Despite its name this is a plain RecyclerView.ViewHolder with no cached views, not a
     * lifecycle ViewModel.
     */
    class GroupGearViewModel(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
