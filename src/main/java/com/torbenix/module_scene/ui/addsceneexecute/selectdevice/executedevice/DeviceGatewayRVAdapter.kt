/*
 * Binds one kind of scene execution target per adapter instance, with the DeviceType passed to the
 * constructor fixed for its lifetime. onCreateViewHolder picks the group row layout for GROUP and
 * the shared device row layout for every other type. onBindViewHolder reads the matching field of
 * each DeviceGateway item (gateway, device or group) and fills the row's icon, name and room or
 * category label. Zigbee and IR rows also show a check mark driven by the item's isCheck flag,
 * while gateway and group rows leave it untouched.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectdevice.executedevice

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.DeviceGateway
import com.torbenix.service_device.config.DeviceType
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class DeviceGatewayRVAdapter(val type: DeviceType) : BaseRVAdapter<DeviceGateway, RecyclerView.ViewHolder>() {

    /**
     * Holds no view references; each bind looks the row's views up with findViewById.
     */
    class DeviceGatewayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        /**
         * The layout depends only on the adapter's type, not on viewType, so every row in one
         * adapter shares a layout.
         */
        if(type == DeviceType.GROUP) {
            view = mLayoutInflater.inflate(R.layout.item_select_execute_device_rv_group, parent, false)
        }else{
            view = mLayoutInflater.inflate(R.layout.item_select_execute_device_rv, parent, false)
        }
        return DeviceGatewayViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (type) {
            DeviceType.GATEWAY -> {
                // An item without a gateway leaves the row's views as they were last bound.
                item.gateway?.let {
                    ImageLoader.loadImage(it.imgUrl!!,holder.itemView.findViewById(R.id.iv_device))
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    // Gateway rows never show a room name.
                    holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility =
                        View.GONE
                }
            }
            DeviceType.ZIGBEE -> {
                item.device?.let {
                    ImageLoader.loadImage(it.imgUrl ?: "",holder.itemView.findViewById(R.id.iv_device))
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    // Rows are recycled, so visibility is set in both branches; otherwise a row
                    // reused from a device that had a room would keep showing that label.
                    if(it.roomName.isNullOrEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility =
                            View.GONE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).text = it.roomName
                    }
                }
                // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does
                // not shift when the selection toggles.
                holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
                    if (item.isCheck) View.VISIBLE else View.INVISIBLE
            }
            // Binds exactly like Zigbee rows: icon, name, room label when present, and check mark.
            DeviceType.IR -> {
                item.device?.let {
                    ImageLoader.loadImage(it.imgUrl ?: "",holder.itemView.findViewById(R.id.iv_device))
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    if(it.roomName.isNullOrEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility =
                            View.GONE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).text = it.roomName
                    }
                }
                holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
                    if (item.isCheck) View.VISIBLE else View.INVISIBLE
            }
            DeviceType.GROUP-> {
                item.group?.let {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    // The group's type string picks a drawable and category label; values other
                    // than "light", "curtain" and "rgbw" set neither.
                    if(it.type.equals("light")){
                        ImageLoader.loadImage(R.drawable.group_01,holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "灯光类"
                    }else if(it.type.equals("curtain")){
                        ImageLoader.loadImage(R.drawable.curtains_01,holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "窗帘类"
                    }else if(it.type.equals("rgbw")){
                        ImageLoader.loadImage(R.drawable.group_03,holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "RGBW类"
                    }
                }
            }
            else -> {
            }
        }
    }
}
