/*
 * Binds the gear items to a horizontal list, showing each item's textName and coloring the item at
 * selectPosition with the selected color and all others with the unselected one. The fragment sets
 * selectPosition and then rebinds; the adapter itself only reads it. Taps are passed to the
 * listener set through setOnItemClickListener, together with the holder and the position from the
 * last bind.
 */
package com.torbenix.module_device.ui.temperature.gear

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.GearClass
import pers.dpal.common.base.rv.BaseRVAdapter

class GearFragmentAdapter : BaseRVAdapter<GearClass, RecyclerView.ViewHolder>() {


    /**
     * Plain holder with no fields; each bind looks the TextViews up by id on the item view.
     */
    class GearViewModel(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
    /**
     * Compared only with the bound position, so a value outside the list leaves every item in the
     * unselected color.
     */
    var selectPosition = 0 // 选择得RV下标

    /**
     * Null until the fragment sets it; taps before then are dropped.
     */
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GearViewModel(
                LayoutInflater.from(context).inflate(
                    R.layout.fragment_scene_item,
                parent,
                false
           )
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A bind with a payload does nothing, so only full updates such as notifyDataSetChanged
        // refresh text, color and click listener.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info: GearClass = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_gear_value).text = info.textName
        // Both branches set both TextView colors, so a recycled view never keeps the color of the
        // item it showed before.
        if (selectPosition == position) { // 被选中得RV
            selectRvStyle(holder)
        } else {
            clearRvStyle(holder)
        }
        // A new listener replaces the old one on each bind and reports the position captured at
        // this bind.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(holder, position)
                }
            }
        })
    }

    private fun clearRvStyle(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.tv_gear_value)
            .setTextColor(Color.parseColor("#B9CDE4"))
        holder.itemView.findViewById<TextView>(R.id.tv_gear_text)
            .setTextColor(Color.parseColor("#B9CDE4"))
    }

    private fun selectRvStyle(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.tv_gear_value)
            .setTextColor(Color.parseColor("#2D58C9"))
        holder.itemView.findViewById<TextView>(R.id.tv_gear_text)
            .setTextColor(Color.parseColor("#2D58C9"))
    }

    interface OnItemClickListener {
        fun onItemClick(parent: RecyclerView.ViewHolder, position: Int)
    }
}
