/*
 * Shows the sub-item names of one device group as a list and highlights the row at
 * selectItemPosition with bold, coloured text on a grey background, while every other row is drawn
 * plain on white. Each row tap passes the row's current position to onItemItemClickListener. The
 * owner then updates selectItemPosition and calls notifyDataSetChanged so the highlight moves.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.ProductType2
import pers.dpal.common.base.rv.BaseRVAdapter

class NewDeviceItemRVAdapter : BaseRVAdapter<ProductType2, RecyclerView.ViewHolder>() {
    /**
     * Receives the tapped row's position. While it is null, taps do nothing.
     */
    public var onItemItemClickListener: ((Int) -> Unit)? = null
    /**
     * The default of -1 matches no position, so every row draws unselected until the owner picks
     * one.
     */
    var selectItemPosition: Int = -1

    inner class NewDeviceItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<ConstraintLayout>(R.id.cl_layout).setOnClickListener {
                // The position is read when the tap happens, so it reflects where this holder sits
                // at that moment.
                onItemItemClickListener?.invoke(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_new_item_device, parent, false)
        return NewDeviceItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_item_name).text = item.typeName
        // Both branches set the typeface, the colour and the background, because recycled holders
        // would otherwise keep a previous row's highlight.
        if (selectItemPosition == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_item_name)
                .setTypeface(null, Typeface.BOLD)
            holder.itemView.findViewById<TextView>(R.id.tv_item_name)
                .setTextColor(Color.parseColor("#1078D1"))
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_layout)
                .setBackgroundResource(R.color.grey14)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_item_name)
                .setTypeface(null, Typeface.NORMAL)
            holder.itemView.findViewById<TextView>(R.id.tv_item_name)
                .setTextColor(Color.parseColor("#666666"))
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_layout)
                .setBackgroundResource(R.color.white)
        }
    }
}
