package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * The adapter binds three row styles: plain device, plain WiFi device and switch/alarm device.
 * Each style has its own setter that fills the holder from a Device.
 */
class NewIndexRoomDeviceRVAdapter :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    //普通设备样式
    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    //普通WiFi设备样式
    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomRalarmSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            var vibrator: Vibrator? = null
            // The vibrator is looked up once per holder, not once per toggle.
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    // Only react to user toggles, not to programmatic state updates
                    if (buttonView.isPressed) {
                        vibrator?.vibrate(100)
                        // A holder with no bound item vibrates but sends no callback.
                        item?.let {
                            onClick(
                                itemView,
                                if (isChecked) 2 else 3,
                                layoutPosition,
                                it
                            )
                        }
                    }
                }
        }
    }

    private fun setWiFiSimpleViewHolder(holder: RoomWiFiDeviceSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // The state text is always "正常" in app_color, whatever the device reports.
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.app_color
            )
        )
        // In the else branch, iv_device_online is never set. Its visibility is whatever the layout
        // or an earlier bind left.
        when (device.type) {
            // These types hide both the sensor time and the online icon. INVISIBLE keeps their
            // layout space, so the row height stays the same.
            2, 4, 5, 6, 7, 8 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.INVISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.VISIBLE
                // s is the elapsed time in milliseconds since device.switchTime. Each branch
                // divides with integer truncation. For example, 90,000 ms gives "1分钟前" and
                // 7,500,000 ms gives "2小时前".
                val s = System.currentTimeMillis() - device.switchTime
                // The comparisons are strict. Exactly 60,000 ms falls through to "60秒前", and
                // exactly 86,400,000 ms shows "24小时前".
                when {
                    // 24 * 3600 * 1000 = 86,400,000, which fits in Int, so the constant does not
                    // overflow before it is compared with the Long.
                    s > 24 * 3600 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (24 * 3600 * 1000)).toString() + "天前"
                        // Each branch returns right after setting the text. Nothing runs after the
                        // when.
                        return
                    }
                    s > 60 * 60 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (60 * 60 * 1000)).toString() + "小时前"
                        return
                    }
                    s > 60 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (60 * 1000)).toString() + "分钟前"
                        return
                    }
                    else -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / 1000).toString() + "秒前"
                        return
                    }
                }
            }
        }
    }

    private fun setSimpleViewHolder(holder: RoomDeviceSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.app_color
            )
        )
        when (device.type) {
            // Here type 71 also hides the time, but the WiFi list above does not. This holder
            // never changes the online icon.
            4, 5, 6, 7, 8,
            71 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.VISIBLE
                val s = System.currentTimeMillis() - device.switchTime
                when {
                    s > 24 * 3600 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (24 * 3600 * 1000)).toString() + "天前"
                        return
                    }
                    s > 60 * 60 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (60 * 60 * 1000)).toString() + "小时前"
                        return
                    }
                    s > 60 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (60 * 1000)).toString() + "分钟前"
                        return
                    }
                    else -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / 1000).toString() + "秒前"
                        return
                    }
                }
            }
        }
    }

    private fun setRalarmSwitchViewHolder(holder: RoomRalarmSwitchViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // For this od value, switchState "01" shows the alarm icon, the "警报" text in red9 and a
        // checked switch. Any other state shows the online icon and "正常". Other devices show "已开启"
        // or "已关闭" instead.
        if (device.od == "0FAA0902") {
            if (device.switchState == "01") {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
                // Only the alarm case shows iv_device_state1. The normal od case hides it, and the
                // non-od case leaves it untouched.
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1)
                    .setImageResource(R.drawable.icon_alarm)
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "警报"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.red9))
                // The NoEvent setter stops binding from calling the checked-change listener.
                // Without it, recycling a row would send a toggle callback.
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.app_color))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        } else {
            // Only this branch makes tv_device_state visible explicitly. The od branch relies on
            // it already being visible.
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.VISIBLE
            // ll_log is hidden in every branch of this bind.
            holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
            if (device.switchState == "01") {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已开启"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.app_color))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey5))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        }
    }
}
