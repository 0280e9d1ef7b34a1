/*
 * Shows one row per BedRelationEntity, labelling each row from its function string and the name of
 * its linked scene. Row taps go to a listener that the caller registers with
 * setOnItemClickListener. Each view holder is inflated once, and its texts and click handler are
 * filled in again on every bind.
 */
package com.torbenix.module_device.ui.deviceinfo.smartBedinfo.bedorscene

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.BedRelationEntity

import pers.dpal.common.base.rv.BaseRVAdapter

class SmartBedOrSceneRVAdapter: BaseRVAdapter<BedRelationEntity, RecyclerView.ViewHolder>()  {

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun interface OnItemClickListener {
        fun onItemClick(parent: RecyclerView.ViewHolder, position: Int)
    }

    class SmartBedOrSceneViewHolder(itemView :View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = mLayoutInflater.inflate(R.layout.item_bed_or_scene, parent, false)
        return SmartBedOrSceneViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entity = getItem(position)
        // Only the three listed function values set a label; any other value leaves the function
        // text as it is.
        when (entity.function) {
            "TV" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_function).setText("TV模式")
            }
            "stretch" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_function).setText("舒展模式")

            }
            "float" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_function).setText("睡眠模式")
            }
        }
        // Rows with no linked scene show a fixed prompt instead of a name.
        holder.itemView.findViewById<TextView>(R.id.tv_device_scene)
            .setText(entity.scene?.name ?: "请选择")
        holder.itemView.setOnClickListener {
            // The position passed is the one captured when this row was last bound.
            onItemClickListener?.onItemClick(holder, position)
        }

    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.onItemClickListener = listener
    }

}
