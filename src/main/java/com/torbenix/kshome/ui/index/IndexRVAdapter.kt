/*
 * Binds a list of Room entries to title rows and highlights one row, chosen by its position in the
 * list.
 */
package com.torbenix.kshome.ui.index

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.kshome.R
import com.torbenix.service_home.db.entity.Room

import pers.dpal.common.base.rv.BaseRVAdapter

class IndexRVAdapter : BaseRVAdapter<Room, IndexRVAdapter.IndexViewHolder>(){

    /**
     * Position of the highlighted row, starting at the first row. It is a plain field, so changing
     * it does not rebind any rows; callers must notify the adapter for the change to show.
     */
    var selectedPos = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_index_title_rv, parent, false)
        return IndexViewHolder(view)
    }

    override fun onBindViewHolder(holder: IndexViewHolder, position: Int) {
        val room = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = room.name
        // Both branches set the text colour because row views are reused: a row that loses
        // selection gets blue7 again instead of keeping white.
        holder.itemView.findViewById<TextView>(R.id.tv_room_name).isSelected = (selectedPos == position)
        if (selectedPos == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.blue7))
        }
    }

    /**
     * Plain holder; the title view is looked up by id on every bind.
     */
    class IndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
