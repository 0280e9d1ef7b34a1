/*
 * Shows each DeviceEntity as a list row with its image, its name and a status label whose text and
 * colour depend on the entity's numeric state. onCreateViewHolder inflates
 * configuration_group_item into a bare holder. onBindViewHolder reads the row's data from
 * getItem(position) and looks up each view by id on every bind.
 */
package com.torbenix.module_scene.ui.group.grouplights.bindingdevice.configurationgroup

import android.annotation.SuppressLint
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

class ConfigurationGroupAdapter : BaseRVAdapter<DeviceEntity, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            mLayoutInflater.inflate(R.layout.configuration_group_item, parent, false)
        // The holder keeps no view references, so every bind repeats the findViewById lookups.
        return ConfigurationGroupViewHolder(view)
    }

    @SuppressLint("SetTextI18n", "WrongConstant")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem can return null here. Such a row is not touched, so a recycled view keeps the
        // previous device's image, name and status.
        val item: DeviceEntity? = getItem(position)
        if (item != null) {
            ImageLoader.loadImage(item.imgUrl, holder.itemView.findViewById<ImageView>(R.id.ig_img))
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            // This grey is always replaced, because every branch of the when below sets its own
            // colour.
            holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#666666"))

            // Maps state to a label. For example, state 5 shows "失败" (failure) in #F10E0E. Any
            // value outside 1..6, such as 0, falls to else and shows "未知" (unknown) in the same
            // red.
            when (item.state) {
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "等待配置"
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#666666"))
                }

                // States 2, 3 and 4 all use #1EC290, and only their text differs.
                2 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "发送中..."
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#1EC290"))
                }

                3 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "等待中..."
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#1EC290"))
                }

                4 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "成功"
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#1EC290"))
                }

                5 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_var).text = "失败"
                    holder.itemView.findViewById<TextView>(R.id.tv_var).setTextColor(Color.parseColor("#F10E0E"))
                }

                6 -> {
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
     * Plain holder with no fields of its own.
     */
    class ConfigurationGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
