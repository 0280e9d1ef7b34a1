package com.torbenix.module_device.ui.roomdevicelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CurtainAction
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewIndexRoomDeviceRVAdapter : BaseRVAdapter<Device,RecyclerView.ViewHolder>(){
    inner  class RoomDeviceOfflineViewHolder(itemView:View)  : RoomDeviceViewHolder(itemView){}
    private fun setOfflineViewHolder(holder: RoomDeviceOfflineViewHolder, device: Device){
        ImageLoader.loadImage(device.imgUrl?:"",holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // A lwbz value of 1 marks the device as off-network (red). Null or any other value is
        // shown as plain offline (orange).
        if(device.lwbz!=null&&device.lwbz==1){
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离网"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.red8))
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离线"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.orange6))
        }
        // The colour is set on every bind because recycled views may carry another style.
        holder.itemView.findViewById<TextView>(R.id.tv_use_time).setTextColor(ContextCompat.getColor(context, R.color.grey5))
        // For types 4 through 8, the last-switch time is hidden with INVISIBLE, which keeps its
        // layout space. Every other type recomputes the elapsed time on each bind.
        when(device.type){
            4,
            5,
            6,
            7,
            8-> holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.INVISIBLE
            else ->{
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.VISIBLE
                val now = System.currentTimeMillis()
                // If switchTime is later than the device clock, result is negative and the text
                // falls through to a negative 秒前 value.
                val result = now  - device.switchTime
                // This picks the largest unit that is strictly exceeded, using integer division. A
                // 90-minute gap is 5,400,000 ms, which is over one hour, so it shows 1小时前. Exactly
                // 24 hours is not over one day, so it also takes the hour branch.
                if (result > 1000 * 60 * 60 * 24) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text = "${result / (1000 * 60 * 60 * 24)}天前"
                } else if (result > 1000 * 60 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text = "${result / (1000 * 60 * 60 )}小时前"
                } else if (result > 1000 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text = "${result / (1000 * 60 )}分钟前"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text = "${result / 1000}秒前"
                }
            }
        }
        when(device.od){
            "0FAA8A07" -> {
                val sensorAction = Gson().fromJson(device.actions, SensorAction::class.java)
                // An empty dianya hides the battery icon. A non-numeric string throws
                // NumberFormatException from toFloat(), and a null SensorAction from Gson on null
                // or empty actions fails on the property access.
                if (sensorAction.dianya.isNotEmpty() && sensorAction.dianya.toFloat() > 0) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility =
                        View.VISIBLE
                    // The thresholds check above 3.1 first, then 2.5 to 2.7, 2.7 to 2.9 and 2.9 to
                    // 3.1. Any positive value of 2.5 or less falls through to the short-charge
                    // icon, so 2.4 shows short and 3.0 shows the 75 icon.
                    if (sensorAction.dianya.toFloat() > 3.1) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_ample)
                    } else if (sensorAction.dianya.toFloat() > 2.5 && sensorAction.dianya.toFloat() <= 2.7) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_ample20)
                    } else if (sensorAction.dianya.toFloat() > 2.7 && sensorAction.dianya.toFloat() <= 2.9) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_ample50)
                    } else if (sensorAction.dianya.toFloat() > 2.9 && sensorAction.dianya.toFloat() <= 3.1) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_ample75)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_short)
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility =
                        View.GONE
                }
            }
            else -> {

            }
        }
    }
    private fun setCurtainViewHolder(holder: RoomDeviceCurtainViewHolder, device: Device){
        ImageLoader.loadImage(device.imgUrl?:"",holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // actions must be valid CurtainAction JSON with a non-null position. Otherwise the next
        // line fails.
        val curtainAction = Gson().fromJson(device.actions, CurtainAction::class.java)
        // position is hex-encoded
        val scheduleValue = curtainAction.position.toInt(16)
        when(device.od){
            "0FAA0E02","0FE60209" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度${scheduleValue}%"
            }
            "0FAA0213" -> {
                // For this od the stop control is hidden but never made visible again in this
                // binder, so a recycled holder keeps it hidden.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility =
                    View.GONE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
            }
        }

    }

    private fun setWiFiCurtainViewHolder(
        holder: RoomDeviceWiFiCurtainViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(device.imgUrl?:"",holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val curtainAction = Gson().fromJson(device.actions, CurtainAction::class.java)
        // position is hex-encoded
        val scheduleValue = curtainAction.position.toInt(16)
        when (device.od) {
            "0FAA0E02", "0FE60209" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度${scheduleValue}%"
            }
            "0FAA0213" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility =
                    View.GONE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
            }
        }

    }

}
