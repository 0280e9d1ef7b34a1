/*
 * Shows a checkable list of DeviceGateway entries, one row each, for a single DeviceType fixed at
 * construction. The type picks the row layout in onCreateViewHolder and, separately, the branch in
 * onBindViewHolder that decides which part of each entry is read: device for ZIGBEE and IR,
 * gateway for GATEWAY, and group for LIGHTING, GROUP and CURTAINS. Selection state lives on each
 * entry as isCheck and is only displayed here. The two when blocks must stay in step, because the
 * group branches of the binding write to tv_device_type, which they expect to find in the group
 * layout.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_scene.entity.DeviceGateway
import com.torbenix.service_device.config.DeviceType

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * type is read on every create and bind, so all rows of one adapter share one layout and one
 * binding path.
 */
class SelectTypeGroupRVAdapter(val type: DeviceType) : BaseRVAdapter<DeviceGateway, RecyclerView.ViewHolder>() {

    /**
     * viewType is ignored, so the layout depends only on type. LIGHTING, CURTAINS and GROUP get
     * the group row, and every other type, including ZIGBEE, IR and GATEWAY, gets the device row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (type) {
            DeviceType.LIGHTING, DeviceType.CURTAINS -> {
                val view = mLayoutInflater.inflate(
                    R.layout.item_select_voice_group_rv,
                    parent, false
                )
                SelectTypeGroupViewHolder(view)
            }
            DeviceType.GROUP -> {
                val view = mLayoutInflater.inflate(
                    R.layout.item_select_voice_group_rv,
                    parent, false
                )
                SelectTypeGroupViewHolder(view)
            }
            else -> {
                val view = mLayoutInflater.inflate(
                    R.layout.item_select_voice_device_rv,
                    parent, false
                )
                SelectTypeGroupViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem comes from BaseRVAdapter, and position is the adapter position that RecyclerView
        // passes in.
        val item = getItem(position)
        when (type) {
            // Views are looked up with findViewById on each bind, since the holder keeps no
            // references to them.
            DeviceType.ZIGBEE -> {
                item.device?.let {
                    // A null image URL is passed as an empty string, so loading still runs against
                    // the row's image view.
                    ImageLoader.loadImage(it.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    // When there is no room name, that view collapses with GONE and the row gets
                    // shorter. The else branch must set VISIBLE again, because a recycled row may
                    // have been hidden before.
                    if (it.roomName.isNullOrEmpty()){
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility = View.GONE
                    }else{
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).text = it.roomName
                    }

                }
                // This is set outside the let, so the check mark follows isCheck even when device
                // is null. INVISIBLE keeps the mark's space, so rows stay aligned whether they are
                // checked or not.
                holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
                    if (item.isCheck) View.VISIBLE else View.INVISIBLE
            }
            DeviceType.GATEWAY -> {
                // Gateway rows always hide the room name and never touch iv_check.
                item.gateway?.let {
                    ImageLoader.loadImage(it.imgUrl!!, holder.itemView.findViewById(R.id.iv_device))
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility = View.GONE
                }
            }
            DeviceType.IR -> {
                item.device?.let {
                    ImageLoader.loadImage(it.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    if (it.roomName.isNullOrEmpty()){
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility = View.GONE
                    }else{
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tv_device_roomname).text = it.roomName
                    }

                }
                holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
                    if (item.isCheck) View.VISIBLE else View.INVISIBLE
            }
            // Group rows use the group's type string, where "light", "curtain" and "rgbw" each
            // pick a drawable and a fixed category label. Any other string leaves the image and
            // label as they were.
            DeviceType.LIGHTING, DeviceType.GROUP -> {
                item.group?.let {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    if (it.type == "light") {
                        ImageLoader.loadImage(R.drawable.group_01, holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "灯光类"
                    } else if (it.type == "curtain") {
                        ImageLoader.loadImage(R.drawable.curtains_01, holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "窗帘类"
                    } else if (it.type == "rgbw") {
                        ImageLoader.loadImage(R.drawable.group_03, holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "RGBW类"
                    }
                }
                holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
                    if (item.isCheck) View.VISIBLE else View.INVISIBLE
            }
            // This binds exactly as the LIGHTING and GROUP branch above does.
            DeviceType.CURTAINS -> {
                item.group?.let {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = it.name
                    if (it.type == "light") {
                        ImageLoader.loadImage(R.drawable.group_01, holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "灯光类"
                    } else if (it.type == "curtain") {
                        ImageLoader.loadImage(R.drawable.curtains_01, holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "窗帘类"
                    } else if (it.type == "rgbw") {
                        ImageLoader.loadImage(R.drawable.group_03, holder.itemView.findViewById(R.id.iv_device))
                        holder.itemView.findViewById<TextView>(R.id.tv_device_type).text = "RGBW类"
                    }
                }
                holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
                    if (item.isCheck) View.VISIBLE else View.INVISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * This is a plain holder with no fields, and binding finds its views through itemView.
     */
    class SelectTypeGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
