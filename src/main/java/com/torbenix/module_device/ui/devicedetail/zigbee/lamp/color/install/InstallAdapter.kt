/*
 * Shows each GearClass as a row whose value TextView holds its textName. A row takes the selected
 * colors when its position equals selectPosition and the unselected colors otherwise. Taps go to
 * onItemClickListener, and the adapter never changes selectPosition itself, so the owner must set
 * it and then rebind the rows to recolor them.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.install

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.GearClass

import pers.dpal.common.base.rv.BaseRVAdapter

class InstallAdapter : BaseRVAdapter<GearClass, RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted row; it is read only while binding, so a change shows only after
     * the rows are rebound.
     */
    var selectPosition: Int = 0

    var onItemClickListener: OnItemClickListener? = null
    class DelayedViewModel(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.fragment_scene_item, parent, false)
        return DelayedViewModel(layout)
    }

    /**
     * A bind that carries payloads does nothing, so only payload-free notifications such as
     * notifyDataSetChanged restyle the rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rvData = getItem(position)
        val tvGearValue = holder.itemView.findViewById<TextView>(R.id.tv_gear_value)
        tvGearValue.text = rvData.textName
        if (selectPosition == position) {
            selectRvStyle(holder)
        } else {
            clearRvStyle(holder)
        }
        // The listener gets the position captured at this bind, not one re-read at click time.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(holder, position)
        }
    }

    /**
     * The row's value and label TextViews always take the same color, here the unselected one.
     */
    private fun clearRvStyle(holder: RecyclerView.ViewHolder){
        holder.itemView.findViewById<TextView>(R.id.tv_gear_value).setTextColor(Color.parseColor("#B9CDE4"))
        holder.itemView.findViewById<TextView>(R.id.tv_gear_text).setTextColor(Color.parseColor("#B9CDE4"))

    }

    private fun selectRvStyle(holder: RecyclerView.ViewHolder){
        holder.itemView.findViewById<TextView>(R.id.tv_gear_value).setTextColor(Color.parseColor("#2D58C9"))
        holder.itemView.findViewById<TextView>(R.id.tv_gear_text).setTextColor(Color.parseColor("#2D58C9"))
    }


    interface OnItemClickListener {
        fun onItemClick(parent: RecyclerView.ViewHolder, position: Int)
    }
}
