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

class NewIndexRoomDeviceRVAdapter(val viewModel: RoomDeviceListViewModel, val roomId: String, val roomName: String) : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
            }
        }
    }


    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}


    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}


    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}


    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}


    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}


    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}


    /**
     * Holder for type 3. The vibrator lookup is non-null asserted, so construction throws on a
     * context that returns no Vibrator service.
     */
    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { _, _ ->
            }
        }
    }


    /**
     * Holder for type 15, the alarm switch. It shares the switch layout and the non-null vibrator
     * lookup of RoomDeviceSwitchViewHolder.
     */
    inner class RoomRalarmSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { _, _ ->
            }
        }
    }


    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}


    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}


    /**
     * 通过device判断viewtype
     */
    override fun getItemViewType(position: Int): Int {
        val device = getItem(position)
        // An empty id marks the add-device entry, which always maps to view type 0 whatever its
        // other fields hold.
        if (device.id.isEmpty()) {
            return 0
        }
        if (device.type == 1) {
            // These lock codes return 11 before any offline check, so a lock row is never switched
            // to the offline layout by lwbz or by elapsed time.
            when (device.od) {
                "0FBE0202" -> return 11
                "0FBE0203" -> return 11
                "0FBF0202" -> return 11
            }

            // The interval depends only on od. The listed codes get 29400000, every other od gets
            // 7800000, so the listed ones tolerate a gap about 3.77 times longer before being
            // treated as offline.
            val OFFLINE_TIME_LONG: Int //离线等待间隔
            OFFLINE_TIME_LONG = when (device.od) {
                "0FAA8102",
                "0FAA8103",
                "0FAA8104",
                "0FAA8105",
                "0FAA8A08",
                "0FAA8A07",
                "0FB40102",
                "0FBE0102",
                "0FBE0402",
                "0FBE0502",
                "0FBE0702",
                "0FBE0802",
                "0FBEA002"
                -> 29400000
                else
                -> 7800000
            }

            // Lines whose odIndex contains "0FBE" skip the lwbz flag entirely; every other line is
            // shown offline as soon as lwbz is 1. odIndex is non-null asserted, so a null here
            // throws before the timeout check runs.
            if (!device.odIndex!!.contains("0FBE")) {
                if (device.lwbz != null && device.lwbz == 1) {
                    return 2
                }
            }
            // Offline once the gap between nowTime and switchTime exceeds the interval chosen
            // above. With the longer 29400000 interval and the same units, a gap of 29400001 gives
            // view type 2, while a gap of exactly 29400000 still reaches the od mapping below.
            return if (device.nowTime - device.switchTime > OFFLINE_TIME_LONG) {
                2
            } else when (device.od) {
                "0FAA0202", "0FAA0203", "0FAA0211", "0FAA0213" -> 4
                "0FE60209", "0FE60210", "0FE60211", "0FAA0E02" -> 4
                "0FAA0502", "0FAA0504", "0FAA0510", "0FAA0511", "0FAA0602", "0FAA0604", "0FAA0702", "0FAA0704", "0FAA0804", "0FAA0D04", "0FAA0B02", "0FAA0B03", "0FAB0202", "0FAB0602" -> 3
                "0FAA0902" -> 15
                "0FE60203" -> 6
                "0FAA8A02", "0FAA8A03", "0FAA8A04", "0FAA8A05", "0FAA8A06", "0FAA8A07", "0FAA8A08", "0FAA8A10" -> 9
                "0FAA8102", "0FAA8103", "0FAA8104", "0FAA8105", "0FB40102", "0FBE0102", "0FBE0402", "0FBE0502", "0FBE0702", "0FBEA002" -> 5
                "0FAC0202", "0FAC0302" -> 7
                "0FC80102", "0FC80302", "0FC80402", "0FC80403" -> 3
                "0FAC0502" -> 13
                "0FAC0503" -> 17
                "0FAA0C02" -> 10
                "0FAA0D02", "0FAA0D03" -> 8
                "0FAA8A09", "0FAA8A0A" -> {
                    //productType含有"_"时按开关显示
                    if (device.productType!!.contains("_")) {
                        // "0FAA8A09" and "0FAA8A0A" render as a switch (3) when productType
                        // contains "_", otherwise as a scene row (9). productType is non-null
                        // asserted, so a null productType throws for these two codes.
                        return 3
                    }
                    return 9
                }
                else -> 1
            }
        } else if (device.type == 2) {
            // For type 2 only the deviceType "WifiCurtain" gets its own curtain layout (14). Every
            // other type 2 device falls back to the WiFi simple row (12).
            return when (device.deviceType) {
                "WifiCurtain" -> 14
                else -> 12
            }
        } else if (device.type == 4) {
            return 7
        } else if (device.type == 71) {
            return 16
        } else {
            // Any type not handled above, and any type 1 od not listed in the when, is rendered
            // with the simple row (1).
            return 1
        }
    }


    /**
     * 创建VH
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        // Each number returned by getItemViewType must have a branch here. Any number without one,
        // including 1, falls into else and inflates the simple layout. Several types share a
        // layout and differ only in the holder class, which is what onBindViewHolder dispatches
        // on.
        when (viewType) {
            0 -> {
                val viewAddRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_add, parent, false)
                viewHolder = RoomDeviceAddViewHolder(viewAddRV)
            }
            // Types 13 and 17 reuse the simple layout but get distinct holder classes, so binding
            // goes to setAirViewHolder or setAirParherViewHolder instead of the generic simple
            // binder.
            13 -> {
                val viewAirSimpleRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                viewHolder = RoomDeviceAirSimpleViewHolder(viewAirSimpleRV)
            }
            12 -> {
                val viewWiFiSimpleRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                viewHolder = RoomWiFiDeviceSimpleViewHolder(viewWiFiSimpleRV)
            }
            2 -> {
                val viewOfflineRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_offline_rv, parent, false)
                viewHolder = RoomDeviceOfflineViewHolder(viewOfflineRV)
            }
            14 -> {
                val viewWiFiCurtainRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_curtain_rv, parent, false)
                viewHolder = RoomDeviceWiFiCurtainViewHolder(viewWiFiCurtainRV)
            }
            4 -> {
                val viewCurtainRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_curtain_rv, parent, false)
                viewHolder = RoomDeviceCurtainViewHolder(viewCurtainRV)
            }
            10 -> {
                val viewClothesHangerRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_clothes_hanger, parent, false)
                viewHolder = RoomDeviceClothesHangerViewHolder(viewClothesHangerRV)
            }
            17 -> {
                val viewAirParherRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                viewHolder = RoomDeviceAirParherViewHolder(viewAirParherRV)
            }
            7 -> {
                val viewTempControlRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_temp_control_rv, parent, false)
                viewHolder = RoomDeviceTempControlViewHolder(viewTempControlRV)
            }
            16 -> {
                val viewCenterAcTempControlRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_temp_control_rv, parent, false)
                viewHolder = RoomDeviceCenterAcTempControlViewHolder(viewCenterAcTempControlRV)
            }
            // Type 8 reuses the switch layout with a temperature holder, so
            // setTemperatureViewHolder must work with the views in
            // item_index_room_device_switch_rv.
            8 -> {
                val viewTemperatureControlRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                viewHolder = RoomDeviceTemperatureControlViewHolder(viewTemperatureControlRV)
            }
            5 -> {
                val viewSensorRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_sensor_rv, parent, false)
                viewHolder = RoomDeviceSensorViewHolder(viewSensorRV)
            }
            3 -> {
                val viewSwitchRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                viewHolder = RoomDeviceSwitchViewHolder(viewSwitchRV)
            }
            // Scene rows (9) reuse the sensor layout.
            9 -> {
                val viewSceneRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_sensor_rv, parent, false)
                viewHolder = RoomDeviceSceneViewHolder(viewSceneRV)
            }
            11 -> {
                val viewLockRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_device_lock_control_rv, parent, false)
                viewHolder = RoomDeviceLockViewHolder(viewLockRV)
            }
            15 -> {
                val viewALARMSwitchRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                viewHolder = RoomRalarmSwitchViewHolder(viewALARMSwitchRV)
            }
            6 -> {
                val viewMusicRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_music_control_rv, parent, false)
                viewHolder = RoomDeviceMusicViewHolder(viewMusicRV)
            }
            else -> {
                val viewSimpleRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                viewHolder = RoomDeviceSimpleViewHolder(viewSimpleRV)
            }
        }
        return viewHolder
    }


    /**
     * 绑定holder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = getItem(position)
        // A null item leaves the recycled holder showing whatever it was last bound to.
        device?.let {
            // The chain is an exact-class test per holder, and the first match wins. The add-entry
            // holder has no branch, so type 0 rows are not bound to any device data.
            if (holder is RoomDeviceSwitchViewHolder) {//开关
                setSwitchViewHolder(holder, it)
            } else if (holder is RoomRalarmSwitchViewHolder) {//报警器
                setRalarmSwitchViewHolder(holder, it)
            } else if (holder is RoomDeviceSimpleViewHolder) {//简单
                setSimpleViewHolder(holder, it)
            } else if (holder is RoomWiFiDeviceSimpleViewHolder) {//WIFI模组简单
                setWiFiSimpleViewHolder(holder, it)
            } else if (holder is RoomDeviceOfflineViewHolder) {//离线
                setOfflineViewHolder(holder, it)
            } else if (holder is RoomDeviceCurtainViewHolder) {//窗帘
                setCurtainViewHolder(holder, it)
            } else if (holder is RoomDeviceSensorViewHolder) {//传感器
                setSensorViewHolder(holder, it)
            } else if (holder is RoomDeviceSceneViewHolder) {//情景
                setDeviceSceneViewHolder(holder, it)
            } else if (holder is RoomDeviceClothesHangerViewHolder) {//晾衣架
                setClothesHangerViewHolder(holder, it)
            } else if (holder is RoomDeviceTempControlViewHolder) {//温控
                setTempControlViewHolder(holder, it)
            } else if (holder is RoomDeviceCenterAcTempControlViewHolder) {//中央空调
                setCenterAcTempControlViewHolder(holder, it)
            } else if (holder is RoomDeviceTemperatureControlViewHolder) {//温度控制
                setTemperatureViewHolder(holder, it)
            } else if (holder is RoomDeviceMusicViewHolder) {//音响
                setMusicViewHolder(holder, it)
            } else if (holder is RoomDeviceAirSimpleViewHolder) {
                setAirViewHolder(holder, it)
            } else if (holder is RoomDeviceAirParherViewHolder) {
                setAirParherViewHolder(holder, it)
            } else if (holder is RoomDeviceWiFiCurtainViewHolder) {//wifi窗帘
                setWiFiCurtainViewHolder(holder, it)
            } else if (holder is RoomDeviceLockViewHolder) {//门锁
                setLockViewHolder(holder, it)
            }
        }
    }
}
