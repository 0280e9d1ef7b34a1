package com.torbenix.module_scene.ui.group.grouplights.groupscene

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.GroupSceneEntity

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * The light group's preset rows: the preset's name on its colour; tv_send is the "sent" label the page shows
 * for a moment after a tap.
 */
class GroupSceneAdapter : BaseRVAdapter<GroupSceneEntity, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_group_scene, parent, false)
        return GroupSceneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.setBackgroundColor(Color.parseColor(item.color))
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tv_send).visibility = View.GONE
    }

    class GroupSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
