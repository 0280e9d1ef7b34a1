/*
 * Shows a list of Device rows by name and marks the row at selectPostion with a blue name and a
 * visible select image. Every other row gets a pale name and a hidden image. Changing
 * selectPostion does not redraw anything by itself; rows pick up the new value only when they are
 * bound again.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.devicelog

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.rv.BaseRVAdapter

/*
 * 功能描述: 日志详情 列表适配器
 */
class ThreeInOneEquipmentLogBottomRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted row. It starts at 0, so the first row is selected until the caller
     * changes it.
     */
    var selectPostion = 0

    class ThreeInOneEquipmentLogBottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        val view = this.mLayoutInflater.inflate(
                R.layout.item_threeinone_equipment_log_bottom_rv,
                parent,
                false
        )
        return ThreeInOneEquipmentLogBottomViewHolder(view)
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
    ) {
        val device = getItem(position)

        // 设备名称
        holder.itemView.findViewById<TextView>(R.id.tv_name).text =
                device.name.toString()

        // Both branches set the color and the image visibility, so a recycled holder never keeps a
        // previous row's highlight. INVISIBLE keeps the image's space, so names stay aligned.
        if (selectPostion == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_name)
                    .setTextColor(Color.parseColor("#2D77FB"))
            holder.itemView.findViewById<ImageView>(R.id.img_select).visibility =
                    View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name)
                    .setTextColor(Color.parseColor("#A6BEEA"))
            holder.itemView.findViewById<ImageView>(R.id.img_select).visibility =
                    View.INVISIBLE
        }
    }

}
