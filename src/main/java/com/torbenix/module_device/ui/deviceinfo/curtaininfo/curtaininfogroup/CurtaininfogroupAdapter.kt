/*
 * Adapter that lists groups by name and hands the position of a tapped row to a one-argument
 * callback.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo.curtaininfogroup

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_scene.db.entity.Group
import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * The groups the curtain belongs to; a tap on a row reports its position.
 */
class CurtaininfogroupAdapter : BaseRVAdapter<Group, CurtaininfogroupAdapter.GroupViewHolder>() {

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        // Wraps the two-argument click listener of BaseRVAdapter and drops its first argument, so
        // callers get only the position.
        setOnItemClickListener { _, position -> listener(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder =
        GroupViewHolder(mLayoutInflater.inflate(R.layout.item_curtain_info_group, parent, false))

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // Rows show only the group name, and tv_name is looked up again on each bind.
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = getItem(position).name
    }

    /**
     * The holder keeps no view fields, so onBindViewHolder finds its views itself.
     */
    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
