package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * 房间内设备列表界面的RecyclerView
 */
class NewIndexRoomHomeDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    //情景模式ViewHolder
    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    //智能门锁ViewHolder
    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    //设置智能门锁ViewHolder数据
    private fun setLockViewHolder(holder: RoomDeviceLockViewHolder, device: Device) {
        //加载设备图片
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        //设置设备名字
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        //设置设备状态
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))

        val difference: Long = System.currentTimeMillis() - device.switchTime
        /**
         * Elapsed time is bucketed and truncated by integer division: 90,000,000 ms is 1 day,
         * 7,200,000 ms is 2 hours. The thresholds are strict, so exactly 86,400,000 ms shows 24
         * hours, not 1 day.
         */
        if (difference > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60 * 60 * 24) + "天前"
        } else if (difference > 1000 * 60 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60 * 60) + "小时前"
        } else if (difference > 1000 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60) + "分钟前"
        } else {
            // Under one minute, seconds are shown. A switchTime in the future gives a negative
            // difference and a negative count.
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / 1000 + "秒前"
        }
        //设置电池电量和设备状态
        when (device.od) {
            "0FBF0202" -> {
                // An empty dianya string must be checked before toFloat(), which would throw on
                // it. A non-numeric string still throws there.
                val action = Gson().fromJson(device.actions, SensorAction::class.java)
                //电量有效时,显示电池电量
                if (action.dianya.length > 0 && action.dianya.toFloat() > 0) {
                    // The icon is only made visible or hidden inside this device type. Other od
                    // values leave whatever visibility a recycled holder had.
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
                    //设置电池电量图片
                    if (action.dianya.toFloat() > 75 && action.dianya.toFloat() <= 100) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
                    } else if (action.dianya.toFloat() > 0 && action.dianya.toFloat() <= 25) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
                    } else if (action.dianya.toFloat() > 25 && action.dianya.toFloat() <= 50) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
                    } else if (action.dianya.toFloat() > 50 && action.dianya.toFloat() <= 75) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
                    }
                }
                //电量无效时,不显示电池电量
                else {
                    // Without this, a recycled view could keep showing the previous device's
                    // battery icon.
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
                }
            }
        }
    }

    //设置音乐播放器ViewHolder数据
    private fun setMusicViewHolder(holder: RoomDeviceMusicViewHolder, device: Device) {
        //加载设备图片
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        //设置设备名字
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // The state text is set from a coroutine on the main thread. The write runs later than the
        // rest of the bind, so a holder rebound in between can briefly show this device's state.
        GlobalScope.safeLaunch {
            withContext(Dispatchers.Main) {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                // context is forced non-null, so this throws if the adapter has no context when
                // the coroutine runs.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))
            }
        }
    }

    //设置情景模式ViewHolder数据
    private fun setDeviceSceneViewHolder(holder: RoomDeviceSceneViewHolder, device: Device) {
        //加载设备图片
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        //设置设备名字
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        //设置时间
        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setTextColor(ContextCompat.getColor(context!!, R.color.grey5))
        // Same elapsed-time bucketing as the lock holder: the largest unit whose threshold is
        // strictly exceeded, truncated.
        val difference: Long = System.currentTimeMillis() - device.switchTime
        if (difference > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60 * 60 * 24) + "天前"
        } else if (difference > 1000 * 60 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60 * 60) + "小时前"
        } else if (difference > 1000 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60) + "分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / 1000 + "秒前"
        }
        // The state is always shown as normal here and does not depend on the device data.
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))
        when (device.od) {
            "0FAA8A08", "0FAA8A07" -> {
                //设置电池电量和设备状态
                val action = Gson().fromJson(device.actions, SensorAction::class.java)
                //电量无效时不显示电池电量,否则显示
                if (action.dianya.length == 0 || action.dianya.toFloat() <= 0) {
                    // Empty or non-positive readings hide the icon. The length check must come
                    // first so toFloat() is not called on an empty string.
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE

                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
                    // Unlike the lock branch, the value here is compared on a small scale: above
                    // 3.1 is full, (2.9, 3.1] is 75, (2.7, 2.9] is 50, (2.5, 2.7] is 20, and
                    // anything in (0, 2.5] falls through to the low icon. Example: "2.8" shows the
                    // 50 icon, "2.4" shows the low icon.
                    if (action.dianya.toFloat() > 3.1) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
                    } else if (action.dianya.toFloat() > 2.5 && action.dianya.toFloat() <= 2.7) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
                    } else if (action.dianya.toFloat() > 2.7 && action.dianya.toFloat() <= 2.9) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
                    } else if (action.dianya.toFloat() > 2.9 && action.dianya.toFloat() <= 3.1) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
                    }
                }
            }
        }
    }
}
