/*
 * Shows each device in a group-unbinding list as a row with its image, name and a status label
 * whose text and color follow the device's numeric state. Rows come from the BaseRVAdapter item
 * list through getItem. The view holder keeps no view references, so each bind looks up the row's
 * views by id in the inflated configuration_group_item layout.
 */
package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice.groupconfigurationunbinding

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.service_device.db.entity.DeviceEntity

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class GroupConfigurationUnbindingAdapter : BaseRVAdapter<DeviceEntity, RecyclerView.ViewHolder>() {


    /**
     * Every view type gets the same row layout; inflating with attachToRoot false leaves attaching
     * the row to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.configuration_group_item, parent, false)
        return GroupConfigurationUnbindingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item binds nothing, so the row keeps whatever it showed before.
        val item = getItem(position)
        item?.let {
            ImageLoader.loadImage(it.imgUrl, holder.itemView.findViewById<ImageView>(R.id.ig_img))
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = it.name
            // Every branch below sets its own text and color, so a recycled row never keeps the
            // label or color of the device it showed earlier.
            holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#666666"))
            // Codes map to labels: 1 waiting to be unbound, 2 sending, 3 waiting, 4 success, 5
            // failure, 6 timeout, anything else unknown. For example, state 5 shows the failure
            // label in the same color used for 6 and unknown.
            when(it.state) {
                1-> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "等待解绑"
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#666666"))
                }
                2-> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "发送中..."
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#1EC290"))
                }
                3-> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "等待中..."
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#1EC290"))
                }
                4-> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "成功"
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#1EC290"))
                }
                5-> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "失败"
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#F10E0E"))}
                6-> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "超时"
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#F10E0E"))
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "未知"
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#F10E0E"))
                }
            }
        }
    }

    /**
     * Holds nothing beyond itemView, which onBindViewHolder searches on every bind.
     */
    class GroupConfigurationUnbindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
