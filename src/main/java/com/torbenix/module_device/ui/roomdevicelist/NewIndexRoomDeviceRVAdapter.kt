/*
 * Shows a room's devices as a grid of RecyclerView tiles, one Device per tile, with a tile layout
 * and bind routine per device kind. getItemViewType reduces each Device to an integer view type
 * from its id, type, od, odIndex, lwbz, productType and timing fields. onCreateViewHolder maps
 * that integer to a layout and a distinct holder class, and onBindViewHolder dispatches on the
 * holder class to one set*ViewHolder method, which mostly parses device.actions with Gson and
 * fills the tile. Controls are wired once per holder in the init blocks, where listeners receive
 * the holder and usually a boxed Vibrator. Because holders are recycled, a bind method has to set
 * every text, colour and visibility that another device's bind may have changed.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.graphics.Color
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.temperature.utils.LTconvertSceneUtils
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.ACPanelAction
import com.torbenix.service_device.deviceaction.AirConditioningPartnerAction
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.torbenix.service_device.deviceaction.CurtainAction
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.HeaterAction
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.torbenix.service_device.deviceaction.PlugAction
import com.torbenix.service_device.deviceaction.SensorAction
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.item_index_room_device.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * View-type values. getItemViewType and onCreateViewHolder use the bare integers rather than these
 * names, so renumbering a constant here means changing the matching literal in both when blocks.
 * NEW_INDEX_TYPE_ADD (0) is the value returned for a Device whose id is empty.
 */
const val NEW_INDEX_TYPE_ADD = 0
const val NEW_INDEX_TYPE_SIMPLE = 1
/**灯离线*/
const val NEW_INDEX_TYPE_ZIGBEE_OFFLINE = 2

const val NEW_INDEX_TYPE_ZIGBEE_SWITCH = 3
const val NEW_INDEX_TYPE_CURTAIN = 4
const val NEW_INDEX_TYPE_SENSOR = 5
const val NEW_INDEX_TYPE_MUSIC = 6
const val NEW_INDEX_TYPE_TEMP_CONTROL = 7
const val NEW_INDEX_TYPE_TEMPERATURE = 8
const val NEW_INDEX_TYPE_SCENEPANEL = 9
const val NEW_INDEX_TYPE_CLOTHESHANGER = 10
const val NEW_INDEX_TYPE_LOCK = 11
const val NEW_INDEX_TYPE_WIFI = 12
const val NEW_INDEX_TYPE_AIR = 13
const val NEW_INDEX_TYPE_WIFI_CURTAIN = 14
const val NEW_INDEX_TYPE_ABURGLARALARM = 15
const val NEW_INDEX_TYPE_AC_TEMP_CONTROL = 16

/**
 * Air-conditioning partner tile, value 17. View types 13 and 17 both inflate the simple layout,
 * but they bind through different action classes and different switchState rules.
 */
const val NEW_INDEX_AIR_CONDITIONING_PARTHER = 17

/**
 * viewModel receives the switch commands sent from RoomDeviceSwitchViewHolder and the music query
 * from queryMusicBgPlaying. getItem, items and context are used here without being declared in
 * this class. The switch listener reads items[layoutPosition] while the binds read
 * getItem(position), so both have to see the same list.
 */
class NewIndexRoomDeviceRVAdapter(val viewModel: RoomDeviceListViewModel, val roomId: String, val roomName: String) : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * Holder subclasses without bodies exist only as distinct types. They let onBindViewHolder's
     * is-checks choose a bind method even where several view types inflate the same layout; for
     * example, 13, 17, 12 and the default case all use the simple layout.
     */
    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}

    inner class RoomDeviceAirSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}

    /**
     * Used for view type 1 and for any view type without its own case in onCreateViewHolder; bound
     * by setSimpleViewHolder.
     */
    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}

    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}

    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}

    /**
     * Bound by setOfflineViewHolder for view type 2, whatever kind of device went offline.
     */
    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}

    /**
     * Only view type 5 gets this class. View type 9 inflates the same sensor layout but gets
     * RoomDeviceSceneViewHolder, so it is bound by a different method.
     */
    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}

    /**
     * Lock tile for view type 11. The lock ods return before any offline test in getItemViewType,
     * so this tile never switches to the offline layout.
     */
    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {}

    /**
     * 通过device判断viewtype
     */
    override fun getItemViewType(position: Int): Int {
        // The checks run in order and the first return wins: empty id, then device.type, then,
        // within type 1, the lock ods, the lwbz flag, the timeout and finally the od table. Every
        // value returned matches one of the NEW_INDEX_TYPE_* constants.
        val device = getItem(position)
        // A Device with an empty id is the placeholder that becomes the add tile, and none of its
        // other fields is read.
        if (device.id.isEmpty()) {
            return 0
        }
        if (device.type == 1) {
            // These three ods go straight to the lock tile (11) before lwbz or elapsed time are
            // checked. That is why lock devices never show as offline here.
            when (device.od) {
                "0FBE0202" -> return 11
                "0FBE0203" -> return 11
                "0FBF0202" -> return 11
            }

            val OFFLINE_TIME_LONG: Int //离线等待间隔
            // Ods in this list wait 29400000 before they count as offline, and all others wait
            // 7800000. The value is compared with nowTime - switchTime below, so it is in the same
            // unit as those two fields.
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

            // odIndex is asserted non-null, so a type-1 device with a null odIndex throws here.
            // When odIndex does not contain "0FBE", lwbz == 1 forces the offline tile (2). Devices
            // whose odIndex contains "0FBE" skip this test and are judged only by elapsed time.
            if (!device.odIndex!!.contains("0FBE")) {
                if (device.lwbz != null && device.lwbz == 1) {
                    return 2
                }
            }
            // A device is offline only when more than the timeout separates switchTime from
            // nowTime; a gap exactly equal to the timeout is not offline. Example: od "0FAA0202"
            // with a gap of 8000000 exceeds 7800000 and gives 2, while a gap of 5000000 falls
            // through to the od table and gives 4 (curtain). An od that appears only in the
            // timeout list, such as "0FBE0802", reaches the else branch and gets 1.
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
                        // When productType contains "_", these two ods are shown as a switch (3).
                        // productType is asserted with !!, so a null value throws.
                        return 3
                    }
                    // Without "_" in productType they use the scene-panel tile (9).
                    return 9
                }
                else -> 1
            }
        } else if (device.type == 2) {
            // Type 2 splits only on deviceType: the exact string "WifiCurtain" gives the WiFi
            // curtain tile (14), and every other value, including null, gives the WiFi simple tile
            // (12).
            return when (device.deviceType) {
                "WifiCurtain" -> 14
                else -> 12
            }
        } else if (device.type == 4) {
            // Type 4 shares the temperature-control tile (7) with the ods "0FAC0202" and
            // "0FAC0302". setTempControlViewHolder then tells these cases apart by device.type
            // again.
            return 7
        } else if (device.type == 71) {
            // Type 71 gets the central AC tile (16), which setCenterAcTempControlViewHolder binds.
            return 16
        } else {
            // Any other type falls back to the simple tile, whose bind shows only the name, 正常 and
            // possibly the elapsed time.
            return 1
        }
    }

    /**
     * 创建VH
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        // Every case inflates with attachToRoot false, because RecyclerView attaches the view
        // itself. Several view types share a layout: the simple layout serves 13, 12, 17 and the
        // default; the curtain layout serves 14 and 4; the temp-control layout serves 7 and 16;
        // the switch layout serves 8, 3 and 15; the sensor layout serves 5 and 9. The holder
        // class, not the layout, decides which bind method runs.
        when (viewType) {
            0 -> {
                val viewAddRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_add, parent, false)
                // This is the only holder that does not extend RoomDeviceViewHolder, so the add
                // layout is not required to contain an iv_device view.
                viewHolder = RoomDeviceAddViewHolder(viewAddRV)
            }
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
                // Uses the same layout as view type 13, but has a separate class so that
                // onBindViewHolder routes it to setAirParherViewHolder.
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
                // Uses the same layout as view type 7, with a holder whose three buttons use the
                // Ac* and CenterAc* listeners instead of the thermostat ones.
                viewHolder = RoomDeviceCenterAcTempControlViewHolder(viewCenterAcTempControlRV)
            }
            8 -> {
                val viewTemperatureControlRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                // View type 8 reuses the switch layout, but its holder installs
                // TemperatureControlCheckedListener instead of the plain switch logic.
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
            9 -> {
                val viewSceneRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_sensor_rv, parent, false)
                // Scene panels reuse the sensor layout. setDeviceSceneViewHolder fills the same
                // time, state and battery views that the sensor bind uses.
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
                // Alarm tiles reuse the switch layout, with their own toggle listener set in
                // RoomRalarmSwitchViewHolder.
                viewHolder = RoomRalarmSwitchViewHolder(viewALARMSwitchRV)
            }
            6 -> {
                val viewMusicRV = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_music_control_rv, parent, false)
                viewHolder = RoomDeviceMusicViewHolder(viewMusicRV)
            }
            else -> {
                // View type 1, and any value without its own case, lands here.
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
        // When getItem yields null, nothing is bound and the recycled views keep their previous
        // content.
        val device = getItem(position)
        device?.let {
            // Each holder class checked below is a direct subclass of RoomDeviceViewHolder, so at
            // most one branch matches and the order of the checks does not change the outcome.
            // RoomDeviceAddViewHolder matches none of them and keeps its inflated content.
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

    /**
     * Binds view type 13 from NtelligentAirConditionerAction. switchState "01" shows mode, fan
     * speed and temperature according to productType, and "02" shows 已关闭. Any other value, or a
     * null parse result, leaves the state text and colour as the recycled view had them. The
     * elapsed time is written afterwards in every case.
     */
    private fun setAirViewHolder(holder: RoomDeviceAirSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl?:"",holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        // Gson returns null for null or empty JSON, and the null check below handles that case;
        // malformed JSON throws instead.
        val ntelligentAirConditionerAction = Gson().fromJson(device.actions,
            NtelligentAirConditionerAction::class.java)
        // 获取当前状态
        if (ntelligentAirConditionerAction != null) {
            if (ntelligentAirConditionerAction.switchState.equals("01", false)) {
                // 当前开关状态为开

                // 风速
                var windSpeed = ""
                if (!ntelligentAirConditionerAction.fanSpeed.isNullOrEmpty()) {
                    // An unknown fan code maps to an empty string, which leaves the fan-speed
                    // field of the state text blank.
                    windSpeed = when (ntelligentAirConditionerAction.fanSpeed) {
                        "LOW" -> "低速"
                        "MID" -> "中速"
                        "HIGH" -> "高速"
                        "AUTO" -> "自动"
                        else ->  ""

                    }
                }
                // 模式
                var mode = ""
                if (!ntelligentAirConditionerAction.mode.isNullOrEmpty()) {
                    mode = when (ntelligentAirConditionerAction.mode) {
                        "COLD" -> "制冷"
                        "HEAT" ->   "制热"
                        "FAN" ->   "新风"
                        "DEHUMIDIFICATION" ->   "除湿"
                        else ->  ""

                    }
                }
                // Example for "02_1": mode "COLD", fanSpeed "LOW" and temperature "26" give "制冷 |
                // 低速 | 26℃"; an empty temperature leaves the text ending in "| ". A productType
                // that matches none of the three cases keeps the previous text, but still gets the
                // on colour on the next statement.
                when (device.productType) {
                    "02_1" -> {
                        // 显示 工作模式 | 风速 | 温度
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =  "${mode} | ${windSpeed} | ${if (ntelligentAirConditionerAction.temperature == null || ntelligentAirConditionerAction.temperature.isNullOrEmpty()) "" else "${ntelligentAirConditionerAction.temperature}℃"}"
                    }
                    "02_2" -> {
                        // 只显示温度
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =  "${if (ntelligentAirConditionerAction.temperature == null || ntelligentAirConditionerAction.temperature.isNullOrEmpty()) "" else "${ntelligentAirConditionerAction.temperature}℃"}"

                    }
                    "02_3" -> {
                        // 只显示风速
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =  windSpeed

                    }
                }


                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))

            } else if (ntelligentAirConditionerAction.switchState.equals("02", false)) {
                // 当前开关状态为关
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))

            }
        }

        // 距上次开关的时间
        val lastTime =
            System.currentTimeMillis() - device.switchTime
        // Elapsed time is the phone clock minus switchTime in milliseconds. The code picks the
        // largest unit that is strictly exceeded and floors the count by integer division: 7200001
        // ms gives "2小时前", while exactly 60000 ms still gives "60秒前". A switchTime in the future
        // yields a negative number of seconds.
        if (lastTime>86400000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/86400000}天前"
        } else if ( lastTime>3600000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/3600000}小时前"
        } else if ( lastTime>60000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/60000}分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/1000 }秒前"
        }
    }

    /**
     * Binds view type 17 from AirConditioningPartnerAction. Unlike setAirViewHolder, every
     * switchState other than "02" counts as on, including an empty one. The state always shows all
     * three fields, regardless of productType.
     */
    private fun setAirParherViewHolder(holder: RoomDeviceAirParherViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val partnerAirConditioningPartnerAction = Gson().fromJson(device.actions,
            AirConditioningPartnerAction::class.java)
        // 获取当前状态
        if (partnerAirConditioningPartnerAction != null) {
            if (partnerAirConditioningPartnerAction.switchState != "02") {
                // 当前开关状态为开
                // 风速
                var windSpeed = ""
                // windSpeed and temperature are read with isNotEmpty, which requires the parsed
                // action to hold non-null strings for both fields.
                if (partnerAirConditioningPartnerAction.windSpeed.isNotEmpty()) {
                    windSpeed = when (partnerAirConditioningPartnerAction.windSpeed) {
                        "02" -> "低速"
                        "03" -> "中速"
                        "04" -> "高速"
                        "05" -> "自动"
                        else -> ""

                    }
                }
                // 模式
                var mode = ""
                // Mode codes run from "03" to "06". Example: mode "03", windSpeed "02" and
                // temperature "25" give "制冷 | 低速 | 25℃"; an unknown mode leaves the first field
                // empty.
                mode = when (partnerAirConditioningPartnerAction.mode) {
                    "03" -> "制冷"
                    "04" -> "制热"
                    "05" -> "除湿"
                    "06" -> "送风"
                    else -> ""

                }
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "${mode} | ${windSpeed} | ${if (partnerAirConditioningPartnerAction.temperature.isNotEmpty()) "${partnerAirConditioningPartnerAction.temperature}℃" else ""}"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
            } else if (partnerAirConditioningPartnerAction.switchState == "02") {
                // 当前开关状态为关
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))

            }
        }

        // 距上次开关的时间
        val lastTime =
            System.currentTimeMillis() - device.switchTime
        // Same elapsed-time formatting and thresholds as in setAirViewHolder.
        if (lastTime>86400000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/86400000}天前"
        } else if ( lastTime>3600000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/3600000}小时前"
        } else if ( lastTime>60000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/60000}分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text ="${lastTime/1000 }秒前"
        }
    }

    /**
     * Binds view type 11. The state always reads 正常 in the on colour, and the time line shows the
     * elapsed time. Only the battery icon varies, and only for od "0FBF0202".
     */
    private fun setLockViewHolder(holder: RoomDeviceLockViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl.orEmpty(), holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).setText(device.name)
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setText("正常")
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
        val time = System.currentTimeMillis() - device.switchTime
        // 24 * 60 * 60 * 1000 is evaluated as an Int (86400000), which fits, and is then compared
        // with the Long difference.
        if (time > 24 * 60 * 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (24 * 60 * 60 * 1000)}天前")
        } else if (time > 60 * 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (60 * 60 * 1000)}小时前")
        } else if (time > 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (60 * 1000)}分钟前")
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / 1000}秒前")
        }

        // The other lock ods return the tile without touching iv_device_roombattery, so that icon
        // keeps whatever visibility the layout or an earlier bind gave it.
        when (device.od) {
            "0FBF0202" -> {
                val action = Gson().fromJson(device.actions, SensorAction::class.java)
                // dianya has to parse as a float, so a non-numeric string throws
                // NumberFormatException. An empty or non-positive value hides the icon with GONE.
                if (action.dianya.length > 0 && action.dianya.toFloat() > 0.0f) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
                    // battery level in percent
                    val power = action.dianya.toFloat()
                    // Each band excludes its lower bound: 60 falls in (50, 75] and shows ample75,
                    // and 100 shows ample. Any value above 100 matches no band and falls to the
                    // else branch, showing the short icon.
                    when {
                        power > 75f && power <= 100f -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
                        }
                        power > 0f && power <= 25f -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
                        }
                        power > 25f && power <= 50f -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
                        }
                        power > 50f && power <= 75f -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
                        }
                        else -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
                        }
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Binds view type 6 with only the image and the name. The playback buttons are wired once in
     * RoomDeviceMusicViewHolder.
     */
    private fun setMusicViewHolder(holder: RoomDeviceMusicViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl.orEmpty(), holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).setText(device.name)
        GlobalScope.safeLaunch {
        }
    }

    /**
     * Binds view type 9. The time line is drawn in grey and the state always reads 正常 in the on
     * colour. A battery icon is handled only for the ods "0FAA8A07" and "0FAA8A08".
     */
    private fun setDeviceSceneViewHolder(holder: RoomDeviceSceneViewHolder, sceneDevice: Device) {
        ImageLoader.loadImage(sceneDevice.imgUrl.orEmpty(), holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).setText(sceneDevice.name)
        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setTextColor(ContextCompat.getColor(context, R.color.grey5))
        val time = System.currentTimeMillis() - sceneDevice.switchTime
        if (time > 24 * 60 * 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (24 * 60 * 60 * 1000)}天前")
        } else if (time > 60 * 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (60 * 60 * 1000)}小时前")
        } else if (time > 60 * 1000) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / (60 * 1000)}分钟前")
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText("${time / 1000}秒前")
        }
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setText("正常")
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
        // Ods other than these two leave iv_device_roombattery exactly as the layout or a previous
        // bind left it.
        when (sceneDevice.od) {
            "0FAA8A07", "0FAA8A08" -> {
                val action = Gson().fromJson(sceneDevice.actions, SensorAction::class.java)
                if (action.dianya.length > 0 && action.dianya.toFloat() > 0.0f) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
                    // battery voltage, compared against double thresholds
                    val voltage = action.dianya.toFloat()
                    // The voltage bands match getdianliang: above 3.1 shows full, (2.9, 3.1] shows
                    // ample75, (2.7, 2.9] shows ample50, (2.5, 2.7] shows ample20, and values from
                    // above 0 up to 2.5 show the short icon. Example: "2.8" shows ample50.
                    when {
                        voltage > 3.1 -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
                        }
                        voltage > 2.5 && voltage <= 2.7 -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
                        }
                        voltage > 2.7 && voltage <= 2.9 -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
                        }
                        voltage > 2.9 && voltage <= 3.1 -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
                        }
                        else -> {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
                        }
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Binds view type 12, which getItemViewType gives to type-2 devices other than "WifiCurtain".
     * The state is fixed at 正常 in the on colour.
     */
    private fun setWiFiSimpleViewHolder(holder: RoomWiFiDeviceSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.app_color
            )
        )
        when (device.type) {
            // Types 2 and 4 to 8 hide both the time and the online icon with INVISIBLE, which
            // keeps their space in the layout.
            2, 4, 5, 6, 7, 8 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.INVISIBLE
            }
            else -> {
                // Other types show the elapsed time, using the same thresholds as the other binds;
                // iv_device_online is not touched on this path. Each return simply leaves the
                // method once the text has been set.
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.VISIBLE
                val s = System.currentTimeMillis() - device.switchTime
                when {
                    s > 24 * 3600 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (24 * 3600 * 1000)).toString() + "天前"
                        return
                    }
                    s > 60 * 60 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (60 * 60 * 1000)).toString() + "小时前"
                        return
                    }
                    s > 60 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (60 * 1000)).toString() + "分钟前"
                        return
                    }
                    else -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / 1000).toString() + "秒前"
                        return
                    }
                }
            }
        }
    }

    /**
     * Binds view type 1 and any view type without its own case. The state is fixed at 正常. The time
     * line is hidden for types 4 to 8 and 71, and otherwise shows the elapsed time; for example,
     * 90000 ms gives "1分钟前".
     */
    private fun setSimpleViewHolder(holder: RoomDeviceSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.app_color
            )
        )
        when (device.type) {
            4, 5, 6, 7, 8,
            71 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.VISIBLE
                val s = System.currentTimeMillis() - device.switchTime
                when {
                    s > 24 * 3600 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (24 * 3600 * 1000)).toString() + "天前"
                        return
                    }
                    s > 60 * 60 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (60 * 60 * 1000)).toString() + "小时前"
                        return
                    }
                    s > 60 * 1000 -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / (60 * 1000)).toString() + "分钟前"
                        return
                    }
                    else -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = (s / 1000).toString() + "秒前"
                        return
                    }
                }
            }
        }
    }

    /**
     * Binds view type 15, which getItemViewType assigns only to od "0FAA0902". That od therefore
     * takes the first branch; the else branch covers any other device bound into this holder.
     */
    private fun setRalarmSwitchViewHolder(holder: RoomRalarmSwitchViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        if (device.od == "0FAA0902") {
            // switchState "01" means the alarm is sounding: the online icon is hidden, the alarm
            // icon is shown, the state reads 警报 in red, and the switch is set on.
            // setCheckedImmediatelyNoEvent moves the switch without calling
            // RoomRalarmSwitchCheckedListener, so binding never sends a command.
            if (device.switchState == "01") {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1)
                    .setImageResource(R.drawable.icon_alarm)
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "警报"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.red9))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.app_color))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        } else {
            // For other ods, the state text is made visible and the log row hidden. switchState
            // "01" means on; anything else, including null, means off.
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
            if (device.switchState == "01") {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已开启"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.app_color))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey5))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        }
    }

    /**
     * Wires the toggle for view type 3 once per holder. The listener looks the device up by
     * layoutPosition on every change, so it stays correct after the holder is rebound to another
     * item. The Vibrator is asserted with !!, so creating this holder throws if the system service
     * is unavailable.
     */
    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {

        init {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!

            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        // Returns early when the position is beyond the current list. The device
                        // is then read from items, not captured when the holder was bound.
                        if (items.size <= layoutPosition) return

                        val device = items[layoutPosition]
                        // Off-network devices (lwbz 1) do not react to a toggle: the switch moves
                        // visually but posts nothing and does not vibrate.
                        if (device.lwbz == 1) return

                        // When the switch is turned on, the event carries the device state from
                        // before the change, because switchState is only updated further down.
                        if (isChecked) {
                            EventBus.getDefault().post(
                                RoomDeviceSwitchListEvent(
                                    device.switchState ?: "",
                                    device.zigbeeMac ?: "",
                                    device.od ?: "",
                                    device.actions ?: ""
                                )
                            )
                        } else if (layoutPosition != -1) {
                            // Turning off od "0FC80402" posts a ControlPlugEvent instead, with
                            // block "01", data "0101" assembled from two "01" parts, and the
                            // device id set after construction.
                            if (device.od == "0FC80402") {
                                // 关闭插座按压按钮 发送动作
                                var data = "01"
                                data += "01"
                                val controlPlugEvent =
                                    ControlPlugEvent(
                                        heh = device.zigbeeMac,
                                        block = "01",
                                        device_od = device.od,
                                        data = data
                                    )
                                controlPlugEvent.id = device.id
                                EventBus.getDefault().post(controlPlugEvent)
                            } else {
                                // Turning off any other od posts the same
                                // RoomDeviceSwitchListEvent as turning on, again with the previous
                                // switchState. Null fields are sent as empty strings.
                                EventBus.getDefault().post(
                                    RoomDeviceSwitchListEvent(
                                        device.switchState ?: "",
                                        device.zigbeeMac ?: "",
                                        device.od ?: "",
                                        device.actions ?: ""
                                    )
                                )
                            }
                        }

                        // The Device in items is updated before the command, so
                        // controlDeviceSwitch receives the new state: "01" for on, "02" for off.
                        // The call runs on Dispatchers.IO in a new CoroutineScope created for each
                        // toggle.
                        device.switchState = if (isChecked) "01" else "02"
                        CoroutineScope(Dispatchers.IO).safeLaunch { viewModel.controlDeviceSwitch(device) }

                        // A 30 ms vibration acknowledges every toggle that passed the lwbz check.
                        vibrator.vibrate(30)
                    }
                })
        }
    }

    /**
     * 设置开关类设备的显示状态
     */
    private fun setSwitchViewHolder(holder: RoomDeviceSwitchViewHolder, device: Device) {
        // Binds view types 3 as three variants: the alarm od, the two plug ods with an energy
        // readout, and plain switches. Every branch sets the switch with
        // setCheckedImmediatelyNoEvent, so binding never runs the toggle listener that would post
        // events and call the view model.
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById<ImageView>(R.id.iv_device)
        )

        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        when {
            // For the alarm od, "01" shows the red 警报 state with the alarm icon and the switch on.
            // Any other value shows 正常 with the online icon and the switch off.
            device.od == "0FAA0902" -> {
                if (device.switchState == "01") {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.GONE // 设备图标
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE

                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility = View.VISIBLE // 警报图标
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).setImageResource(R.drawable.icon_alarm)
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "警报"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.red9
                        )
                    )
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE // 设备图标
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE

                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility = View.GONE // 警报图标
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.app_color
                        )
                    )
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
                }
            }
            device.od == "0FC80402" || device.od == "0FC80403" -> {
                if (device.switchState == "01") {
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
                    // A null actions string yields a default PlugAction. Otherwise the parsed
                    // action is used as is, without a null check.
                    val plugAction =
                        if (device.actions == null) PlugAction() else Gson().fromJson(
                            device.actions,
                            PlugAction::class.java
                        )
                    Log.d("setSwitchViewHolder: ", plugAction.dianliang)
                    // While the plug is on, the state text is hidden with INVISIBLE and the ll_log
                    // energy row is shown; the off branch reverses both.
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.INVISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.VISIBLE
                    // dianliang is parsed as a Double, so a non-numeric value throws. It is then
                    // formatted with two decimals; for example, "12.3" becomes "12.30".
                    val builder = SpannableString(
                        DecimalFormat("0.00").format(plugAction.dianliang.toDouble())
                    )

                    // Colours the two digits after the decimal point: for "12.30", indexOf(".") is
                    // 2, so the span covers indices 3 up to 5, which is "30". DecimalFormat uses
                    // the default locale's symbols, so this span assumes that locale writes "." as
                    // the decimal separator.
                    builder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#E35454")),
                        builder.indexOf(".") + 1,
                        builder.lastIndexOf(".") + 3,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    holder.itemView.findViewById<TextView>(R.id.tv_log).text = builder
                } else {
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.INVISIBLE

                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey5
                        )
                    )
                }
            }
            else -> {
                // Plain switches first restore the state text and hide ll_log, because a recycled
                // holder may come from a plug tile where these views were the other way round.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE

                if (device.switchState == "01") {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已开启"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.app_color
                        )
                    )
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey5
                        )
                    )
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
                }
            }
        }
    }

    /**
     * Binds view type 2 for any device that getItemViewType judged offline. lwbz == 1 reads 已离网 in
     * red; any other value, including null, reads 已离线 in orange. The elapsed time goes into
     * tv_use_time rather than tv_sensor_time.
     */
    private fun setOfflineViewHolder(holder: RoomDeviceOfflineViewHolder, device: Device){
        ImageLoader.loadImage(device.imgUrl?:"",holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        if(device.lwbz!=null&&device.lwbz==1){
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离网"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.red8))
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离线"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.orange6))
        }
        holder.itemView.findViewById<TextView>(R.id.tv_use_time).setTextColor(ContextCompat.getColor(context, R.color.grey5))
        // Types 4 to 8 hide the time with INVISIBLE. getItemViewType returns 2 only for type-1
        // devices, so offline tiles reached through it take the else branch.
        when(device.type){
            4,
            5,
            6,
            7,
            8-> holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.INVISIBLE
            else ->{
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.VISIBLE
                val now = System.currentTimeMillis()
                val result = now  - device.switchTime
                if (result > 1000 * 60 * 60 * 24) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text = "${result / (1000 * 60 * 60 * 24)}天前"
                } else if (result > 1000 * 60 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text = "${result / (1000 * 60 * 60 )}小时前"
                } else if (result > 1000 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text = "${result / (1000 * 60 )}分钟前"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text = "${result / 1000}秒前"
                }
            }
        }
        // Only od "0FAA8A07" shows a battery icon, in iv_device_mohuan, using the same voltage
        // bands as getdianliang. Every other od hides it, so a recycled holder never keeps a stale
        // icon.
        when(device.od){
            "0FAA8A07" -> {
                val sensorAction = Gson().fromJson(device.actions, SensorAction::class.java)
                if (sensorAction.dianya.isNotEmpty() && sensorAction.dianya.toFloat() > 0) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility =
                        View.VISIBLE
                    if (sensorAction.dianya.toFloat() > 3.1) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_ample)
                    } else if (sensorAction.dianya.toFloat() > 2.5 && sensorAction.dianya.toFloat() <= 2.7) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_ample20)
                    } else if (sensorAction.dianya.toFloat() > 2.7 && sensorAction.dianya.toFloat() <= 2.9) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_ample50)
                    } else if (sensorAction.dianya.toFloat() > 2.9 && sensorAction.dianya.toFloat() <= 3.1) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_ample75)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan)
                            .setImageResource(R.drawable.icon_electricity_short)
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility =
                        View.GONE
                }
            }
            else -> {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Binds view type 4 for the Zigbee curtain ods.
     */
    private fun setCurtainViewHolder(holder: RoomDeviceCurtainViewHolder, device: Device){
        ImageLoader.loadImage(device.imgUrl?:"",holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // A missing or empty position is treated as 0.
        val curtainAction: CurtainAction? = Gson().fromJson(device.actions, CurtainAction::class.java)
        // position is hex-encoded
        val scheduleValue = curtainAction?.position?.takeIf { it.isNotEmpty() }?.toInt(16) ?: 0
        holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.VISIBLE
        // Example: position "32" parses as hex to 50, so "0FAA0E02" and "0FE60209" show 开合度50%. A
        // position that is not valid hex throws NumberFormatException.
        when(device.od){
            "0FAA0E02","0FE60209" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度${scheduleValue}%"
            }
            "0FAA0213" -> {
                // For this od the stop control is hidden; every bind shows it again before this
                // when, so a recycled holder does not keep it hidden.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility =
                    View.GONE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
            }
        }

    }

    /**
     * Binds view type 14 (type-2 devices whose deviceType is "WifiCurtain") with the same od rules
     * as setCurtainViewHolder.
     */
    private fun setWiFiCurtainViewHolder(
        holder: RoomDeviceWiFiCurtainViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(device.imgUrl?:"",holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val curtainAction: CurtainAction? = Gson().fromJson(device.actions, CurtainAction::class.java)
        // position is hex-encoded
        val scheduleValue = curtainAction?.position?.takeIf { it.isNotEmpty() }?.toInt(16) ?: 0
        // Reset before the when, because only the "0FAA0213" branch hides the stop control.
        holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.VISIBLE
        when (device.od) {
            "0FAA0E02", "0FE60209" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度${scheduleValue}%"
            }
            "0FAA0213" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility =
                    View.GONE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
            }
        }

    }

    /**
     * The Vibrator is wrapped in a Ref.ObjectRef box and handed, together with the holder, to
     * TemperatureControlCheckedListener. As in the other holders, a missing Vibrator service makes
     * the !! throw while the holder is created.
     */
    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = Ref.ObjectRef<Any?>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(
                    TemperatureControlCheckedListener(
                        this,
                        vibrator
                    )
                )
        }
    }

    // 单灯/双灯
    private fun setTemperatureViewHolder(
        holder: RoomDeviceTemperatureControlViewHolder,
        device: Device
    ) {
        // Binds view type 8. A null parse result is replaced by a default DoubleColorTempAction.
        // Through LTconvertSceneUtils, productType "02" builds the text from brightness, colour
        // temperature and switchState, and "03" builds it from brightness and switchState; other
        // productTypes keep the previous text.
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text =
            device.name
        var gson = Gson()
        val mDoubleColorTempAction =
            gson.fromJson(device.actions, DoubleColorTempAction::class.java)
                ?: DoubleColorTempAction()
        if (device.productType.equals("02")) {
            val stateStr = LTconvertSceneUtils.setLTdelayedTwo(
                mDoubleColorTempAction.setBrightness.toInt(),
                mDoubleColorTempAction.setColorTemperature.toInt(),
                mDoubleColorTempAction.switchState
            )
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                stateStr
        } else if (device.productType.equals("03")) {
            val stateStr = LTconvertSceneUtils.setLTdelayedOne(
                mDoubleColorTempAction.setBrightness.toInt(),
                mDoubleColorTempAction.switchState
            )
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                stateStr
        }
        // The text colour and the switch position follow device.switchState, not the switchState
        // inside the action. The switch is set without calling TemperatureControlCheckedListener.
        if (device.switchState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_color
                    )
                )
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setCheckedImmediatelyNoEvent(true)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey5
                    )
                )
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setCheckedImmediatelyNoEvent(false)
        }
    }

    // 晾衣架
    private fun setClothesHangerViewHolder(
        holder: RoomDeviceClothesHangerViewHolder,
        device: Device
    ) {
        // Binds view type 10 and shows only the lighting state, where "01" means on. The parsed
        // CurtainAction is dereferenced directly, so actions has to hold a JSON object.
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text =
            device.name
        val mCurtainAction = Gson().fromJson(
            device.actions,
            CurtainAction::class.java
        )
        if (mCurtainAction.lightState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                "照明已开启"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                "照明已关闭"
        }
    }

    private fun setSensorViewHolder(holder: RoomDeviceSensorViewHolder, device: Device) {
        // All three status icons start INVISIBLE on each bind, and each branch below reveals only
        // the ones it needs. This clears whatever a previous device left on a recycled holder.
        // Views here are reached through kotlinx synthetic properties on itemView.
        holder.itemView.iv_device_state.visibility = View.INVISIBLE
        holder.itemView.iv_device_roombattery.visibility = View.INVISIBLE
        holder.itemView.iv_device_online.visibility = View.INVISIBLE
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.iv_device)
        holder.itemView.tv_device_name.text = device.name
        // Time elapsed since the last state change, shown in the largest fitting unit
        val currentTimeMillis = System.currentTimeMillis()-device.switchTime
        if(currentTimeMillis>1000*60*60*24){
            holder.itemView.tv_sensor_time.text = (currentTimeMillis/(1000*60*60*24)).toString()+"天前"
        }else{
            if (currentTimeMillis>1000*60*60){
                holder.itemView.tv_sensor_time.text = (currentTimeMillis/(1000*60*60)).toString()+"小时前"
            }else{
                if (currentTimeMillis>1000*60){
                    holder.itemView.tv_sensor_time.text = (currentTimeMillis/(1000*60)).toString()+"分钟前"
                }else{
                    holder.itemView.tv_sensor_time.text = (currentTimeMillis/(1000)).toString()+"秒前"
                }
            }
        }
        // Parsed once and used in every branch below without a null check.
        val action = Gson().fromJson(device.actions, SensorAction::class.java)

        // Dispatches first on odIndex, then on deviceType, and for "0FAA" also on productType. A
        // combination not listed here leaves the state text and colour as the holder had them,
        // while all the icons stay INVISIBLE.
        when (device.odIndex) {
            "0FBE" -> {
                // Every listed deviceType in the "0FBE" family refreshes the battery icon through
                // getdianliang.
                when (device.deviceType) {
                    "01" -> {
                        getdianliang(action, holder)
                        // deviceType "01" is the only branch that reads tamperState. A loose
                        // device takes priority over the on/off text, and the online icon shows
                        // only when the device is not loose.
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
                        // Priority order: alarmState shows overflow in orange #FF6C00, then
                        // fangChaiState shows the device as loose, and otherwise the state is
                        // normal. The online icon shows only in the normal case.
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
                        // Same priority order as "05", but an active alarm shows as 警报 in red with
                        // the alarm icon.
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
                        // Example: temp "23.5" and humidity "40" give "温度23.5℃ 湿度40%". Null fields
                        // are concatenated as the text "null".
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
                        // Three flags are checked in order: sosState shows 警报, then alarmState
                        // shows 有人 in purple, then fangChaiState shows the device as loose.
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

                // "0FB4" devices show temperature and humidity with the online icon, and the
                // battery icon stays hidden.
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
                // Only deviceType "81" is handled. productTypes "02" and "04" leave the battery
                // icon hidden, while "05" and "03" refresh it through getdianliang.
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
                           // "05" uses the SOS icon for sosState, then shows 有人 for alarmState,
                           // and has no loose-device state.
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

    // Picks the battery icon from the sensor's reported voltage
    private fun getdianliang(action: SensorAction, holder: RoomDeviceSensorViewHolder) {
        // An empty or non-positive dianya hides the icon with GONE, and a non-numeric one throws.
        // The string is parsed as a Float and compared with Double literals, so the boundaries
        // follow float widening: "2.7" becomes slightly above 2.7 and shows ample50, "3.1" becomes
        // slightly below 3.1 and shows ample75, and "2.5" is exact and shows short. Every value
        // above 0 and up to 2.5 shows the short icon.
        if (action.dianya.isNotEmpty() && action.dianya.toFloat() > 0) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility =
                View.VISIBLE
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
     * Binds view type 16. Null actions reads as off. Otherwise only type 71 is parsed, and
     * switchState "01" shows the set temperature; for example, setTemperature "24" gives "温度24℃".
     * A device of another type with non-null actions keeps the previous text.
     */
    private fun setCenterAcTempControlViewHolder(
        holder: RoomDeviceCenterAcTempControlViewHolder,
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
     * Binds view type 7, which type-4 devices and the ods "0FAC0202" and "0FAC0302" reach. Null
     * actions reads as off. The action class depends on the device: type 4 reads ACAction with a
     * Boolean open, type 1 with odIndex "0FAC" reads ACPanelAction, and od "0FE60206" reads
     * HeaterAction. Any other combination keeps the previous text.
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
            if (device.type == 4) {
                val action: ACAction = Gson().fromJson(device.actions, ACAction::class.java)
                // Example: open true with tem 26 shows "温度26℃" in the on colour.
                if (action.open) {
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
                // ACPanelAction and HeaterAction both treat switchState "01" as on and show their
                // temperature field.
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
     * Starts viewModel.queryMusicBgPlaying on the main dispatcher through safeLaunch, in a new
     * scope for each call. This method returns before the query finishes. Its internal visibility
     * allows callers elsewhere in the module.
     */
    internal fun queryMusicBgPlaying(device: Device){
        CoroutineScope(Dispatchers.Main).safeLaunch {
            viewModel.queryMusicBgPlaying(device)
        }
    }

    /**
     * Holder for view type 0. It extends RecyclerView.ViewHolder directly, so it gets no iv_device
     * click wiring and onBindViewHolder binds nothing into it. A click anywhere on the tile goes
     * to RoomDeviceAddClickListener.
     */
    inner class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Gives code that receives only the holder a reference to the outer adapter.
         */
        val adapter = this@NewIndexRoomDeviceRVAdapter
        init {
            itemView.setOnClickListener(RoomDeviceAddClickListener(this))
        }
    }

    /**
     * Stays null until setOnItemClickListener is called. getItemClickListener asserts it with !!,
     * so calling that method first throws.
     */
    private var mOnItemClickListener: OnRoomDeviceClickListener? = null

    private var IS_SCENE_MODE = false

    private var currentClickMode = 0

    // 点击事件
    private fun getItemClickListener(i: View, device: Device) {
        // Asks the listener for the name image view inside i. If it returns null, no click handler
        // is set; otherwise a click reports the device captured at this call, not whatever device
        // the view shows later.
        mOnItemClickListener!!.getItemNameImageView(i)?.setOnClickListener {
            mOnItemClickListener!!.onClickRoomDeviceItem(
                device
            )
        }
    }

    // 点击事件监接口
    interface OnRoomDeviceClickListener {
        /**
         * The on* methods receive clicks and toggles for a device. The get* methods let an
         * implementation pick child views out of an item view, as getItemClickListener does for
         * the name image view.
         */
        fun onClickRoomDeviceItem(device: Device?)
        fun onClickRoomDeviceSwitchItem(device: Device?)
        fun onClickRoomDeviceRalarmSwitchItem(device: Device?)
        fun onClickRoomDeviceLockItem(device: Device?)
        fun onClickRoomDeviceSensorItem(device: Device?)
        fun onCheckedChanged(device: Device?, button: Boolean)
        fun getItemNameImageView(view: View?): ImageView?
        fun getItemHistoryImageView(view: View?): LottieAnimationView?
        fun getSwitchButton(view: View?): SwitchButton?
        fun getBtn1(i: View?): ImageView?
        fun getBtn2(i: View?): ImageView?
        fun getBtn3(i: View?): ImageView?
        fun getTextOpen(view: View?): TextView?
        fun getTextStop(view: View?): TextView?
        fun getTextClose(view: View?): TextView?

        //中央空调 控制键点击
        fun onClickRoomDeviceCenterAcTempControlBack(device: Device?, isClickBack: Boolean)
        fun onClickRoomDeviceCenterAcTempControlTemperature(device: Device?)
        fun onClickRoomDeviceCenterAcTempControlMode(device: Device?)
    }

    /**
     * Replaces any previously set listener; passing null clears it.
     */
    fun setOnItemClickListener(onItemClickListener: OnRoomDeviceClickListener?) {
        mOnItemClickListener = onItemClickListener
    }

    fun setIsSceneMode(isSceneMode: Boolean) {
        IS_SCENE_MODE = isSceneMode
    }

    // 主界面[房间设备]布局(高度四个item宽度两个item)
    open inner class RoomDeviceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Base class for every tile holder except the add tile. Its init runs before a subclass
         * init, so the iv_device click handler is in place before the subclass wires its own
         * controls. Every layout used with these holders therefore needs an iv_device ImageView,
         * or the null lookup result throws here. adapter gives RoomDeviceClickListener and similar
         * code, which receive only the holder, a reference to the outer adapter.
         */
        val adapter = this@NewIndexRoomDeviceRVAdapter
        init {
            itemView.findViewById<ImageView>(R.id.iv_device)
                .setOnClickListener(RoomDeviceClickListener(this))
        }
    }

    // 主界面[房间设备]无线警报器布局(高度四个item宽度两个item)
    inner class RoomRalarmSwitchViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // The boxed Vibrator and the holder go to RoomRalarmSwitchCheckedListener. The bind
            // methods avoid triggering it by setting the switch with setCheckedImmediatelyNoEvent.
            val vibrator = Ref.ObjectRef<Any?>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RoomRalarmSwitchCheckedListener(this, vibrator))
        }
    }

    // 主界面[房间设备]晾衣架布局(高度四个item宽度两个item)
    inner class RoomDeviceClothesHangerViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = Ref.ObjectRef<Any?>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            // Open and stop share ClothesHangerHeightOneClickListener, told apart by the extra
            // argument 2 on stop, while close uses ClothesHangerHeightFourClickListener. All three
            // share one Vibrator box.
            itemView.findViewById<TextView>(R.id.tv_control_open)
                .setOnClickListener(ClothesHangerHeightOneClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop)
                .setOnClickListener(ClothesHangerHeightOneClickListener(this, vibrator, 2))
            itemView.findViewById<TextView>(R.id.tv_control_close)
                .setOnClickListener(ClothesHangerHeightFourClickListener(this, vibrator))
        }
    }

    // 主界面[房间设备]窗帘布局(高度四个item宽度两个item)
    inner class RoomDeviceCurtainViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // Open, close and stop each get their own listener, all sharing one Vibrator box.
            // setCurtainViewHolder hides the stop control for od "0FAA0213".
            val vibrator = Ref.ObjectRef<Any?>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            itemView.findViewById<TextView>(R.id.tv_control_open)
                .setOnClickListener(CurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close)
                .setOnClickListener(CurtainCloseClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop)
                .setOnClickListener(CurtainStopClickListener(this,  vibrator))
        }
    }

    // 主界面[房间设备]高度四个item宽度两个item
    inner class RoomDeviceTempControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        /**
         * Type 7 (thermostat, heater, IR AC): btn1 switches, btn2/btn3 lower/raise the temperature.
         */
        init {
            // Unlike the other holders, the box here is typed Ref.ObjectRef<Any>, and the same box
            // is shared by all three button listeners.
            val vibrator = Ref.ObjectRef<Any>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            itemView.findViewById<ImageView>(R.id.iv_control_btn1)
                .setOnClickListener(TempControlButton1ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2)
                .setOnClickListener(TempDownClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3)
                .setOnClickListener(TempUpClickListener(this, vibrator))
        }
    }

    //中央空调温控器类
    inner class RoomDeviceCenterAcTempControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // isClickBack is fixed at true and boxed in a Ref.BooleanRef, so AcSwitchClickListener
            // holds a mutable Boolean that starts true. btn2 goes to AcTempDownClickListener and
            // btn3 to CenterAcTempClickListener, both sharing the Vibrator box.
            val isClickBack = true
            val vibrator = Ref.ObjectRef<Any?>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            itemView.findViewById<ImageView>(R.id.iv_control_btn1)
                .setOnClickListener(AcSwitchClickListener(this, vibrator, Ref.BooleanRef().apply { element = isClickBack }))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2)
                .setOnClickListener(AcTempDownClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3)
                .setOnClickListener(CenterAcTempClickListener(this, vibrator))
        }
    }

    //wifi窗帘
    inner class RoomDeviceWiFiCurtainViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // Uses the same button ids as the Zigbee curtain holder but the WiFiCurtain*
            // listeners, matching the separate view type 14.
            val vibrator = Ref.ObjectRef<Any?>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            itemView.findViewById<TextView>(R.id.tv_control_open)
                .setOnClickListener(WiFiCurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close)
                .setOnClickListener(WiFiCurtainCloseClickListener(this,  vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop)
                .setOnClickListener(WiFiCurtainStopClickListener(this, vibrator))
        }
    }

    // 主界面[房间设备]高度四个item宽度两个item
    inner class RoomDeviceMusicViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // Only btn1's listener also receives itemView; btn2 and btn3 get just the holder. No
            // Vibrator is set up for the music tile.
            itemView.findViewById<ImageView>(R.id.iv_control_btn2)
                .setOnClickListener(MusicButton2ClickListener(this))
            itemView.findViewById<ImageView>(R.id.iv_control_btn1)
                .setOnClickListener(MusicButton1ClickListener(this, itemView))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3)
                .setOnClickListener(MusicButton3ClickListener(this))
        }
    }
}
