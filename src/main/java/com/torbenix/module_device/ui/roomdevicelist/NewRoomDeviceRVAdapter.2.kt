package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.AirConditioningPartnerAction
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * Binds room devices to a view holder chosen per device kind. Each holder subclass only tags which
 * layout and binder apply, and the shared views come from RoomDeviceViewHolder.
 */
class NewRoomDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            var vibrator: Vibrator? = null
            // The !! fails construction if the system returns no Vibrator service. Once past it,
            // the nullable local and the safe call below never see null.
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            // The listener is attached once per holder, not on each bind, so rebinding does not
            // stack listeners. isPressed separates user taps from programmatic setChecked calls
            // made during binding.
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { buttonView, _ ->
                // Only give feedback for changes made by the user
                if (buttonView.isPressed) {
                    vibrator?.vibrate(50)
                }
            }
        }
    }

    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            var vibrator: Vibrator? = null
            // The !! fails construction if the system returns no Vibrator service. Once past it,
            // the nullable local and the safe call below never see null.
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { buttonView, _ ->
                // Only give feedback for changes made by the user
                if (buttonView.isPressed) {
                    vibrator?.vibrate(50)
                }
            }
        }
    }

    
    /**
     * Holders are matched by runtime type. A holder type not listed in the when is left unbound,
     * with no error. A null item at the position skips binding entirely.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.run {
            when (holder) {
                is RoomDeviceSwitchViewHolder -> setSwitchViewHolder(holder, this)
                is RoomDeviceSimpleViewHolder -> setSimpleViewHolder(holder, this)
                is RoomWiFiDeviceSimpleViewHolder -> setWiFiSimpleViewHolder(holder, this)
                is RoomDeviceOfflineViewHolder -> setOfflineViewHolder(holder, this)
                is RoomDeviceCurtainViewHolder -> setCurtainViewHolder(holder, this)
                is RoomDeviceSensorViewHolder -> setSensorViewHolder(holder, this)
                is RoomDeviceSceneViewHolder -> setDeviceSceneViewHolder(holder, this)
                is RoomDeviceClothesHangerViewHolder -> setClothesHangerViewHolder(holder, this)
                is RoomDeviceTempControlViewHolder -> setTempControlViewHolder(holder, this)
                is RoomDeviceCenterAcTempControlViewHolder ->setCenterAcTempControlViewHolder(holder,this)
                is RoomDeviceTemperatureControlViewHolder -> setTemperatureViewHolder(holder, this)
                is RoomDeviceMusicViewHolder -> setMusicViewHolder(holder, this)
                is RoomDeviceAirSimpleViewHolder -> setAirViewHolder(holder, this)
                is RoomDeviceAirParherViewHolder -> setAirParherViewHolder(holder, this)
                is RoomDeviceWiFiCurtainViewHolder -> setWiFiCurtainViewHolder(holder,this)
                is RoomDeviceLockViewHolder -> setLockViewHolder(holder,this)
            }
        }
    }

    private fun setAirViewHolder(holder: RoomDeviceAirSimpleViewHolder, device: Device) {
        // A missing image URL is passed as an empty string, so the load call always receives a
        // non-null value.
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Gson returns null for null or empty actions, which the let below skips. Malformed JSON
        // throws instead of being skipped.
        val actions = Gson().fromJson(
            device.actions, NtelligentAirConditionerAction::class.java
        )
        // When actions is null, the state label is not touched, so it keeps whatever a recycled
        // holder last showed. The time label below is still updated.
        actions?.let {
            // Only "01" counts as on and only "02" counts as off. Any other switchState leaves the
            // state text and color as they were, which on a recycled holder may belong to a
            // previous device.
            if (it.switchState == "01") {
                // Unknown or missing fan speeds become an empty segment rather than hiding the
                // separators.
                val fanSpeed = if (!it.fanSpeed.isNullOrEmpty()) {
                    when (it.fanSpeed) {
                        "LOW" -> {
                            "低速"
                        }
                        "MID" -> {
                            "中速"
                        }
                        "HIGH" -> {
                            "高速"
                        }
                        "AUTO" -> {
                            "自动"
                        }
                        else -> ""
                    }
                }else {
                    ""
                }
                val mode=if(!it.mode.isNullOrEmpty()) {
                    when(it.mode){
                        "HEAT"->{
                            "制热"
                        }
                        "COLD"->{
                            "制冷"
                        }
                        "DEHUMIDIFICATION"->{
                            "除湿"
                        }
                        "FAN"->{
                            "新风"
                        }
                        else -> ""
                    }
                }else{
                    ""
                }
                // The product type decides which fields appear. "02_1" shows mode, speed and
                // temperature, "02_2" shows only temperature, and "02_3" shows only fan speed.
                // Other types leave the text unchanged, but it is still colored as on.
                when(device.productType){
                    "02_1"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "$mode | $fanSpeed | ${if(it.temperature.isNullOrEmpty()) "" else it.temperature+"℃" }"
                    }
                    "02_2"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "${if(it.temperature.isNullOrEmpty()) "" else it.temperature+"℃" }"
                    }
                    "02_3"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).apply {
                            text = "$fanSpeed"
                        }

                    }
                }
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(
                        ContextCompat.getColor(
                            context,
                            com.torbenix.module_device.R.color.app_color
                        )
                    )
            } else if ("02" == it.switchState) {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .apply{
                        text="已关闭"
                    }

                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey5))
            }

        }

        // Elapsed time since the last switch change, in milliseconds. The label uses the largest
        // unit that is strictly exceeded, truncated by integer division. For example, 90,000,000
        // ms is over one day (86,400,000), so it shows 1天前. Exactly 86,400,000 ms fails the strict
        // test and shows 24小时前. A negative difference, from a switchTime in the future, falls
        // through to the seconds branch.
        val currentTime = System.currentTimeMillis() - device.switchTime
        if (currentTime > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60 * 24)}天前"
        } else {
            if(currentTime>1000*60*60){
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60)}小时前"
            }else {
                if (currentTime > 1000 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${currentTime / (1000 * 60)}分钟前"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${currentTime / (1000)}秒前"
                }
            }
        }

    }

    /**
     * Air-conditioning partner devices encode wind speed and mode as two-digit codes, unlike the
     * named values used by NtelligentAirConditionerAction.
     */
    private fun setAirParherViewHolder(
        holder: RoomDeviceAirParherViewHolder, device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val actions = Gson().fromJson(
            device.actions, AirConditioningPartnerAction::class.java
        )
        actions?.let {
            // Every state other than "02" is treated as on, including an empty or unknown value,
            // so the detail line is shown unless the device reports off explicitly.
            if (!(it.switchState == "02")) {
                // isNotEmpty is called without a null check here, unlike the isNullOrEmpty checks
                // in setAirViewHolder. A JSON payload without windSpeed or temperature therefore
                // depends on how AirConditioningPartnerAction declares those fields.
                val windSpeed = if (it.windSpeed.isNotEmpty()) {
                    when (it.windSpeed) {
                        "02" -> {
                            "低速"
                        }
                        "03" -> {
                            "中速"
                        }
                        "04" -> {
                            "高速"
                        }
                        "05" -> {
                            "自动"
                        }
                        else -> ""
                    }
                } else {
                    ""
                }

                // Mode codes are mapped directly. Any code not listed leaves the mode segment
                // blank, but the separators are still shown, so the text may read " | 低速 | 26℃".
                val mode = when (it.mode) {
                    "04" -> {
                        "制热"
                    }
                    "03" -> {
                        "制冷"
                    }
                    "06" -> {
                        "送风"
                    }
                    "05" -> {
                        "除湿"
                    }
                    else -> ""
                }


                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "$mode | $windSpeed | ${if (it.temperature.isNotEmpty()) "${it.temperature}℃" else ""}"


                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(
                        ContextCompat.getColor(
                            context,
                            com.torbenix.module_device.R.color.app_color
                        )
                    )
            } else if (it.switchState == "02") {

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey5))
            }

        }

        // Elapsed time since the last switch change, in milliseconds, bucketed the same way as in
        // setAirViewHolder. For example, 7,200,001 ms is over one hour, so it shows 2小时前. Values
        // under one minute show whole seconds, so 999 ms shows 0秒前.
        val currentTime = System.currentTimeMillis() - device.switchTime
        if (currentTime > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60 * 24)}天前"
        } else {
            if(currentTime>1000*60*60){
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                    "${currentTime / (1000 * 60 * 60)}小时前"
            }else{
                if(currentTime>1000*60){
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${currentTime / (1000 * 60)}分钟前"
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${currentTime / (1000)}秒前"
                }
            }

        }

    }
}
