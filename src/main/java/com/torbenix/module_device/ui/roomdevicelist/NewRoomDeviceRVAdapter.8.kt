package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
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
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.imageloader.ImageLoader

class NewRoomDeviceRVAdapter(val viewModel: RoomDeviceListViewModel) :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)
    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Switch rows attach their toggle listener once, when the holder is created, rather than on
     * every bind. The listener receives the holder itself, so it can look up the current position
     * when it fires.
     */
    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            // The listener needs a Vibrator for haptic feedback. The `!!` fails fast if the system
            // service is not available.
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(
                    RoomDeviceSwitchCheckedListener(
                        this,
                        vibrator
                    )
                )
        }
    }


    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Picks the battery icon for a sensor row from the voltage string in the action.
     */
    private fun getdianliang(action: SensorAction, holder: RoomDeviceSensorViewHolder){
        /**
         * The battery icon is shown only when the voltage string is non-empty and parses to a
         * value above zero. The visibility is set on both branches, so a recycled holder never
         * keeps a stale icon.
         */
        if (!action.dianya.isNullOrEmpty() && action.dianya.toFloat() > 0) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
            // Bands are checked from the top down: above 3.1 is full, then (2.5, 2.7], (2.7, 2.9]
            // and (2.9, 3.1]. Anything above 0 and up to 2.5 falls through to the low-battery
            // icon. For example, 2.8 shows the 50 icon and 2.4 shows the short icon.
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
        } else {
            //电压为空或者<=0 时隐藏
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
        }
    }




    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Fills a temperature-control row. Its state text is either "温度 N℃" in the app colour when the
     * device is on, or "已关闭" in grey.
     */
    private fun setTempControlViewHolder(holder: RoomDeviceTempControlViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        /**
         * With no actions JSON there is nothing to parse, so the row is shown as closed in grey
         * and parsing is skipped.
         */
        if (device.actions == null) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey5
                )
            )
            return
        }
        //判断设备
        if (device.type == 4) {
            val action = Gson().fromJson<ACAction>(device.actions, ACAction::class.java)
            if (action.isOpen) {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "温度" + action.tem + "℃"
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
            // Among type 1 devices, only odIndex "0FAC" (air-conditioning panel) and od "0FE60206"
            // (heater) get a state line. Both read switchState "01" as on.
            if (device.odIndex == "0FAC") {
                val action =
                    Gson().fromJson<ACPanelAction>(device.actions, ACPanelAction::class.java)
                if (action.switchState == "01") {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "温度" + action.temperature + "℃"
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
            } else if (device.od == "0FE60206") { //加热器
                val action =
                    Gson().fromJson<HeaterAction>(device.actions, HeaterAction::class.java)
                if (action.switchState == "01") {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "温度" + action.temperature + "℃"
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
     * Fills a central air-conditioning row with the same on/off text and colour rules as
     * setTempControlViewHolder.
     */
    private fun setCenterAcTempControlViewHolder(holder: RoomDeviceCenterAcTempControlViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Same closed-state fallback as the ordinary temperature row when the device has reported
        // no actions.
        if (device.actions == null) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey5
                )
            )
            return
        }
        //判断设备
        if (device.type == 0x47) { //中央空调
            val action = Gson().fromJson<CenterAcAction>(device.actions, CenterAcAction::class.java)
            if (action.switchState.equals("01")) {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "温度" + action.setTemperature + "℃"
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

    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceClothesHangerViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        /**
         * The open, stop and close buttons each get their own listener. All three share one
         * Vibrator for feedback.
         */
        init {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open)
                .setOnClickListener(ClothesHangerOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop)
                .setOnClickListener(ClothesHangerStopClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close)
                .setOnClickListener(ClothesHangerCloseClickListener(this, vibrator))
        }
    }

    /**
     * Base holder for device rows. Every subclass inherits the whole-row click listener set up
     * here.
     */
    open inner class RoomDeviceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(RoomDeviceItemClickListener(this))
        }
    }

    /**
     * The add tile extends RecyclerView.ViewHolder directly, so it never gets the device-row click
     * listener. It gets only the add action.
     */
    inner class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(RoomDeviceAddClickListener(this))
        }
    }

    /**
     * Runs the view model query on the main dispatcher through safeLaunch. The scope is created
     * per call and is not tied to the adapter's lifetime.
     */
    internal fun queryMusicBgPlaying(device: Device) {
        CoroutineScope(Dispatchers.Main).safeLaunch { viewModel.queryMusicBgPlaying(device) }
    }

}
