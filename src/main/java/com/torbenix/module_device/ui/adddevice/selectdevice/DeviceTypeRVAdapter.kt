/*
 * Lists device categories, each row a title over a vertical nested list of ProductTypeRVAdapter
 * entries. Each holder creates its nested adapter once in init, and binding replaces that
 * adapter's data with the category's productType2s. Taps in a nested list reach the single
 * OnItemClickListener with the product type, the outer row position, the inner position and the
 * nested adapter, so the caller can update that adapter directly. Binding also stores the nested
 * adapters of rows 0 to 3 in adapter0 to adapter3 for outside access.
 */
package com.torbenix.module_device.ui.adddevice.selectdevice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.NewDeviceTypeEntity
import com.torbenix.module_device.entity.ProductType2

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.NewLinearLayoutManager

/**
 * 设备种类adapter
 */
class DeviceTypeRVAdapter :
    BaseRVAdapter<NewDeviceTypeEntity, DeviceTypeRVAdapter.DeviceTypeViewHolder>() {

    /**
     * startposition is the outer category row, and endposition is the tapped row inside that
     * category's nested list.
     */
    interface OnItemClickListener {
        fun onItemClick(
            productType2: ProductType2,
            startposition: Int,
            endposition: Int,
            adapter: ProductTypeRVAdapter,
        )
    }

    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): DeviceTypeViewHolder {
        return DeviceTypeViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_select_device_type_rv,
                parent,
                false
            )
        )
    }

    /**
     * Filled only by onBindViewHolder for positions 0 to 3. Each stays null until its row has been
     * bound, and rows past 3 are not stored.
     */
    public var adapter0: ProductTypeRVAdapter? = null
    public var adapter1: ProductTypeRVAdapter? = null
    public var adapter2: ProductTypeRVAdapter? = null
    public var adapter3: ProductTypeRVAdapter? = null


    override fun onBindViewHolder(
        holder: DeviceTypeViewHolder,
        position: Int,
    ) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_name)
            .text = item.typeName

        val adapter = holder.itemView.findViewById<RecyclerView>(R.id.rv_tv_name).let {
            return@let (it.adapter as ProductTypeRVAdapter).apply {
                clear()
                addAll(item.productType2s)
                notifyDataSetChanged()
            }
        }
        // For example, binding position 2 sets adapter2 to that row's nested adapter, while
        // position 4 matches no branch and nothing is stored.
        when (position) {
            0 -> {
                adapter0 = adapter
            }
            1 -> {
                adapter1 = adapter
            }

            2 -> {
                adapter2 = adapter
            }

            3 -> {
                adapter3 = adapter
            }

        }
    }

    inner class DeviceTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            //嵌套recyclerView需要加上这个
            itemView.findViewById<RecyclerView>(R.id.rv_tv_name)
                .run {
                    isNestedScrollingEnabled = false
                    layoutManager =
                        NewLinearLayoutManager(itemView.context)
                    val adapter =
                        ProductTypeRVAdapter()
                    this.addItemDecoration(
                        LinearItemDecoration(
                            itemView.context,
                            0f,
                            ContextCompat.getColor(itemView.context, android.R.color.transparent),
                            0f
                        )
                    )
                    this.adapter = adapter
                    adapter.setOnItemClickListener { _, position ->
                        onItemClickListener?.onItemClick(
                            adapter.getItem(position), absoluteAdapterPosition, position, adapter
                        )
                    }
                }
        }

    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }
}
