/*
 * Shows the product types of one category as text rows and colors the row at selectPos differently
 * from the others. selectPos is set from outside and only takes effect on the next bind.
 */
package com.torbenix.module_device.ui.adddevice.selectdevice

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.ProductType2

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * 具体产品分类
 */
class ProductTypeRVAdapter :
    BaseRVAdapter<ProductType2, RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return ProductTypeViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_select_device_producttype_type_rv,
                parent,
                false
            )
        )
    }

    /**
     * -1 matches no position, so no row is highlighted until a caller sets it. The JvmName keeps
     * the generated setter from clashing with setSelectPos.
     */
    public var selectPos = -1
        @JvmName("setSelectPosValue") set
    fun setSelectPos(pos: Int) { selectPos = pos }
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_name)
            .text = item.typeName
        // Both branches set a color because a recycled holder may still carry the other one.
        if (selectPos == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_name)
                .setTextColor(Color.parseColor("#41A3F6"))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name)
                .setTextColor(Color.parseColor("#666666"))
        }


    }

    class ProductTypeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
