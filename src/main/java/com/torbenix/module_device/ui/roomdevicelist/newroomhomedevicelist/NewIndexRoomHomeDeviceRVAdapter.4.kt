package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View
import android.widget.CompoundButton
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

class NewIndexRoomHomeDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * 简单设备
     */
    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * WiFI设备
     */
    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * 紧急按钮
     */
    inner class RoomRalarmSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            var vibrator: Vibrator? = null
            // Resolved once per holder, not per bind. The !! throws if the system has no Vibrator
            // service, so the ?. below never sees null.
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener(
                object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // A 50 ms pulse on every checked change, either direction; the listener
                        // only vibrates and sends no command to the device.
                        vibrator?.vibrate(50L)
                    }
                }
            )
        }
    }

    private fun setSimpleViewHolder(
        holder: RoomDeviceSimpleViewHolder,
        device: Device
    ) {
        // A null imgUrl is passed as an empty string; the view is always handed to the loader, so
        // a recycled row's old image is replaced.
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name)
            .text = device.name
        // The state is always "正常" here; the device's switch state is not read.
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state)
            .setTextColor(ContextCompat.getColor(context, R.color.app_color))
        when (device.type) {
            // These types show no elapsed time; the view is INVISIBLE rather than GONE so the row
            // keeps its layout size.
            4, 5, 6, 7, 8, 71 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                    .visibility = View.INVISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                    .visibility = View.VISIBLE
                // Elapsed time since switchTime, shown in the largest unit it exceeds, truncated.
                // E.g. 90,000,000 ms becomes "1天前", 7,200,001 ms becomes "2小时前", 60,000 ms exactly
                // becomes "60秒前" since each test is strictly greater. A switchTime later than now
                // gives a negative count of seconds.
                val time = System.currentTimeMillis() - device.switchTime
                if (time > 86400000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 86400000L}天前"
                else if (time > 3600000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 3600000L}小时前"
                else if (time > 60000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 60000L}分钟前"
                else
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${time / 1000L}秒前"
            }
        }

    }

    private fun setWiFiSimpleViewHolder(
        holder: RoomWiFiDeviceSimpleViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name)
            .text = device.name
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state)
            .setTextColor(ContextCompat.getColor(context, R.color.app_color))
        when (device.type) {
            // The type list differs from the simple holder: 2 is hidden here while 71 is not, and
            // the online icon is hidden too.
            2, 4, 5, 6, 7, 8 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                    .visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility =
                    View.INVISIBLE
            }
            else -> {
                // iv_device_online is only ever set INVISIBLE in this method, so a recycled holder
                // that showed a hidden-type device keeps it hidden.
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                    .visibility = View.VISIBLE
                val time = System.currentTimeMillis() - device.switchTime
                if (time > 86400000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 86400000L}天前"
                else if (time > 3600000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 3600000L}小时前"
                else if (time > 60000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 60000L}分钟前"
                else
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${time / 1000L}秒前"
            }
        }
    }

    private fun setRalarmSwitchViewHolder(
        holder: RoomRalarmSwitchViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name)
            .text = device.name

        // Only this od value gets the alarm layout (alarm icon, red "警报" text); every other device
        // in this holder shows an on/off label instead.
        if (device.od == "0FAA0902") {
            // Only "01" counts as active; any other value, including null, falls to the normal
            // branch.
            if (device.switchState == "01") {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility =
                    View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility =
                    View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1)
                    .setImageResource(R.drawable.icon_alarm)

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "警报"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.red9))

                // setCheckedImmediatelyNoEvent sets the switch without firing the listener from
                // the holder's init, so binding a recycled row never triggers the vibration; only
                // a user toggle does.
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                // Every visibility the alarm branch changes is set back here, because holders are
                // recycled and would otherwise keep the alarm layout of an earlier row.
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility =
                    View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility =
                    View.GONE

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.app_color))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        } else {
            // This branch never touches iv_device_online or iv_device_state1, so a recycled holder
            // keeps whatever visibility an earlier bind left on them.
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility =
                View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility =
                View.GONE
            if (device.switchState == "01") {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "已开启"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.app_color))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey5))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        }
    }

}
