package com.torbenix.module_device.ui.roomdevicelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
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

/**
 * Binds Device rows for a room. The viewModel is held so item actions, such as the music query,
 * can be sent through it.
 */
class NewIndexRoomDeviceRVAdapter(
    val viewModel: RoomDeviceListViewModel
) : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * Adds no members of its own. The battery icon is bound through getdianliang.
     */
    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // Picks the battery icon from the sensor's reported voltage
    private fun getdianliang(action: SensorAction, holder: RoomDeviceSensorViewHolder) {
        /**
         * A blank voltage or one of zero or below hides the battery icon. A value of 2.6, for
         * example, shows the 20 icon, 3.0 shows the 75 icon and 3.2 shows the ample icon.
         */
        if (action.dianya.isNotEmpty() && action.dianya.toFloat() > 0) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility =
                View.VISIBLE
            // Each band is open below and closed above, so a reading exactly on 2.7, 2.9 or 3.1
            // takes the lower icon. Anything above zero and at most 2.5 reaches the final branch
            // and shows the short icon.
            if (action.dianya.toFloat() > (3.1)) {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_ample)
            } else if (action.dianya.toFloat() > (2.5) && action.dianya.toFloat() <= (2.7)) {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_ample20)
            } else if (action.dianya.toFloat() > (2.7) && action.dianya.toFloat() <= (2.9)) {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_ample50)
            } else if (action.dianya.toFloat() > (2.9) && action.dianya.toFloat() <= (3.1)) {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_ample75)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                    .setImageResource(R.drawable.icon_electricity_short)
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility =
                View.GONE
        }
    }

    /**
     * Binds a row for type 71 only. A null actions string is treated as switched off and shown
     * grey.
     */
    private fun setCenterAcTempControlViewHolder(
        holder: RoomDeviceCenterAcTempControlViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // With no actions JSON the device state is unknown, so the row shows the closed label
        // rather than a temperature.
        if (device.actions == null) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(ContextCompat.getColor(context, R.color.grey5))
        } else {
            // Only type 71 is parsed as CenterAcAction. For any other type the state text and
            // colour are not set here.
            if (device.type == 71) {
                val action: CenterAcAction = Gson().fromJson(
                    device.actions,
                    CenterAcAction::class.java
                )
                //01 开关打开
                if (action.switchState.equals("01")) {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "温度" + action.setTemperature + "℃"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.app_color
                            )
                        )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                        .setTextColor(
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
     * Chooses the parser from the type, and for type 1 also from odIndex or od. The same actions
     * JSON is read as a different class in each branch.
     */
    private fun setTempControlViewHolder(
        holder: RoomDeviceTempControlViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        if (device.actions == null) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(ContextCompat.getColor(context, R.color.grey5))
        } else {
            // Type 4 reports its on state as a boolean isOpen rather than a "01" switchState.
            if (device.type == 4) {
                val action: ACAction = Gson().fromJson(device.actions, ACAction::class.java)
                if (action.isOpen) {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "温度${action.tem}℃"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.app_color
                            )
                        )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.grey5
                            )
                        )
                }
            } else if (device.type == 1) {
                // A type 1 device matching neither odIndex "0FAC" nor od "0FE60206" is not parsed,
                // and its state text is left unset.
                if (device.odIndex == "0FAC") {
                    val action: ACPanelAction = Gson().fromJson(
                        device.actions,
                        ACPanelAction::class.java
                    )
                    //01 开关打开
                    if (action.switchState == "01") {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                            "温度" + action.temperature + "℃"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                            .setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.app_color
                                )
                            )
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                            "已关闭"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                            .setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.grey5
                                )
                            )
                    }
                } else if (device.od == "0FE60206") {
                    val action: HeaterAction = Gson().fromJson(
                        device.actions,
                        HeaterAction::class.java
                    )
                    //01 开关打开
                    if (action.switchState == "01") {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                            "温度" + action.temperature + "℃"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                            .setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.app_color
                                )
                            )
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                            "已关闭"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                            .setTextColor(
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


    /**
     * Runs on the main dispatcher in a fresh scope, so the launch is not tied to the adapter or
     * view lifecycle. safeLaunch wraps the view model call.
     */
    internal fun queryMusicBgPlaying(device: Device){
        CoroutineScope(Dispatchers.Main).safeLaunch {
            viewModel.queryMusicBgPlaying(device)
        }
    }

    /**
     * Base holder for most device rows. Only the device image gets the click listener, not the
     * whole row.
     */
    open inner class RoomDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.iv_device)
                .setOnClickListener(RoomDeviceViewHolderClickListener(this))
        }
    }



    /**
     * Unlike the device rows, the add row takes clicks across its whole item view.
     */
    inner class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(RoomDeviceAddViewHolderClickListener(this))
        }
    }



    inner class RoomDeviceAirParherViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView)




    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)




    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)
    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)
    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)
}
