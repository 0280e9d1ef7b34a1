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

class NewRoomDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {
    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Binds an offline row: image, name, offline or off-network state, time since last switch, and
     * a battery level for one sensor od.
     */
    private fun setOfflineViewHolder(holder: RoomDeviceOfflineViewHolder, item: Device) {
        ImageLoader.loadImage(
            item.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name

        /**
         * A lwbz of 1 means off-network (red); every other value, null included, shows offline
         * (orange).
         */
        if (item.lwbz != null && item.lwbz == 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离网"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.red8
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离线"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.orange6
                )
            )
        }

        holder.itemView.findViewById<TextView>(R.id.tv_use_time)
            .setTextColor(ContextCompat.getColor(context, R.color.grey5))
        /**
         * Types 4 to 8 hide the usage time; INVISIBLE keeps its space in the layout so rows stay
         * aligned.
         */
        when (item.type) {
            4,
            5,
            6,
            7,
            8 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.INVISIBLE
            }

            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.VISIBLE
                // Elapsed time is now minus switchTime in milliseconds. Each unit is integer
                // division, so 90,000 ms reads as 1 minute and 2 days 23 hours reads as 2 days.
                val time = System.currentTimeMillis() - item.switchTime
                // Thresholds are strict: exactly 24 hours falls to the hour branch and shows 24
                // hours. A switchTime in the future gives a negative value and a negative seconds
                // count.
                if (time > 1000 * 60 * 60 * 24) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text =
                        (time / (1000 * 60 * 60 * 24)).toString() + "天前"
                } else if (time > 1000 * 60 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text =
                        (time / (1000 * 60 * 60)).toString() + "小时前"
                } else if (time > 1000 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text =
                        (time / (1000 * 60)).toString() + "分钟前"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text =
                        (time / 1000).toString() + "秒前"
                }

            }
        }
        /**
         * The battery icon is only updated for this od. Other ods leave iv_device_mohuan as the
         * recycled holder last set it.
         */
        when (item.od) {
            "0FAA8A07" -> {
                // actions holds JSON; a null actions string makes fromJson return null, and the
                // next line would then throw.
                val sensorAction = Gson().fromJson(item.actions, SensorAction::class.java)
                // Battery icon chosen by the reported voltage
                if (sensorAction.dianya.isNotEmpty() && sensorAction.dianya.toFloat() > 0) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility =
                        View.VISIBLE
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
        }
    }

    private fun setCurtainViewHolder(holder: RoomDeviceCurtainViewHolder, item: Device) {
        ImageLoader.loadImage(
            item.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name
        // Parsed before the od check, so every curtain, including those that never show position,
        // needs a valid hex position.
        val curtainAction = Gson().fromJson(item.actions, CurtainAction::class.java)
        // Position is sent as a hex string
        val position = curtainAction.position.toInt(16)

        when (item.od) {
            "0FAA0E02",
            "0FE60209" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度$position%"
            }
            "0FAA0213" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                // This od hides the stop control. No branch here sets it back to visible, so a
                // recycled holder keeps whatever state it last had.
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.GONE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"

            }
        }
    }

    /**
     * Same as the curtain binding, except an empty position is tolerated.
     */
    private fun setWiFiCurtainViewHolder(
        holder: RoomDeviceWiFiCurtainViewHolder,
        item: Device
    ) {
        ImageLoader.loadImage(
            item.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name
        val curtainAction = Gson().fromJson(item.actions, CurtainAction::class.java)
        // Empty position is treated as 0% for the devices that show an opening degree, instead of
        // parsing and throwing.
        if (curtainAction.position.isNotEmpty()) {
            val position = curtainAction.position.toInt(16)
            when (item.od) {
                "0FAA0E02",
                "0FE60209" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "开合度$position%"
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
        } else {
            when (item.od) {
                "0FAA0E02",
                "0FE60209" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "开合度0%"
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
}
