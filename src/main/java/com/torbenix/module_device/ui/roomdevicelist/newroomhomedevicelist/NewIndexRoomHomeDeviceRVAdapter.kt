package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.roomdevicelist.RoomDeviceListViewModel
import com.torbenix.service_device.db.entity.Device
import com.kyleduo.switchbutton.SwitchButton

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * The row type is derived on each call from the device fields, so a change to lwbz, switchTime or
 * nowTime can move a device between the offline row and its normal row.
 */
class NewIndexRoomHomeDeviceRVAdapter(val viewModel: RoomDeviceListViewModel)
    : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {
    /**
     * 各种类型的 viewholder 的表头
     */
    companion object {
        /** 添加设备 */
        private const val TYPE_DEVICE_ADD = 0
        /** 通用开关 */
        private const val TYPE_DEVICE_RELAY_SWITCH = 1
        /** 离线 */
        private const val TYPE_DEVICE_OFFLINE = 2
        /** 开关 */
        private const val TYPE_DEVICE_SWITCH = 3
        /** 窗帘 */
        private const val TYPE_DEVICE_CURTAIN = 4
        /** 传感器 */
        private const val TYPE_DEVICE_SENSOR = 5
        /** 音响 */
        private const val TYPE_DEVICE_MUSIC = 6
        /** 恒温器 */
        private const val TYPE_DEVICE_TEMP_CONTROL = 7
        /** 温度控制 */
        private const val TYPE_DEVICE_TEMPERATURE_CONTROL = 8
        /** 情景 */
        private const val TYPE_DEVICE_SCENE = 9
        /** 晾衣机 */
        private const val TYPE_DEVICE_CLOTHES_HANGER = 10
        /** 锁 */
        private const val TYPE_DEVICE_LOCK = 11
        /** wifi简单设备 */
        private const val TYPE_DEVICE_WIFI_SIMPLE = 12
        /** 通用空调伴侣 */
        private const val TYPE_DEVICE_AIR_SIMPLE = 13
        /** wifi窗帘 */
        private const val TYPE_DEVICE_WIFI_CURTAIN = 14
        /** 云报警开关 */
        private const val TYPE_RETE_COTROL = 15
        /** 中央温控 */
        private const val TYPE_DEVICE_CENTER_AC_TEMP_CONTROL = 16
        /** 空调伴侣 */
        private const val TYPE_DEVICE_AIR_PARHER = 17
    }

    // 添加设备
    class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 离线设备
    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 开关
    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        /**
         * The checked-change listener is attached once, when the holder is created, and not on
         * every bind. It therefore has to find the current device through the holder it is given,
         * not through a captured item.
         */
        init {
            // 震动器 - 点击 switch后震动
            var vibrator: Vibrator? = null
            // The !! throws while the holder is being created if no Vibrator service is returned.
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(SwitchCheckedListener(this, vibrator!!))
        }
    }

    // 传感器
    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 通用开关
    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // wifi通用设备（加热器 空气净化器 风扇...）
    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 通用空调伴侣
    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 空调伴侣
    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 云报警开关
    inner class RoomRalarmSwitchViewHolder(itemView: View):RoomDeviceViewHolder(itemView){
        /**
         * As with the plain switch, the alarm-switch listener is wired once per holder and gets
         * this holder and the vibrator.
         */
        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RalarmSwitchCheckedListener(this, vibrator!!))
        }
    }

    // 锁
    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 情景
    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * 根据role获取item类别
     * @param position item的位置
     * @return item 的视图类型
     */
    override fun getItemViewType(position: Int): Int {
        val role = getItem(position)
        /**
         * An item with an empty id is the placeholder that opens the add-device row, so it is
         * checked before type is read.
         */
        if (role.id.isEmpty()) {
            return TYPE_DEVICE_ADD
        }
        if (role.type == 1) {
            // Locks are matched before the low-power and offline checks, so these three od values
            // are never shown as offline, however stale switchTime is.
            if("0FBE0202" == role.od||"0FBE0203" == role.od||"0FBF0202" == role.od){//锁
                return TYPE_DEVICE_LOCK
            }
            //判断报警器是否低电压
            val lowPowerTiming:Int = when(role.od){
                "0FAA8102","0FAA8103","0FAA8104","0FAA8105","0FAA8A07","0FAA8A08","0FB40102",//传感器
                "0FBE0102","0FBE0402","0FBE0502","0FBE0702","0FBE0802",//门磁
                "0FBEA002"->{//水浸
                    // The listed sensor, door-contact and water-leak od values get the longer
                    // offline threshold. Every other type-1 device uses the default.
                    29400000
                }
                else -> 7800000//正常
            }
            //判断是否低电压
            if (!role.odIndex!!.contains("0FBE")){//不是锁
                // An lwbz of 1 forces the offline row for any device that is not excluded above.
                if (role.lwbz == 1){
                    return TYPE_DEVICE_OFFLINE
                }
            }
            // The row counts as offline when nowTime - switchTime is above the threshold. For
            // example, a gap of 8,000,000 marks an ordinary device offline (over 7,800,000), but a
            // device from the list above stays online until the gap passes 29,400,000.
            if (role.nowTime - role.switchTime > lowPowerTiming) {
                return TYPE_DEVICE_OFFLINE
            }
            // Several od values appear both here and in the threshold list, so the threshold picks
            // how long they stay online and this when picks their row layout. Any od not listed
            // becomes a relay switch.
            when (role.od) {
                "0FAA0202", "0FAA0203", "0FAA0211", "0FAA0213" -> return TYPE_DEVICE_CURTAIN
                "0FAA0502", "0FAA0504", "0FAA0510", "0FAA0511", "0FAA0602", "0FAA0604", "0FAA0702", "0FAA0704", "0FAA0804","0FAA0B02", "0FAA0B03","0FAA0D04" -> return TYPE_DEVICE_SWITCH
                "0FAA0E02" -> return TYPE_DEVICE_CURTAIN
                "0FAA0D02", "0FAA0D03" -> return TYPE_DEVICE_TEMPERATURE_CONTROL
                "0FAA0C02" -> return TYPE_DEVICE_CLOTHES_HANGER
                "0FAA8102", "0FAA8103", "0FAA8104", "0FAA8105" -> return TYPE_DEVICE_SENSOR
                "0FAA8A02","0FAA8A03","0FAA8A04","0FAA8A05","0FAA8A06","0FAA8A07","0FAA8A08" -> return TYPE_DEVICE_SCENE
                // 由产品类型决定
                "0FAA8A09","0FAA8A0A" -> {}
                "0FAA8A10" -> return TYPE_DEVICE_SCENE
                "0FAA0902" -> return TYPE_RETE_COTROL
                "0FAB0202","0FAB0602"->return TYPE_DEVICE_SWITCH
                "0FAC0202" -> return TYPE_DEVICE_TEMP_CONTROL
                "0FAC0302" ->return TYPE_DEVICE_TEMP_CONTROL
                "0FAC0503" ->return TYPE_DEVICE_AIR_PARHER
                "0FAC0502" -> return TYPE_DEVICE_AIR_SIMPLE
                "0FC80102", "0FC80402", "0FC80403","0FC80302" -> return TYPE_DEVICE_SWITCH
                "0FE60203"-> return TYPE_DEVICE_MUSIC
                "0FE60209","0FE60210","0FE60211" -> return TYPE_DEVICE_CURTAIN
                "0FB40102", "0FBE0102", "0FBE0402", "0FBE0502", "0FBE0702", "0FBEA002" -> return TYPE_DEVICE_SENSOR
                else -> return TYPE_DEVICE_RELAY_SWITCH
            }
            // Only od "0FAA8A09" and "0FAA8A0A" reach this point, because every other branch of
            // the od when returns. For them the row type comes from productType, and the !! throws
            // if productType is null.
            val productType = role.productType!!
            // A productType containing an underscore is shown as a switch. Any other value,
            // including an empty string, is shown as a scene.
            if (productType.contains("_")) {
                return TYPE_DEVICE_SWITCH
            }
            return TYPE_DEVICE_SCENE
        } else if (role.type == 2) {
            // Type 2 devices are split only by deviceType. Anything other than "WifiCurtain" uses
            // the simple WiFi row.
            return when (role.deviceType) {
                "WifiCurtain" -> TYPE_DEVICE_WIFI_CURTAIN
                else -> TYPE_DEVICE_WIFI_SIMPLE
            }
        } else if(role.type == 4){
            return TYPE_DEVICE_TEMP_CONTROL
        }else if (role.type == 71) {
            return TYPE_DEVICE_CENTER_AC_TEMP_CONTROL
        }
        /**
         * Any type other than 1, 2, 4 or 71 falls back to the relay switch row.
         */
        return TYPE_DEVICE_RELAY_SWITCH
    }

    /**
     * 创建item对应的viewholder
     * @param parent 目标viewgroup
     * @param viewType 想要填充的item表头类型
     * @return viewholder 子类
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            // 添加设备
            TYPE_DEVICE_ADD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_add, parent, false)
                holder = RoomDeviceAddViewHolder(view)
            }
            // 设备离线
            TYPE_DEVICE_OFFLINE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_offline_rv, parent, false)
                holder = RoomDeviceOfflineViewHolder(view)
            }

            // 开关设备
            TYPE_DEVICE_SWITCH -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                holder = RoomDeviceSwitchViewHolder(view)
            }

            // 窗帘设备
            TYPE_DEVICE_CURTAIN -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_curtain_rv, parent, false)
                holder = RoomDeviceCurtainViewHolder(view)
            }

            // 传感器设备
            TYPE_DEVICE_SENSOR -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_sensor_rv, parent, false)
                holder = RoomDeviceSensorViewHolder(view)
            }

            // 情景设备
            TYPE_DEVICE_SCENE -> {
                // Scene rows reuse the sensor layout but get their own holder, so binding can tell
                // them apart.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_sensor_rv, parent, false)
                holder = RoomDeviceSceneViewHolder(view)
            }

            // 温控器控制
            TYPE_DEVICE_TEMP_CONTROL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_temp_control_rv, parent, false)
                holder = RoomDeviceTempControlViewHolder(view)
            }

            // 温度控制
            TYPE_DEVICE_TEMPERATURE_CONTROL -> {
                // Temperature-control rows reuse the switch layout. The holder class, not the
                // layout, decides how the row is bound.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                holder = RoomDeviceTemperatureControlViewHolder(view)
            }

            // 中央温控器控制
            TYPE_DEVICE_CENTER_AC_TEMP_CONTROL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_temp_control_rv, parent, false)
                holder = RoomDeviceCenterAcTempControlViewHolder(view)
            }

            // WiFi通用设备
            TYPE_DEVICE_WIFI_SIMPLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                holder = RoomWiFiDeviceSimpleViewHolder(view)
            }

            //通用空调伴侣
            TYPE_DEVICE_AIR_SIMPLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                holder = RoomDeviceAirSimpleViewHolder(view)
            }

            // WiFi窗帘设备
            TYPE_DEVICE_WIFI_CURTAIN -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_curtain_rv, parent, false)
                holder = RoomDeviceWiFiCurtainViewHolder(view)
            }

            //音响设备
            TYPE_DEVICE_MUSIC -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_music_control_rv, parent, false)
                holder = RoomDeviceMusicViewHolder(view)
            }

            // 空调伴侣
            TYPE_DEVICE_AIR_PARHER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                holder = RoomDeviceAirParherViewHolder(view)
            }

            // 晾衣机
            TYPE_DEVICE_CLOTHES_HANGER->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_clothes_hanger, parent, false)
                holder = RoomDeviceClothesHangerViewHolder(view)
            }
            // 云报警开关
            TYPE_RETE_COTROL->{
                // The alarm switch also inflates the switch layout, but its holder sets a
                // different listener.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                holder = RoomRalarmSwitchViewHolder(view)
            }
            TYPE_DEVICE_LOCK->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_device_lock_control_rv,parent,false)
                holder = RoomDeviceLockViewHolder(view)
            }
            // 通用开关
            else -> {
                // This branch also takes TYPE_DEVICE_RELAY_SWITCH and any view type that has no
                // case of its own.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                holder = RoomDeviceSimpleViewHolder(view)
            }
        }
        return holder
    }

    /**
     * 绑定item上的数据
     * @param holder 当前目标holder
     * @param position item的下表
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item binds nothing and leaves the recycled view as it was.
        val device: Device? = getItem(position)
        device?.let {
            // The holder's class picks the binder. Holders without a branch, such as the
            // add-device row, get no data bound here.
            if (holder is RoomDeviceSwitchViewHolder) {
                setSwitchViewHolder(holder, it)
             }else if(holder is RoomRalarmSwitchViewHolder){
                setRalarmSwitchViewHolder(holder,it)
            } else if (holder is RoomDeviceSimpleViewHolder) {
                setSimpleViewHolder(holder, it)
            } else if (holder is RoomWiFiDeviceSimpleViewHolder) {
                setWiFiSimpleViewHolder(holder, it)
            } else if (holder is RoomDeviceOfflineViewHolder) {
                setOfflineViewHolder(holder, it)
            } else if (holder is RoomDeviceCurtainViewHolder) {
                setCurtainViewHolder(holder, it)
            } else if (holder is RoomDeviceSensorViewHolder) {
                setSensorViewHolder(holder, it)
            }else if (holder is RoomDeviceSceneViewHolder){
                setDeviceSceneViewHolder(holder, it)
            } else if (holder is RoomDeviceClothesHangerViewHolder){
                setClothesHangerViewHolder(holder, it)
            } else if (holder is RoomDeviceTempControlViewHolder) {
                setTempControlViewHolder(holder, it)
            } else if (holder is RoomDeviceCenterAcTempControlViewHolder) {
                setCenterAcTempControlViewHolder(holder, it)

            } else if (holder is RoomDeviceTemperatureControlViewHolder) {
                setTemperatureViewHolder(holder, it)
            } else if (holder is RoomDeviceMusicViewHolder) {
                setMusicViewHolder(holder, it)
            }else if (holder is RoomDeviceAirSimpleViewHolder){
                setAirViewHolder(holder,it)
            }else if(holder is RoomDeviceAirParherViewHolder){
                setAirParherViewHolder(holder,it)
            }else if(holder is RoomDeviceWiFiCurtainViewHolder){     //wifi窗帘
                setWiFiCurtainViewHolder(holder,it)
            } else if(holder is RoomDeviceLockViewHolder){
                setLockViewHolder(holder, it)
            }
        }
    }


}
