package com.torbenix.module_device.ui.roomdevicelist

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_index_room_device.view.*
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * Binds rows of a room's device list. The binding below is for sensor devices: it shows the name,
 * the time since the last switch, and a status line worked out from the device's parsed action
 * JSON.
 */
class NewIndexRoomDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * Adds no members of its own. It only marks which bind path a row takes while reusing the
     * layout of RoomDeviceViewHolder.
     */
    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Fills one sensor row. Which branch runs depends on odIndex, then deviceType, and for "0FAA"
     * also productType. Inside each branch, the flags are checked in a fixed priority order, and
     * only the first one equal to "01" decides the icon, text and colour.
     */
    private fun setSensorViewHolder(holder: RoomDeviceSensorViewHolder, device: Device) {
        /**
         * Rows are recycled, so the three indicator icons are hidden first. Each branch below then
         * makes visible only the ones that apply, so no icon is left over from a device shown
         * earlier in the same view.
         */
        holder.itemView.iv_device_state.visibility = View.INVISIBLE
        holder.itemView.iv_device_roombattery.visibility = View.INVISIBLE
        holder.itemView.iv_device_online.visibility = View.INVISIBLE
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.iv_device)
        holder.itemView.tv_device_name.text = device.name
        // Time elapsed since the last state change, shown in the largest fitting unit
        val currentTimeMillis = System.currentTimeMillis()-device.switchTime
        /**
         * The thresholds use a strict greater-than, so exactly one day still falls through to
         * hours and shows "24小时前". The Int products stay small (86,400,000 for a day) and are
         * widened when compared with the Long difference.
         */
        if(currentTimeMillis>1000*60*60*24){
            // Integer division truncates. For example, 90,000,000 ms shows "1天前", and 5,400,000 ms
            // (90 minutes) further down shows "1小时前".
            holder.itemView.tv_sensor_time.text = (currentTimeMillis/(1000*60*60*24)).toString()+"天前"
        }else{
            if (currentTimeMillis>1000*60*60){
                holder.itemView.tv_sensor_time.text = (currentTimeMillis/(1000*60*60)).toString()+"小时前"
            }else{
                if (currentTimeMillis>1000*60){
                    holder.itemView.tv_sensor_time.text = (currentTimeMillis/(1000*60)).toString()+"分钟前"
                }else{
                    // Anything up to one minute lands here, including differences under a second,
                    // which show "0秒前". A switchTime later than the device clock gives a negative
                    // count.
                    holder.itemView.tv_sensor_time.text = (currentTimeMillis/(1000)).toString()+"秒前"
                }
            }
        }
        /**
         * Parsed again on every bind. The result is used below without a null check, so
         * device.actions is expected to hold a JSON object that maps onto SensorAction.
         */
        val action = Gson().fromJson(device.actions, SensorAction::class.java)

        /**
         * Combinations not listed in these when blocks fall through without touching the status
         * text or colour.
         */
        when (device.odIndex) {
            "0FBE" -> {
                when (device.deviceType) {
                    "01" -> {
                        // Called before the state checks in most branches. Branch "0FB4" and
                        // productTypes "02" and "04" under "0FAA" skip it.
                        getdianliang(action, holder)
                        // A tamper flag takes precedence over the on/off state. The online icon is
                        // shown only when there is no tamper.
                        if (action.tamperState == "01") {
                            holder.itemView.iv_device_state.visibility = View.VISIBLE
                            holder.itemView.iv_device_state.setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.tv_device_state.text = "设备松动"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.yellow
                                )
                            )
                        } else {
                            // Shown for both the on and off states, but not while tampered.
                            holder.itemView.iv_device_online.visibility = View.VISIBLE
                            if (action.switchState == "01") {
                                holder.itemView.tv_device_state.text = "已开启"
                                holder.itemView.tv_device_state.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.app_color
                                    )
                                )
                            } else {
                                holder.itemView.tv_device_state.text = "已关闭"
                                holder.itemView.tv_device_state.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.grey5
                                    )
                                )
                            }
                        }
                    }
                    "05" -> {

                        getdianliang(action, holder)
                        // An alarm outranks tamper here. If both flags are "01", only "溢出" is
                        // shown.
                        if (action.alarmState == "01") {
                            holder.itemView.iv_device_state.visibility = View.VISIBLE
                            holder.itemView.iv_device_state.setImageResource(R.drawable.icon_yichu)
                            holder.itemView.tv_device_state.text = "溢出"
                            holder.itemView.tv_device_state.setTextColor(Color.parseColor("#FF6C00"))

                        } else if (action.fangChaiState == "01") {
                            holder.itemView.iv_device_state.visibility = View.VISIBLE
                            holder.itemView.iv_device_state.setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.tv_device_state.text = "设备松动"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.yellow
                                )
                            )
                        } else {
                            // The online icon appears only in the normal state. Both warning
                            // states leave it hidden, as reset at the top.
                            holder.itemView.tv_device_state.text = "正常"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.app_color
                                )
                            )
                            holder.itemView.iv_device_online.visibility = View.VISIBLE
                        }

                    }
                    "07" -> {
                        getdianliang(action, holder)
                        if (action.alarmState == "01") {
                            holder.itemView.iv_device_state.visibility = View.VISIBLE
                            holder.itemView.iv_device_state.setImageResource(R.drawable.icon_alarm)
                            holder.itemView.tv_device_state.text = "警报"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.red9
                                )
                            )
                        } else if (action.fangChaiState == "01") {
                            // Same effect as the other tamper branches. Here the image is set
                            // before the visibility is changed.
                            holder.itemView.iv_device_state.setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.iv_device_state.visibility = View.VISIBLE
                            holder.itemView.tv_device_state.text = "设备松动"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.yellow
                                )
                            )
                        } else {
                            holder.itemView.tv_device_state.text = "正常"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.app_color
                                )
                            )
                            holder.itemView.iv_device_online.visibility = View.VISIBLE
                        }
                    }
                    "A0" -> {
                        getdianliang(action, holder)
                        // The raw temp and humidity values are concatenated as they are, with no
                        // formatting or rounding. No alarm or tamper checks apply to this type.
                        holder.itemView.tv_device_state.text =
                            "温度" + action.temp + "℃"+" 湿度" + action.humidity + "%"
                        holder.itemView.tv_device_state.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.app_color
                            )
                        )
                        holder.itemView.iv_device_online.visibility = View.VISIBLE
                    }
                    "04" -> {
                        getdianliang(action, holder)
                        // The order is SOS, then presence (alarmState), then tamper. A device
                        // reporting several flags shows only the highest one.
                        if (action.sosState == "01") {
                            holder.itemView.iv_device_state.visibility = View.VISIBLE
                            holder.itemView.iv_device_state.setImageResource(R.drawable.icon_alarm)
                            holder.itemView.tv_device_state.text = "警报"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.red9
                                )
                            )
                        } else if (action.alarmState == "01") {
                            holder.itemView.iv_device_state.visibility = View.VISIBLE
                            holder.itemView.iv_device_state.setImageResource(R.drawable.icon_youren)
                            holder.itemView.tv_device_state.text = "有人"
                            holder.itemView.tv_device_state.setTextColor(Color.parseColor("#891FFF"))
                        } else if (action.fangChaiState == "01") {
                            holder.itemView.iv_device_state.visibility = View.VISIBLE
                            holder.itemView.iv_device_state.setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.tv_device_state.text = "设备松动"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.yellow
                                )
                            )
                        } else {
                            holder.itemView.tv_device_state.text = "正常"
                            holder.itemView.tv_device_state.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.app_color
                                )
                            )
                            holder.itemView.iv_device_online.visibility = View.VISIBLE
                        }
                    }
                }
            }
            "0FB4" -> {

                // The same text as deviceType "A0" under "0FBE", but here deviceType is not
                // checked and no battery display is updated.
                holder.itemView.tv_device_state.text =
                    "温度" + action.temp + "℃"+" 湿度" + action.humidity + "%"
                holder.itemView.tv_device_state.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_color
                    )
                )
                holder.itemView.iv_device_online.visibility = View.VISIBLE
            }
            "0FAA" -> {
                // Only deviceType "81" is handled under "0FAA". For any other type, only the name,
                // image and time are updated.
                if (device.deviceType == "81") {
                   when(device.productType){
                       "02"->{
                           if (action.alarmState == "01") {
                               holder.itemView.iv_device_state.visibility = View.VISIBLE
                               holder.itemView.iv_device_state.setImageResource(R.drawable.icon_alarm)
                               holder.itemView.tv_device_state.text = "警报"
                               holder.itemView.tv_device_state.setTextColor(
                                   ContextCompat.getColor(
                                       context,
                                       R.color.red9
                                   )
                               )
                           } else if (action.fangChaiState == "01") {
                               holder.itemView.iv_device_state.visibility = View.VISIBLE
                               holder.itemView.iv_device_state.setImageResource(R.drawable.icon_warn_loose)
                               holder.itemView.tv_device_state.text = "设备松动"
                               holder.itemView.tv_device_state.setTextColor(
                                   ContextCompat.getColor(
                                       context,
                                       R.color.yellow
                                   )
                               )
                           } else {
                               holder.itemView.tv_device_state.text = "正常"
                               holder.itemView.tv_device_state.setTextColor(
                                   ContextCompat.getColor(
                                       context,
                                       R.color.app_color
                                   )
                               )
                               holder.itemView.iv_device_online.visibility = View.VISIBLE
                           }
                       }
                       "05"->{
                           getdianliang(action, holder)
                           // This productType checks SOS and presence but never fangChaiState, so
                           // tamper is not displayed. Unlike "04" under "0FBE", SOS uses icon_sos
                           // here.
                           if (action.sosState == "01") {
                               holder.itemView.iv_device_state.visibility = View.VISIBLE
                               holder.itemView.iv_device_state.setImageResource(R.drawable.icon_sos)
                               holder.itemView.tv_device_state.text = "警报"
                               holder.itemView.tv_device_state.setTextColor(
                                   ContextCompat.getColor(
                                       context,
                                       R.color.red9
                                   )
                               )}else if( action.alarmState == "01"){
                               holder.itemView.iv_device_state.visibility = View.VISIBLE
                               holder.itemView.iv_device_state.setImageResource(R.drawable.icon_youren)
                               holder.itemView.tv_device_state.text = "有人"
                               holder.itemView.tv_device_state.setTextColor(
                                   Color.parseColor(
                                       "#891FFF"
                                   )
                               )
                           } else {
                               holder.itemView.tv_device_state.text = "正常"
                               holder.itemView.tv_device_state.setTextColor(
                                   ContextCompat.getColor(
                                       context,
                                       R.color.app_color
                                   )
                               )
                               holder.itemView.iv_device_online.visibility = View.VISIBLE
                           }

                       }
                       "03"->{
                           getdianliang(action, holder)
                           if (action.alarmState == "01") {
                               holder.itemView.iv_device_state.visibility = View.VISIBLE
                               holder.itemView.iv_device_state.setImageResource(R.drawable.icon_alarm)
                               holder.itemView.tv_device_state.text = "警报"
                               holder.itemView.tv_device_state.setTextColor(
                                   ContextCompat.getColor(
                                       context,
                                       R.color.red9
                                   )
                               )
                           } else if (action.fangChaiState == "01") {
                               holder.itemView.iv_device_state.visibility = View.VISIBLE
                               holder.itemView.iv_device_state.setImageResource(R.drawable.icon_warn_loose)
                               holder.itemView.tv_device_state.text = "设备松动"
                               holder.itemView.tv_device_state.setTextColor(
                                   ContextCompat.getColor(
                                       context,
                                       R.color.yellow
                                   )
                               )
                           } else {
                               holder.itemView.tv_device_state.text = "正常"
                               holder.itemView.tv_device_state.setTextColor(
                                   ContextCompat.getColor(
                                       context,
                                       R.color.app_color
                                   )
                               )
                               holder.itemView.iv_device_online.visibility = View.VISIBLE
                           }
                       }
                        "04"->{
                            // The same alarm, tamper and normal order as productType "02", also
                            // without a call to getdianliang.
                            if (action.alarmState == "01") {
                                holder.itemView.iv_device_state.visibility = View.VISIBLE
                                holder.itemView.iv_device_state.setImageResource(R.drawable.icon_alarm)
                                holder.itemView.tv_device_state.text = "警报"
                                holder.itemView.tv_device_state.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.red9
                                    )
                                )
                            } else if (action.fangChaiState == "01") {
                                holder.itemView.iv_device_state.visibility = View.VISIBLE
                                holder.itemView.iv_device_state.setImageResource(R.drawable.icon_warn_loose)
                                holder.itemView.tv_device_state.text = "设备松动"
                                holder.itemView.tv_device_state.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.yellow
                                    )
                                )
                            } else {
                                holder.itemView.tv_device_state.text = "正常"
                                holder.itemView.tv_device_state.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.app_color
                                    )
                                )
                                holder.itemView.iv_device_online.visibility = View.VISIBLE
                            }
                        }
                   }
                }
            }
        }
    }
}
