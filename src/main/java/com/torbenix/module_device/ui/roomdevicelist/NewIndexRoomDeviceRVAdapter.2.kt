package com.torbenix.module_device.ui.roomdevicelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.AirConditioningPartnerAction
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewIndexRoomDeviceRVAdapter:BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * Both holders reuse RoomDeviceViewHolder and differ only by type, so the adapter can choose
     * which binder to use for each view.
     */
    inner class RoomDeviceAirParherViewHolder(itemView: View) : NewIndexRoomDeviceRVAdapter.RoomDeviceViewHolder(itemView)

    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : NewIndexRoomDeviceRVAdapter.RoomDeviceViewHolder(itemView)

    private fun setAirViewHolder(holder: RoomDeviceAirSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl?:"",holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        /**
         * Gson returns null when actions is null or empty, which skips the state text entirely and
         * leaves whatever was shown before.
         */
        val ntelligentAirConditionerAction = Gson().fromJson(device.actions,
            NtelligentAirConditionerAction::class.java)
        // 获取当前状态
        if (ntelligentAirConditionerAction != null) {
            // Only "01" counts as on and "02" as off. Any other value leaves tv_device_state and
            // its colour untouched, so a recycled view keeps the previous item's text.
            if (ntelligentAirConditionerAction.switchState.equals("01", false)) {
                // 当前开关状态为开

                // 风速
                var windSpeed = ""
                if (!ntelligentAirConditionerAction.fanSpeed.isNullOrEmpty()) {
                    // Fan speed codes arrive as words here. Unknown codes become an empty string,
                    // so the state line still keeps its " | " separators.
                    windSpeed = when (ntelligentAirConditionerAction.fanSpeed) {
                        "LOW" -> "低速"
                        "MID" -> "中速"
                        "HIGH" -> "高速"
                        "AUTO" -> "自动"
                        else ->  ""

                    }
                }
                // 模式
                var mode = ""
                if (!ntelligentAirConditionerAction.mode.isNullOrEmpty()) {
                    mode = when (ntelligentAirConditionerAction.mode) {
                        "COLD" -> "制冷"
                        "HEAT" ->   "制热"
                        "FAN" ->   "新风"
                        "DEHUMIDIFICATION" ->   "除湿"
                        else ->  ""

                    }
                }
                // Product types other than "02_1", "02_2" and "02_3" set no state text here, but
                // the colour below is still set to app_color.
                when (device.productType) {
                    "02_1" -> {
                        // 显示 工作模式 | 风速 | 温度
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =  "${mode} | ${windSpeed} | ${if (ntelligentAirConditionerAction.temperature == null || ntelligentAirConditionerAction.temperature.isNullOrEmpty()) "" else "${ntelligentAirConditionerAction.temperature}℃"}"
                    }
                    "02_2" -> {
                        // 只显示温度
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =  "${if (ntelligentAirConditionerAction.temperature == null || ntelligentAirConditionerAction.temperature.isNullOrEmpty()) "" else "${ntelligentAirConditionerAction.temperature}℃"}"

                    }
                    "02_3" -> {
                        // 只显示风速
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =  windSpeed

                    }
                }


                // Colour marks the on state. Each off branch sets grey5, so a reused view never
                // keeps the wrong colour when one of these branches runs.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))

            } else if (ntelligentAirConditionerAction.switchState.equals("02", false)) {
                // 当前开关状态为关
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))

            }
        }

        // 距上次开关的时间
        val lastTime =
            System.currentTimeMillis() - device.switchTime
        /**
         * Elapsed milliseconds since device.switchTime, bucketed with integer division: 86400000
         * ms is one day, 3600000 one hour, 60000 one minute. For example, 90000000 ms shows as 1
         * day ago and 5400000 as 1 hour ago. Values equal to a bucket's limit fall into the
         * smaller unit, so exactly 3600000 shows as 60 minutes.
         */
        if (lastTime>86400000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/86400000}天前"
        } else if ( lastTime>3600000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/3600000}小时前"
        } else if ( lastTime>60000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/60000}分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/1000 }秒前"
        }
    }

    private fun setAirParherViewHolder(holder: RoomDeviceAirParherViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val partnerAirConditioningPartnerAction = Gson().fromJson(device.actions,
            AirConditioningPartnerAction::class.java)
        // 获取当前状态
        if (partnerAirConditioningPartnerAction != null) {
            // Any switchState other than "02", including null or an unknown code, is treated as
            // on, unlike the air conditioner path, which needs "01" exactly.
            if (partnerAirConditioningPartnerAction.switchState != "02") {
                // 当前开关状态为开
                // 风速
                var windSpeed = ""
                // windSpeed, temperature and mode are read as non-null Strings. A JSON payload
                // without these fields can still leave them null after Gson parses it.
                if (partnerAirConditioningPartnerAction.windSpeed.isNotEmpty()) {
                    windSpeed = when (partnerAirConditioningPartnerAction.windSpeed) {
                        "02" -> "低速"
                        "03" -> "中速"
                        "04" -> "高速"
                        "05" -> "自动"
                        else -> ""

                    }
                }
                // 模式
                var mode = ""
                // Unknown or absent mode codes map to an empty string. The partner device uses
                // numeric codes "03" to "06", not the words used by the other air conditioner
                // type.
                mode = when (partnerAirConditioningPartnerAction.mode) {
                    "03" -> "制冷"
                    "04" -> "制热"
                    "05" -> "除湿"
                    "06" -> "送风"
                    else -> ""

                }
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "${mode} | ${windSpeed} | ${if (partnerAirConditioningPartnerAction.temperature.isNotEmpty()) "${partnerAirConditioningPartnerAction.temperature}℃" else ""}"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
            } else if (partnerAirConditioningPartnerAction.switchState == "02") {
                // 当前开关状态为关
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))

            }
        }

        // 距上次开关的时间
        val lastTime =
            System.currentTimeMillis() - device.switchTime
        if (lastTime>86400000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/86400000}天前"
        } else if ( lastTime>3600000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/3600000}小时前"
        } else if ( lastTime>60000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/60000}分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/1000 }秒前"
        }
    }
}
