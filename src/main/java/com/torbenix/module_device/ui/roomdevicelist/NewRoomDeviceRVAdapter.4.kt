package com.torbenix.module_device.ui.roomdevicelist

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.PlugAction
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import java.text.DecimalFormat
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewRoomDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * 简单的设备ViewHolder（不可控类）
     */
    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * 拥有开关功能的设备ViewHolder
     */
    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            // 振动器（点击开关的时候反馈）
            var vib: Vibrator? = null
            // The non-null assertion throws during holder creation if the system returns no
            // Vibrator.
            vib = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            // Vibrates on every checked change that raises an event, whichever way the switch
            // moves.
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { _, _ ->
                vib?.vibrate(50)
            }
        }
    }

    /**
     * 给简单的设备ViewHolder 设置数据
     */
    private fun setSimpleViewHolder(holder: RoomDeviceSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
        // Types 71 and 4 to 8 hide the time line; every other type shows time elapsed since
        // switchTime.
        when (device.type) {
            71 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
            }
            4, 5, 6, 7, 8 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.VISIBLE
                // interval is milliseconds since switchTime; each branch divides by the largest
                // unit it exceeds and truncates, e.g. 90,000 ms passes the 60 * 1000 test and
                // shows 1 minute, and 3,600,000 ms exactly is not above one hour, so it shows 60
                // minutes.
                val interval = System.currentTimeMillis() - device.switchTime
                // Thresholds use strict >, so a value exactly on a boundary falls to the smaller
                // unit; a switchTime in the future makes interval negative and lands in the
                // seconds branch.
                if (interval > 24 * 3600 * 1000) {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${(interval / (24 * 3600 * 1000)).toString()}天前"
                } else if (interval > 3600 * 1000) {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${(interval / (3600 * 1000)).toString()}小时前"
                } else if (interval > 60 * 1000) {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${(interval / (60 * 1000)).toString()}分钟前"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${(interval / 1000).toString()}秒前"
                }
            }
        }
    }

    /**
     * 给拥有开关功能的设备ViewHolder 设置数据
     */
    @SuppressLint("SetTextI18n")
    private fun setSwitchViewHolder(holder: RoomDeviceSwitchViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Rows are recycled, so each branch sets visibility for the views it uses; the state view
        // is left as previously bound in the "on" plug branch apart from being hidden.
        when (device.od) {
            "0FC80402", "0FC80403" -> {

                // Only "01" counts as on; any other value, including null, takes the off path.
                if (device.switchState == "01") {
                    // The NoEvent setter keeps rebinding from firing the checked-change listener,
                    // so a recycled row does not vibrate on bind.
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
                    // With no stored actions a default PlugAction is used, so the power reading
                    // comes from its defaults.
                    var plugInfo = if (device.actions == null) {
                        PlugAction()
                    } else {
                        Gson().fromJson(device.actions, PlugAction::class.java)
                    }

                    Log.d("setSwitchViewHolder: ", plugInfo.dianliang)
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.INVISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.VISIBLE

                    // The two-decimal pattern guarantees exactly two digits after the point, so
                    // the span from indexOf(".")+1 to lastIndexOf(".")+3 covers those two digits;
                    // e.g. 12.5 formats to "12.50" and "50" is coloured. A non-numeric dianliang
                    // throws here.
                    var style = SpannableString(DecimalFormat("0.00").format(plugInfo.dianliang.toDouble()))
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#E35454")), style.indexOf(".") + 1, style.lastIndexOf(".") + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    holder.itemView.findViewById<TextView>(R.id.tv_log).text = style


                } else {
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.INVISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))
                }
            }
            "0FAA0902" -> {
               // For this od, "01" is shown as an alarm with a red state text instead of an on/off
               // label.
               if(device.switchState == "01"){
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility= View.GONE
                   holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility  = View.GONE
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility  = View.VISIBLE
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).setImageResource(R.drawable.icon_alarm)

                   holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "警报"
                   holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.red9))
                   holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)

               }else{
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility= View.VISIBLE
                   holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility  = View.GONE
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility  = View.GONE
                   holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                   holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
                   holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)

               }

            }
            else -> {
                // The generic branch hides ll_log and always shows the state text, so a row
                // previously bound as a plug does not keep its power reading.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility  = View.GONE
                if (device.switchState == "01") {

                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已开启"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
                }
            }
        }

    }
}
