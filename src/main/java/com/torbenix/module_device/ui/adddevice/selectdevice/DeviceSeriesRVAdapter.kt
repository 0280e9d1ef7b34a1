/*
 * Lists device series, each row showing an optional series title above a three-column grid of its
 * devices. Each view holder builds its own nested DeviceAddRVAdapter once, in init, and
 * onBindViewHolder only swaps that adapter's data for the bound series. A tap on any grid cell is
 * forwarded upward through the shared onItemClickListener with the tapped SeriesDevice, so callers
 * set that listener once for the whole list.
 */
package com.torbenix.module_device.ui.adddevice.selectdevice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.entity.SeriesType

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration

/**
 * 设备种类adapter(系列)
 */
class DeviceSeriesRVAdapter :
    BaseRVAdapter<SeriesType, DeviceSeriesRVAdapter.DeviceSeriesViewHolder>() {

    /**
     * Read when a tap happens rather than captured when the holder is created, so setting it after
     * holders exist still takes effect.
     */
    var onItemClickListener: ((SeriesDevice) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeviceSeriesViewHolder {
        return DeviceSeriesViewHolder(
            mLayoutInflater.inflate(R.layout.item_select_device_series_rv, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: DeviceSeriesViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        // An empty series name hides the title entirely, and GONE also frees its space. The else
        // branch must restore VISIBLE because a recycled holder may have been hidden for an
        // earlier row.
        if (item.seriesName.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_series_name)
                .visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_series_name)
                .visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_series_name)
                .text = item.seriesName
        }


        holder.itemView.findViewById<RecyclerView>(R.id.rv_add_devices).let {
            (it.adapter as DeviceAddRVAdapter).apply {
                clear()
                addAll(item.seriesDevice)
                notifyDataSetChanged()
            }
        }
    }

    inner class DeviceSeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            //嵌套recyclerView需要加上这个
            itemView.findViewById<RecyclerView>(R.id.rv_add_devices)
                .run {
                    isNestedScrollingEnabled = false
                    layoutManager =
                        GridLayoutManager(itemView.context, 3)
                    val adapter =
                        DeviceAddRVAdapter()
                    this.addItemDecoration(
                        LinearItemDecoration(
                            itemView.context,
                            20f,
                            ContextCompat.getColor(itemView.context, android.R.color.transparent),
                            10f
                        )
                    )
                    this.adapter = adapter
                    adapter.setOnItemClickListener { _, position ->
                        onItemClickListener?.invoke(adapter.getItem(position))
                    }
                }
        }
    }

    fun setOnAddDeviceItemClickListener(block: (SeriesDevice) -> Unit) {
        onItemClickListener = block
    }
}
