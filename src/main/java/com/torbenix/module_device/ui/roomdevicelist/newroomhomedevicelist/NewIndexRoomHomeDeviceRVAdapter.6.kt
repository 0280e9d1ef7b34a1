package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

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

class NewIndexRoomHomeDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {
    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)
    private fun setOfflineViewHolder(holder: RoomDeviceOfflineViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        /**
         * An lwbz value of 1 marks the device as off the network (red); any other value, including
         * null, shows plain offline (orange).
         */
        if (device.lwbz != null && device.lwbz == 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离网"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.red8))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离线"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.orange6))
        }
        holder.itemView.findViewById<TextView>(R.id.tv_use_time).setTextColor(ContextCompat.getColor(context,R.color.grey5))
        when(device.type){
            // For these types the last-use time is made INVISIBLE rather than GONE, so the row
            // layout keeps its space.
            4, 5, 6, 7, 8->{
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.INVISIBLE
            }
            else->{
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.VISIBLE
                val currentTime=System.currentTimeMillis()
                // Elapsed time is counted from switchTime; each branch divides with truncation, so
                // 90 minutes (5,400,000 ms) shows as "1小时前".
                val time=currentTime-device.switchTime
                // The largest unit comes first, so a gap of just over one day shows days, not
                // hours; a switchTime in the future gives a negative time that falls through to
                // seconds.
                if (time>3600*1000*24){
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text="${time/(3600*1000*24)}天前"
                }else if (time>3600*1000){
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text="${time/(3600*1000)}小时前"
                }else if (time>60*1000){
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text="${time/(60*1000)}分钟前"
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text="${time/1000}秒前"
                }
            }
        }
        ///电量显示
        when(device.od){
            "0FAA8A07"->{
                val stuSensorAction=Gson().fromJson(device.actions,
                    SensorAction::class.java)
                // The dianya string must parse as a float, or toFloat() throws; an empty string or
                // a value of zero or less hides the battery icon.
                if (stuSensorAction.dianya.isNotEmpty()&&stuSensorAction.dianya.toFloat()>0){
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility=View.VISIBLE
                    if (stuSensorAction.dianya.toFloat()>3.1){
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_ample)
                    }else if (stuSensorAction.dianya.toFloat()>2.5&&stuSensorAction.dianya.toFloat()<=2.7){
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_ample20)
                    }else if (stuSensorAction.dianya.toFloat()>2.7&&stuSensorAction.dianya.toFloat()<=2.9){
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_ample50)
                    }else if (stuSensorAction.dianya.toFloat()>2.9&&stuSensorAction.dianya.toFloat()<=3.1){
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_ample75)
                    }
                    else{
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_short)
                    }
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility=View.GONE
                }
            }
        }
    }
    ///窗帘
    private fun setCurtainViewHolder(holder: RoomDeviceCurtainViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val stuCurtainAction = Gson().fromJson(device.actions,
            CurtainAction::class.java)
        // position is read as a hexadecimal string, so "64" shows as 100; a value that is not
        // valid hex throws NumberFormatException while binding.
        val position = stuCurtainAction.position.toInt(16)
        // Only these two ods show the open percentage; every other curtain shows "正常".
        if (device.od == "0FAA0E02" || device.od == "0FE60209") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度${position}%"
        } else {
            if (device.od == "0FAA0213"){
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                // For this od the stop control is hidden, but no branch makes it visible again, so
                // a recycled holder stays without it.
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
            }
        }
    }
    ///WiFi窗帘
    private fun setWiFiCurtainViewHolder(holder: RoomDeviceWiFiCurtainViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val stuWiFiCurtainAction = Gson().fromJson(device.actions,
            CurtainAction::class.java)
        val position = stuWiFiCurtainAction.position.toInt(16)
        if (device.od == "0FAA0E02" || device.od == "0FE60209") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度${position}%"
        } else {
            if (device.od.equals("0FAA0213")){
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
            }
        }
    }
}
