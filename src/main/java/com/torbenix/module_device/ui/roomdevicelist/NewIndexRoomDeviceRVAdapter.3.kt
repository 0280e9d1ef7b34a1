package com.torbenix.module_device.ui.roomdevicelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.imageloader.ImageLoader

class NewIndexRoomDeviceRVAdapter(

) : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceLockViewHolder constructor(itemView: View) : RoomDeviceViewHolder(itemView)

    private fun setLockViewHolder(holder: RoomDeviceLockViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl.orEmpty(), holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).setText(device.name)
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setText("正常")
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
        /**
         * switchTime is taken as epoch milliseconds. Both bounds are strict, so exactly 24h shows
         * "24小时前" and exactly 1h shows "60分钟前". If switchTime is in the future, time is negative
         * and the seconds branch shows a negative count.
         */
        val time = System.currentTimeMillis() - device.switchTime
        if (time > 24 * 60 * 60 * 1000) {
            // Integer division floors the value. For example, 90,000,000 ms is 1.04 days and shows
            // "1天前".
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (24 * 60 * 60 * 1000)}天前")
        } else if (time > 60 * 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (60 * 60 * 1000)}小时前")
        } else if (time > 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (60 * 1000)}分钟前")
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / 1000}秒前")
        }

        /**
         * Only this od carries a battery reading. Other lock ods keep the battery icon's earlier
         * visibility and image, which a recycled holder may have set.
         */
        when (device.od) {
            "0FBF0202" -> {
                // Gson returns null for null or empty actions, and reading dianya on that null
                // throws.
                val action = Gson().fromJson(device.actions, SensorAction::class.java)
                // A blank dianya hides the icon. Text that is not a number makes toFloat throw
                // NumberFormatException, and the whole bind fails.
                if (action.dianya.length > 0 && action.dianya.toFloat() > 0.0f) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
                    // battery level in percent
                    val power = action.dianya.toFloat()
                    when {
                        // The value is read as a percent on a 0–100 scale. Any value above 100
                        // falls through to the else branch and shows the short-charge icon. Order
                        // does not matter here because the ranges do not overlap.
                        power > 75f && power <= 100f -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
                        }
                        power > 0f && power <= 25f -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
                        }
                        power > 25f && power <= 50f -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
                        }
                        power > 50f && power <= 75f -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
                        }
                        else -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
                        }
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
                }
            }
        }
    }

    private fun setMusicViewHolder(holder: RoomDeviceMusicViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl.orEmpty(), holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).setText(device.name)
        // The launched block is empty, so this call does nothing beyond starting a coroutine.
        GlobalScope.safeLaunch {
        }
    }

    private fun setDeviceSceneViewHolder(holder: RoomDeviceSceneViewHolder, sceneDevice: Device) {
        ImageLoader.loadImage(sceneDevice.imgUrl.orEmpty(), holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).setText(sceneDevice.name)
        // Unlike the lock row, this sets the time text colour to grey5 before filling in the text.
        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setTextColor(ContextCompat.getColor(context, R.color.grey5))
        val time = System.currentTimeMillis() - sceneDevice.switchTime
        if (time > 24 * 60 * 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (24 * 60 * 60 * 1000)}天前")
        } else if (time > 60 * 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (60 * 60 * 1000)}小时前")
        } else if (time > 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (60 * 1000)}分钟前")
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / 1000}秒前")
        }
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setText("正常")
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
        // Only these two ods show the battery icon. For any other od, the view is left as it was.
        when (sceneDevice.od) {
            "0FAA8A07", "0FAA8A08" -> {
                // The same null-actions and non-numeric dianya failures apply here as in the lock
                // row.
                val action = Gson().fromJson(sceneDevice.actions, SensorAction::class.java)
                if (action.dianya.length > 0 && action.dianya.toFloat() > 0.0f) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
                    // battery voltage, compared against double thresholds
                    val voltage = action.dianya.toFloat()
                    when {
                        // Here the value is a voltage, so these cutoffs differ from the lock's
                        // percent bands. Float is widened to Double for each comparison. For
                        // example, 2.6 gives ample20 and 3.0 gives ample75. Anything at or below
                        // 2.5 falls to the else branch and shows the short-charge icon.
                        voltage > 3.1 -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
                        }
                        voltage > 2.5 && voltage <= 2.7 -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
                        }
                        voltage > 2.7 && voltage <= 2.9 -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
                        }
                        voltage > 2.9 && voltage <= 3.1 -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
                        }
                        else -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
                        }
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
                }
            }
        }
    }
}
