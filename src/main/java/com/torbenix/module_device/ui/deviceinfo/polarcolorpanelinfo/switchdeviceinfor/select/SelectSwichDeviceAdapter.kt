/*
 * Adapter for choosing a device or group to switch to, with the row layout and binding set by the
 * DeviceType given at construction. GROUP inflates group_switch_item and every other type inflates
 * curtains_switch_item. CURTAINS and LIGHTING bind the item's device, while every other type binds
 * its group. Each row shows a check mark from the item's isCheck flag, which the caller sets.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_scene.entity.DeviceGateway
import com.torbenix.service_device.config.DeviceType

import kotlinx.android.synthetic.main.curtains_switch_item.view.iv_check
import kotlinx.android.synthetic.main.curtains_switch_item.view.iv_device
import kotlinx.android.synthetic.main.curtains_switch_item.view.tv_device_name
import kotlinx.android.synthetic.main.curtains_switch_item.view.tv_device_roomname
import kotlinx.android.synthetic.main.group_switch_item.view.tv_device_type

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class SelectSwichDeviceAdapter(val type: DeviceType) :
    BaseRVAdapter<DeviceGateway, RecyclerView.ViewHolder>() {

    var selectedPosition = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The layout is chosen once for the whole adapter from type, not for each item, so every
        // row shares one layout and viewType is not used.
        val itemView = if (type == DeviceType.GROUP) {
            mLayoutInflater.inflate(R.layout.group_switch_item, parent, false)
        } else {
            mLayoutInflater.inflate(R.layout.curtains_switch_item, parent, false)
        }
        return SelectSwichDeviceViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        when (type) {
            // CURTAINS and LIGHTING bind the same fields from item.device, and nothing is bound
            // when device is null.
            DeviceType.CURTAINS -> {
                item.device?.apply {
                    // A null imgUrl is passed on as an empty string, so the loader is called for
                    // every device row.
                    ImageLoader.loadImage(imgUrl ?: "", holder.itemView.iv_device)
                    holder.itemView.tv_device_name.text = name
                    holder.itemView.tv_device_roomname.text = roomName
                    holder.itemView.iv_check.visibility =
                        if (item.isCheck) View.VISIBLE else View.INVISIBLE
                }
            }
            DeviceType.LIGHTING -> {
                item.device?.apply {
                    ImageLoader.loadImage(imgUrl ?: "", holder.itemView.iv_device)
                    holder.itemView.tv_device_name.text = name
                    holder.itemView.tv_device_roomname.text = roomName
                    holder.itemView.iv_check.visibility =
                        if (item.isCheck) View.VISIBLE else View.INVISIBLE
                }
            }
            else -> {
                item.group?.apply {
                    holder.itemView.tv_device_name.text = name
                    // A group type other than "light", "curtain" or "rgbw" sets neither the image
                    // nor the type label in this bind.
                    when (type) {
                        "light" -> {
                            ImageLoader.loadImage(
                                R.drawable.group_01,
                                holder.itemView.iv_device
                            )
                            holder.itemView.tv_device_type.text = "灯光类"
                        }
                        "curtain" -> {
                            ImageLoader.loadImage(
                                R.drawable.curtains_01,
                                holder.itemView.iv_device
                            )
                            holder.itemView.tv_device_type.text = "窗帘类"
                        }
                        "rgbw" -> {
                            ImageLoader.loadImage(
                                R.drawable.group_03,
                                holder.itemView.iv_device
                            )
                            holder.itemView.tv_device_type.text = "RGBW类"
                        }
                    }
                    holder.itemView.iv_check.visibility =
                        if (item.isCheck) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }


    class SelectSwichDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
