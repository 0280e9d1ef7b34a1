package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * Items come from BaseRVAdapter. An entry with an empty id is taken as the add entry, not a
 * device.
 */
class NewRoomDeviceRVAdapter(
    val viewModel: RoomDeviceListViewModel,
    val roomId: String, val roomName: String
) :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            // The checked listener keeps this holder and the vibrator. The !! throws if the system
            // returns no vibrator service.
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RoomDeviceSwitchCheckedListener(this, vibrator))
        }
    }

    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // Same wiring as the switch holder, with the temperature-control listener on the same
            // sb_switch view.
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RoomDeviceTemperatureControlCheckedListener(this, vibrator))
        }
    }

    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceAirSimpleViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView)

    /**
     * Not a RoomDeviceViewHolder because the add entry has no device to show; the whole item is
     * the click target.
     */
    inner class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(RoomDeviceAddClickListener(this))
        }
    }

    /**
     * Picks the card type per device. Type 1 goes through lock, offline, then od checks in that
     * order; other types map straight to a card. Anything unmatched falls back to 1.
     */
    override fun getItemViewType(position: Int): Int {
        val device = getItem(position)
        // An empty id marks the trailing "add device" entry, which gets the add card and never
        // reaches the offline check.
        if (device.id.isEmpty()) return 0
        if (device.type == 1) {
            // time after the last switch report before the device counts as offline
            val timeout = when (device.od) {
                "0FAA8A07",
                "0FAA8A08",
                "0FB40102",
                "0FAA8102",
                "0FAA8103",
                "0FAA8104",
                "0FAA8105",
                "0FBE0102",
                "0FBE0402",
                "0FBE0502",
                "0FBE0702",
                "0FBE0802",
                "0FBEA002" -> {
                    // Longer window for the sensor-style ods listed above, 29,400,000 in the same
                    // unit as nowTime and switchTime. The product stays well inside Int range.
                    29400 * 1000
                }
                else -> {
                    // Default window of 7,800,000 for every other od.
                    7800 * 1000
                }
            }

            // Locks return before both offline checks.
            when (device.od) {
                "0FBE0202" -> return 11 // 门锁
                "0FBE0203" -> return 11 // 门锁
                "0FBF0202" -> return 11 // 门锁
            }
            // The lwbz flag alone forces the offline card, but only when odIndex lacks "0FBE".
            // odIndex must be non-null for type 1 devices or this line throws.
            if (!device.odIndex!!.contains("0FBE") && device.lwbz != null && device.lwbz == 1) {
                return 2
            }
            // Checked after the lock return, so locks are never shown offline, but before the od
            // dispatch, so a stale report overrides every other card type. Example: with nowTime
            // 10,000,000 and switchTime 2,000,000 the gap is 8,000,000, over the 7,800,000
            // default, so the card is offline.
            if (device.nowTime - device.switchTime > timeout) {
                return 2
            }
            when (device.od) {
                "0FAA0202" -> return 1
                "0FAA0203" -> return 1
                "0FAA0211" -> return 4
                "0FAA0213" -> return 4
                "0FAA0502" -> return 3
                "0FAA0504" -> return 3
                "0FAA0510" -> return 3
                "0FAA0511" -> return 3
                "0FAA0602" -> return 3
                "0FAA0604" -> return 3
                "0FAA0702" -> return 3
                "0FAA0704" -> return 3
                "0FAA0804" -> return 3
                "0FAA0902" -> return 3
                "0FAA0B02" -> return 3
                "0FAA0B03" -> return 3
                "0FAA0C02" -> return 10
                "0FAA0D02" -> return 8
                "0FAA0D03" -> return 8
                "0FAA0D04" -> return 3
                "0FAA0E02" -> return 4
                "0FAA8102" -> return 5
                "0FAA8103" -> return 5
                "0FAA8104" -> return 5
                "0FAA8105" -> return 5
                "0FAA8A02" -> return 9
                "0FAA8A03" -> return 9
                "0FAA8A04" -> return 9
                "0FAA8A05" -> return 9
                "0FAA8A06" -> return 9
                "0FAA8A07" -> return 9
                "0FAA8A08" -> return 9
                "0FAA8A09", "0FAA8A0A" -> {
                    // multi-channel variants carry "_" in their product type
                    if (device.productType!!.contains("_")) {
                        // With "_" the device uses the switch card. productType must be non-null
                        // for these two ods or this line throws.
                        return 3
                    } else {
                        return 9
                    }
                }
                "0FAA8A10" -> return 9
                "0FAB0202" -> return 3
                "0FAB0602" -> return 3
                "0FAC0202" -> return 7
                "0FAC0302" -> return 7
                "0FAC0502" -> return 13
                "0FAC0503" -> return 17
                "0FB40102" -> return 5
                "0FBE0102" -> return 5
                "0FBE0402" -> return 5
                "0FBE0502" -> return 5
                "0FBE0702" -> return 5
                "0FBEA002" -> return 5
                "0FC80102" -> return 3
                "0FC80302" -> return 3
                "0FC80402" -> return 3
                "0FC80403" -> return 3
                "0FE60203" -> return 6
                "0FE60209" -> return 4
                "0FE60210" -> return 4
                "0FE60211" -> return 4
            }
            // Type 1 devices with an unlisted od use the simple card.
            return 1
        } else if (device.type == 2) {
            // Type 2 devices get the curtain card only for "WifiCurtain"; every other value gets
            // the plain Wi-Fi card.
            return when (device.deviceType) {
                "WifiCurtain" -> { // 窗帘
                    14
                }
                else -> 12
            }
        } else if (device.type == 4) { //温湿度控制面板
            return 7
        } else if (device.type == 71) {
            return 15
        }
        return 1
    }

    /**
     * Each type returned by getItemViewType needs a case here. Types 1 and 16 have no case and
     * fall to the simple card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_add, parent, false)
                RoomDeviceAddViewHolder(itemView)
            }
            // Offline devices of every kind share this one layout.
            2 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_offline_rv, parent, false)
                RoomDeviceOfflineViewHolder(itemView)
            }
            3 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_switch_rv, parent, false)
                RoomDeviceSwitchViewHolder(itemView)
            }
            4 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_curtain_rv, parent, false)
                RoomDeviceCurtainViewHolder(itemView)
            }
            5 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_sensor_rv, parent, false)
                RoomDeviceSensorViewHolder(itemView)
            }
            6 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_music_control_rv, parent, false)
                RoomDeviceMusicViewHolder(itemView)
            }
            7 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_temp_control_rv, parent, false)
                RoomDeviceTempControlViewHolder(itemView)
            }
            8 -> {
                // Type 8 reuses the switch layout but binds the temperature-control checked
                // listener instead of the switch one.
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_switch_rv, parent, false)
                RoomDeviceTemperatureControlViewHolder(itemView)
            }
            9 -> {
                // Type 9 reuses the sensor layout with the scene holder.
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_sensor_rv, parent, false)
                RoomDeviceSceneViewHolder(itemView)
            }
            10 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_clothes_hanger, parent, false)
                RoomDeviceClothesHangerViewHolder(itemView)
            }
            11 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_device_lock_control_rv, parent, false)
                RoomDeviceLockViewHolder(itemView)
            }
            13 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_simple_rv, parent, false)
                RoomDeviceAirSimpleViewHolder(itemView)
            }
            12 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_simple_rv, parent, false)
                RoomWiFiDeviceSimpleViewHolder(itemView)
            }
            14 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_curtain_rv, parent, false)
                RoomDeviceWiFiCurtainViewHolder(itemView)
            }
            15 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_temp_control_rv, parent, false)
                RoomDeviceCenterAcTempControlViewHolder(itemView)
            }
            17 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_simple_rv, parent, false)
                RoomDeviceAirParherViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_simple_rv, parent, false)
                RoomDeviceSimpleViewHolder(itemView)
            }
        }
    }
}
