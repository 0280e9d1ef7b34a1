package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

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

class NewIndexRoomHomeDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)
    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    private fun setAirViewHolder(holder: RoomDeviceAirSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById<ImageView>(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        /**
         * device.actions is parsed as JSON each time a row binds. Gson returns null for null or
         * empty input, which leaves the state text unchanged. Malformed JSON throws instead.
         */
        val action = Gson().fromJson(device.actions, NtelligentAirConditionerAction::class.java)
        action?.apply {
            // Only "01" (on) and "02" (off) update the state text. Any other value leaves the text
            // and colour from the row this recycled holder showed before.
            when (switchState) {
                "01" -> {//打开的状态
                    val speedState = when (fanSpeed) {
                        "LOW" -> "低速"
                        "MID" -> "中速"
                        "AUTO" -> "自动"
                        "HIGH" -> "高速"
                        else -> ""
                    }
                    val modeState = when (mode) {
                        "DEHUMIDIFICATION" -> "除湿"
                        "FAN" -> "新风"
                        "COLD" -> "制冷"
                        "HEAT" -> "制热"
                        else -> ""
                    }
                    // The product type decides the content. "02_1" shows mode, speed and
                    // temperature, "02_2" shows temperature only, and "02_3" shows speed only.
                    // Other types keep the previous text but still get the "on" colour below.
                    when (device.productType) {
                        "02_1" -> {
                            // Unknown mode or speed codes become empty strings, so the separators
                            // stay and can give text like " | 高速 | 26℃".
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                                "$modeState | $speedState | ${if (temperature.isNullOrEmpty()) "" else "${action.temperature}℃"}"
                        }
                        "02_2" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                                (if (temperature.isNullOrEmpty()) "" else "${action.temperature}℃").toString()
                        }
                        "02_3" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                                "$speedState"
                        }
                    }

                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.app_color
                        )
                    )
                }
                "02" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey5
                        )
                    )
                }
            }
        }

        /**
         * Elapsed milliseconds since the last switch. A switchTime later than now gives a negative
         * value, which falls through to the seconds branch and shows a negative count.
         */
        val currentTime = System.currentTimeMillis() - device.switchTime
        /**
         * The thresholds are strict, so exactly one day (86,400,000 ms) still shows "24小时前".
         * Integer division truncates, so 90,000,000 ms shows "1天前". These products fit in Int
         * because the largest is 86,400,000.
         */
        if (currentTime > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60 * 24)}天前"
        } else if (currentTime > 1000 * 60 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60)}小时前"
        } else if (currentTime > 1000 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60)}分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000)}秒前"
        }
    }


    private fun setAirParherViewHolder(holder: RoomDeviceAirParherViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById<ImageView>(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        val action =
            Gson().fromJson(device.actions, AirConditioningPartnerAction::class.java)
        action?.apply {
            //根据是否开关不同的状态来展示相应的数据
            if (switchState == "02") {//关闭状态
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey5
                    )
                )
            } else {
                // The isNotEmpty check assumes windSpeed is non-null after parsing. Gson can leave
                // a missing field null even when it is declared non-null, and this call would then
                // throw.
                val speedState = if (windSpeed.isNotEmpty()) {
                    // Speed codes "02"–"05" map to low, mid, high and auto. This order differs
                    // from the mode codes below, which start at "03".
                    when (windSpeed) {
                        "02" -> "低速"
                        "03" -> "中速"
                        "04" -> "高速"
                        "05" -> "自动"
                        else -> ""
                    }
                } else {
                    ""
                }
                val modeState = when (mode) {
                    "03" -> "制冷"
                    "04" -> "制热"
                    "05" -> "除湿"
                    "06" -> "送风"
                    else -> ""
                }
                // All three parts are always shown with their separators, even when one of them is
                // empty.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "$modeState | $speedState | ${
                        if (
                            temperature.isNotEmpty()
                        ) "${action.temperature}℃"
                        else ""
                    }"

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_color
                    )
                )
            }
        }

        // Same relative-time rules as setAirViewHolder, in days, hours, minutes or seconds with
        // strict thresholds and truncating division.
        val currentTime = System.currentTimeMillis() - device.switchTime
        if (currentTime > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60 * 24)}天前"
        } else if (currentTime > 1000 * 60 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60)}小时前"
        } else if (currentTime > 1000 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60)}分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000)}秒前"
        }
    }
}
