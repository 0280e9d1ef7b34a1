package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.roomdevicelist.RoomDeviceListViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.ACPanelAction
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.torbenix.service_device.deviceaction.HeaterAction
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.imageloader.ImageLoader

class NewIndexRoomHomeDeviceRVAdapter(val viewModel: RoomDeviceListViewModel) :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * The click reports adapterPosition when the tap happens, so it follows later inserts and
     * removals. It can be RecyclerView.NO_POSITION while a layout is pending.
     */
    open inner class RoomDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.iv_device).setOnClickListener {
                // Only the device image is clickable here. Listeners for the rest of the row are
                // up to each subclass.
                onItemClickListener?.invoke(it, adapterPosition)
            }
        }
    }

    /**
     * This holder has no click wiring. Add tiles are handled apart from the device click listener.
     */
    class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // Shows the battery icon by the sensor's reported voltage
    private fun getdianliang(action: SensorAction, holder: RoomDeviceSensorViewHolder) {
        /**
         * The voltage string must parse as a float, or toFloat throws. An empty or non-positive
         * reading hides the icon instead of showing an empty battery.
         */
        if( action.dianya.isNotEmpty() && action.dianya.toFloat() > 0){
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                .visibility = View.VISIBLE
            // Bands are checked top down. Above 3.1 shows full, (2.9, 3.1] shows 75, (2.7, 2.9]
            // shows 50 and (2.5, 2.7] shows 20. For example, 2.8 falls in the 50 band.
            if( action.dianya.toFloat() > 3.1 ){
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_ample)
            }else if (action.dianya.toFloat() > 2.5 && action.dianya.toFloat() <=2.7){
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_ample20)
            }else if (action.dianya.toFloat() > 2.7 && action.dianya.toFloat() <=2.9){
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_ample50)
            }else if (action.dianya.toFloat() > 2.9 && action.dianya.toFloat() <=3.1){
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_ample75)
            }
            else {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_short)
            }
        }else{
            // The icon is hidden explicitly because recycled holders may still show it from an
            // earlier sensor.
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                .visibility = View.GONE
        }
    }


    private fun setCenterAcTempControlViewHolder(
        holder: RoomDeviceCenterAcTempControlViewHolder,
        device: Device
    ) {
        // An empty string is passed when imgUrl is null, so the loader always receives a non-null
        // path.
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Without stored actions there is no state to read, so the tile shows as off in grey.
        if (device.actions == null) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey5
                )
            )
        } else {
                // Only type 71 is parsed. For any other type with actions, the state text and
                // colour are left as bound before, which may be from a recycled row.
                if (device.type == 71) {
                val action = Gson().fromJson(device.actions, CenterAcAction::class.java)
                // The switch state is compared as a string, so only exactly "01" counts as on.
                if (action.switchState.equals("01")) {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "温度${action.setTemperature}℃"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.app_color
                        )
                    )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey5
                        )
                    )
                }
            }
        }
    }

    /**
     * State depends on device.type, and for type 1 also on odIndex or od. Each branch parses
     * actions with its own Gson model. Combinations not listed here leave the state view as it
     * was.
     */
    private fun setTempControlViewHolder(
        holder: RoomDeviceTempControlViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        if (device.actions == null) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey5
                )
            )
        } else {
            // For type 4, on or off comes from the parsed boolean isOpen and not from a
            // switch-state string.
            if (device.type == 4) {
                val action = Gson().fromJson(device.actions, ACAction::class.java)
                if (action.isOpen) {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "温度${action.tem}℃"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.app_color
                        )
                    )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey5
                        )
                    )
                }
            } else if (device.type == 1) {
                // Type 1 devices share one type code. Telling them apart by odIndex or od selects
                // which action model the JSON is read into.
                if (device.odIndex == "0FAC") {
                    val action = Gson().fromJson(device.actions, ACPanelAction::class.java)
                    if (action.switchState == "01") {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                            "温度${action.temperature}℃"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.app_color
                            )
                        )
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.grey5
                            )
                        )
                    }
                } else if (device.od == "0FE60206") {
                    val action = Gson().fromJson(device.actions, HeaterAction::class.java)
                    if (action.switchState == "01") {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                            "温度${action.temperature}℃"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.app_color
                            )
                        )
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.grey5
                            )
                        )
                    }
                }
            }
        }
    }

    fun queryMusicBgPlaying(device: Device){
        // Each call starts a new Main-dispatcher scope that is tied to no lifecycle. The query
        // keeps running even if the adapter is discarded. Errors are handled inside safeLaunch.
        CoroutineScope(Dispatchers.Main).safeLaunch {
            viewModel.queryMusicBgPlaying(device)
        }
    }
}
