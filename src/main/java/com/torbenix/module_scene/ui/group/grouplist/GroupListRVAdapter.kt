/*
 * Binds a list of Group records to RecyclerView rows. Each row shows a one-based index and the
 * group's name, and takes its type label and background from the group's type string.
 */
package com.torbenix.module_scene.ui.group.grouplist

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.entity.Group

import pers.dpal.common.base.rv.BaseRVAdapter

class GroupListRVAdapter : BaseRVAdapter<Group, GroupListRVAdapter.GroupListViewHolder>() {
    class GroupListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * Inflates with attachToRoot false so that the RecyclerView, not the parent, attaches the row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupListViewHolder {
        return GroupListViewHolder(mLayoutInflater.inflate(R.layout.item_smart_group_list, parent, false))
    }

    override fun onBindViewHolder(holder: GroupListViewHolder, position: Int) {
        val item = getItem(position)
        // The index is position plus one, so the first row reads "1".
        holder.itemView.findViewById<TextView>(R.id.tv_position).text = "${position+1}"
        holder.itemView.findViewById<TextView>(R.id.group_name).text = item.name
        // Matching is exact. Only "curtain", "light" and "rgbw" set the type label and background,
        // and any other value sets neither.
        when(item.type){
            "curtain"->{
                holder.itemView.findViewById<TextView>(R.id.group_type).text = "窗帘类"
                holder.itemView.setBackgroundResource(R.drawable.icon_curtains_01)
            }
            "light"->{
                holder.itemView.findViewById<TextView>(R.id.group_type).text = "灯光类"
                holder.itemView.setBackgroundResource(R.drawable.icon_scene_background)
            }
            "rgbw"->{
                holder.itemView.findViewById<TextView>(R.id.group_type).text = "RGBW类"
                holder.itemView.setBackgroundResource(R.drawable.icon_rgbw_01)
            }
        }
    }

}
