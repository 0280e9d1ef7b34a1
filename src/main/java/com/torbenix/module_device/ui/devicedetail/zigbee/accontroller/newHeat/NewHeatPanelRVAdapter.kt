/*
 * Shows a list of HeatEntity temperatures in a RecyclerView, each row showing its name followed by
 * a ℃ sign, with the row at selectPosition highlighted. Clicks are only forwarded to the
 * registered OnItemClickListener. The adapter never changes selectPosition itself, so the listener
 * side must update it and trigger a rebind for the highlight to move.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import pers.dpal.common.base.rv.BaseRVAdapter

class NewHeatPanelRVAdapter() :
    BaseRVAdapter<HeatEntity, NewHeatPanelRVAdapter.NewHeatPanelViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Index of the highlighted row. It starts at 0, so the first item is highlighted until
     * something changes it.
     */
    var selectPosition: Int = 0
    class NewHeatPanelViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NewHeatPanelViewHolder {
        return NewHeatPanelViewHolder( mLayoutInflater.inflate(R.layout.item_heat_rv, parent, false))
    }

    override fun onBindViewHolder(holder: NewHeatPanelViewHolder, position: Int) {

        val model = getItem(position)
        // For example, a name of "26" displays as "26℃".
        holder.itemView.findViewById<TextView>(R.id.tv_temp).text = (model.name+'℃')

        // Both branches set a color because recycled rows keep the color from their previous
        // binding.
        if (selectPosition == position){
            selectRvStyle(holder)
        }else{
            clearRvStyle(holder)
        }
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(holder,position)
       }
    }

    private fun clearRvStyle(holder: RecyclerView.ViewHolder) {
        //未选中时
        holder.itemView.findViewById<TextView>(R.id.tv_temp).setTextColor(Color.parseColor("#AAC7FF"))
    }


    private fun selectRvStyle(holder: RecyclerView.ViewHolder) {
        //选中时
        holder.itemView.findViewById<TextView>(R.id.tv_temp).setTextColor(Color.parseColor("#226CFB"))

    }

    interface OnItemClickListener{
        fun onItemClick(parent: RecyclerView.ViewHolder, position: Int)
    }
}
