package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewIndexRoomHomeDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceSensorViewHolder (itemView: View) : RoomDeviceViewHolder(itemView)

    // Binds a sensor device to its row: state icons, texts, colors and the elapsed-time label.
    private fun setSensorViewHolder(holder: RoomDeviceSensorViewHolder, device: Device){
        /**
         * The three indicator icons are hidden first because rows are recycled; each branch below
         * re-shows only the icons it needs, so an unmatched code leaves all three hidden.
         */
        holder.itemView.findViewById<ImageView>(R.id.iv_device_state).visibility = View.INVISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.INVISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.INVISIBLE
        ImageLoader.loadImage(device.imgUrl ?:"", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        /**
         * If switchTime lies ahead of the device clock, timeDiff is negative, every threshold test
         * fails, and the label shows a negative second count such as "-3秒前".
         */
        val time = System.currentTimeMillis()
        val timeDiff = time-device.switchTime
        when {
            // Thresholds are checked from largest unit down and use integer division, so
            // 90,000,000 ms (25 hours) shows "1天前" and 5,400,000 ms (90 minutes) shows "1小时前".
            // Each boundary is exclusive: exactly 86,400,000 ms falls through to the hour branch
            // and shows "24小时前".
            timeDiff > (24 * 60 * 60 * 1000) -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText((timeDiff/(24*60*60*1000)).toString()+"天前")
            }
            timeDiff > (60 * 60 * 1000) -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText((timeDiff/(60*60*1000)).toString()+"小时前")
            }
            timeDiff > 60 * 1000 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText((timeDiff/(60*1000)).toString()+"分钟前")
            }
            else -> {
                // Anything up to a full minute lands here, so 60,000 ms shows "60秒前" rather than
                // one minute.
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText((timeDiff/1000).toString()+"秒前")
            }
        }
        /**
         * The same SensorAction shape is parsed for every sensor kind; each branch reads only the
         * fields relevant to its device, and fields absent from the JSON are left unset by Gson.
         */
        val action = Gson().fromJson(device.actions,SensorAction::class.java)
        /**
         * Rows are classified by odIndex, then deviceType, then productType. A combination not
         * listed below sets no state text, color or icon, so whatever those views held from a
         * previous binding stays on screen.
         */
        when(device.odIndex){
            "0FAA"->{
                when(device.deviceType){
                    "81"->{
                        // Product types "03" and "05" refresh the battery indicator through
                        // getdianliang; "02" and "04" leave the battery icon hidden.
                        when(device.productType){
                            "02"->{
                                // Alarm is checked before the tamper flag, so a device reporting
                                // both shows only the alarm state.
                                if(action.alarmState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.red9))
                                }else if(action.fangChaiState=="01") {
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.yellow))
                                }else{
                                    // Only the normal state shows the online icon; alarm and
                                    // tamper states show the state icon instead.
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                                }
                            }
                            "03"->{
                                getdianliang(action,holder)
                                if(action.alarmState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.red9))
                                }else if(action.fangChaiState=="01") {
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.yellow))
                                }else{
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                                }
                            }
                            "04"->{
                                if(action.alarmState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.red9))
                                }else if(action.fangChaiState=="01") {
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.yellow))
                                }else{
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                                }
                            }
                            "05"->{
                                getdianliang(action,holder)
                                // For this product, SOS outranks alarmState, and alarmState is
                                // shown as presence ("有人") with its own icon and a fixed purple
                                // color rather than as an alarm.
                                if(action.sosState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_sos)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.red9))
                                }else if(action.alarmState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_youren)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="有人"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(Color.parseColor("#891FFF"))
                                }else{
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                                }
                            }
                        }
                    }
                }
            }
            "0FB4"->{
                // This odIndex shows readings for every deviceType and does not touch the battery
                // indicator; the temp and humidity values are concatenated as given, so an absent
                // field appears as the text "null".
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="温度"+action.temp+"℃ 湿度"+action.humidity+"%"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
            }
            "0FBE"->{
                when(device.deviceType){
                    "01"->{
                        getdianliang(action,holder)
                        // For this device type the tamper flag is read from tamperState, not
                        // fangChaiState as in the other branches, and it hides the on/off text
                        // entirely.
                        if(action.tamperState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.yellow))
                        }else{
                            // The online icon is shown whether the switch reads open or closed;
                            // only the text and color differ.
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                            // Any switchState other than "01", including an absent one, is shown
                            // as closed.
                            if (action.switchState=="01"){
                                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="已开启"
                                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                            }else{
                                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="已关闭"
                                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.grey5))
                            }
                        }
                    }
                    "07"->{
                        getdianliang(action,holder)
                        if(action.alarmState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.red9))
                        }else if(action.fangChaiState=="01") {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.yellow))
                        }else{
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                        }
                    }
                    "04"->{
                        getdianliang(action,holder)
                        // Priority here is SOS, then presence, then tamper, then normal. Unlike
                        // the "05" product above, SOS uses the general alarm icon.
                        if(action.sosState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.red9))
                        }else if(action.alarmState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_youren)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="有人"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(Color.parseColor("#891FFF"))
                        }else if(action.fangChaiState.equals("01")) {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.yellow))
                        }else{
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                        }
                    }
                    "A0"->{
                        getdianliang(action,holder)
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="温度"+action.temp+"℃ 湿度"+action.humidity+"%"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                    }
                    "05"->{
                        getdianliang(action,holder)
                        // For this device type alarmState means overflow ("溢出") with its own icon
                        // and a fixed orange color; tamper is checked only when no overflow is
                        // reported.
                        if(action.alarmState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_yichu)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="溢出"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(Color.parseColor("#FF6C00"))
                        }else if(action.fangChaiState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.yellow))
                        }else{
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(getContext(),R.color.app_color))
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        }


    }

}
