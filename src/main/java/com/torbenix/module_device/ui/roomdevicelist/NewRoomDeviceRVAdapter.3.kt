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

class NewRoomDeviceRVAdapter :
  BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

  inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

  inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

  inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

  private fun setLockViewHolder(holder: RoomDeviceLockViewHolder, device: Device) {
    /**
     * A missing image URL is passed to the loader as an empty string.
     */
    ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
    /**
     * Elapsed milliseconds since the last switch, shown in the largest whole unit that fits. For
     * example, 90,000,000 ms is over one day, so it shows 1天前; 5,400,000 ms shows 1小时前. Each unit
     * is truncated by integer division, not rounded.
     */
    val diff = System.currentTimeMillis() - device.switchTime
    /**
     * The thresholds are strict, so exactly 60,000 ms still falls to the seconds branch and shows
     * 60秒前.
     */
    if (diff > 1000 * 60 * 60 * 24) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 24 * 1000)}天前"
    } else if (diff > 1000 * 60 * 60) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 1000)}小时前"
    } else if (diff > 1000 * 60) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 1000)}分钟前"
    } else {
      // If switchTime is later than the device clock, diff is negative and the label shows a
      // negative number of seconds.
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / 1000}秒前"
    }
    /**
     * Only this od sets the battery icon's visibility. Rows for other lock models keep whatever
     * state the recycled view last had.
     */
    when (device.od) {
      "0FBF0202" -> {
        // Gson parses the device's stored actions JSON. The battery field must hold a number
        // string, or toFloat() throws while this row is bound.
        val sensorAction = Gson().fromJson(device.actions, SensorAction::class.java)
        // Battery level is reported as a percentage for this lock model
        if (sensorAction.dianya.length > 0 && sensorAction.dianya.toFloat() > 0) {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
          // Percentage bands are upper-inclusive: 80 shows the full icon, 75 the 75 icon, 25 the
          // 20 icon. Any value above 100 matches no band and shows the "short" icon.
          if (sensorAction.dianya.toFloat() > 75 && sensorAction.dianya.toFloat() <= 100) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
          } else if (sensorAction.dianya.toFloat() > 0 && sensorAction.dianya.toFloat() <= 25) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
          } else if (sensorAction.dianya.toFloat() > 25 && sensorAction.dianya.toFloat() <= 50) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
          } else if (sensorAction.dianya.toFloat() > 50 && sensorAction.dianya.toFloat() <= 75) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
          } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
          }
        } else {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
        }
      }
    }
  }

  private fun setMusicViewHolder(holder: RoomDeviceMusicViewHolder, device: Device) {
    ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
    // The launched block is empty, so the music row binds only the image and the name.
    GlobalScope.safeLaunch {
    }
  }

  private fun setDeviceSceneViewHolder(holder: RoomDeviceSceneViewHolder, device: Device) {
    ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setTextColor(ContextCompat.getColor(context, R.color.grey5))
    // This uses the same elapsed-time formatting as the lock row, so the two must be changed
    // together to keep the labels consistent.
    val diff = System.currentTimeMillis() - device.switchTime
    if (diff > 1000 * 60 * 60 * 24) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 24 * 1000)}天前"
    } else if (diff > 1000 * 60 * 60) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 1000)}小时前"
    } else if (diff > 1000 * 60) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 1000)}分钟前"
    } else {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / 1000}秒前"
    }
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))


    // Battery level is reported as a voltage for these models
    when (device.od) {
      "0FAA8A07" -> {

        val sensorAction = Gson().fromJson(device.actions, SensorAction::class.java)
        if (sensorAction.dianya.length > 0 && sensorAction.dianya.toFloat() > 0) {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
          // Voltage bands, checked in order: above 3.1 is full; 2.9 to 3.1 is the 75 icon; 2.7 to
          // 2.9 is the 50 icon; 2.5 to 2.7 is the 20 icon. Any positive reading of 2.5 or less
          // falls to the "short" icon.
          if (sensorAction.dianya.toFloat() > 3.1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
          } else if (sensorAction.dianya.toFloat() > 2.5 && sensorAction.dianya.toFloat() <= 2.7) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
          } else if (sensorAction.dianya.toFloat() > 2.7 && sensorAction.dianya.toFloat() <= 2.9) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
          } else if (sensorAction.dianya.toFloat() > 2.9 && sensorAction.dianya.toFloat() <= 3.1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
          } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
          }
        } else {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
        }
      }

      "0FAA8A08"->{
        // This branch repeats the voltage bands of 0FAA8A07, so a threshold change must be made in
        // both.
        val sensorAction = Gson().fromJson(device.actions, SensorAction::class.java)
        if (sensorAction.dianya.length > 0 && sensorAction.dianya.toFloat() > 0) {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
          if (sensorAction.dianya.toFloat() > 3.1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
          } else if (sensorAction.dianya.toFloat() > 2.5 && sensorAction.dianya.toFloat() <= 2.7) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
          } else if (sensorAction.dianya.toFloat() > 2.7 && sensorAction.dianya.toFloat() <= 2.9) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
          } else if (sensorAction.dianya.toFloat() > 2.9 && sensorAction.dianya.toFloat() <= 3.1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
          } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
          }
        } else {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
        }
      }
    }
  }

  /**
   * Binds a WiFi device row. The state is always set to 正常 in the app colour, whatever the device
   * reports.
   */
  private fun setWiFiSimpleViewHolder(holder: RoomWiFiDeviceSimpleViewHolder, device: Device) {
    ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))

    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
    // These device types show neither the elapsed time nor the online indicator
    when (device.type) {
      // INVISIBLE keeps the layout space for these types, so names and states stay aligned with
      // the rows that do show a time.
      2, 4, 5, 6, 7, 8 -> {
        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.INVISIBLE
      }
      else -> {
        // Visibility is restored here because a recycled view may have been hidden by a row of one
        // of the types above. The online indicator is not restored in this branch.
        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.VISIBLE
        val diff = System.currentTimeMillis() - device.switchTime
        if (diff > 1000 * 60 * 60 * 24) {
          holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 24 * 1000)}天前"
        } else if (diff > 1000 * 60 * 60) {
          holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 1000)}小时前"
        } else if (diff > 1000 * 60) {
          holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 1000)}分钟前"
        } else {
          holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / 1000}秒前"
        }
      }
    }

  }
}
