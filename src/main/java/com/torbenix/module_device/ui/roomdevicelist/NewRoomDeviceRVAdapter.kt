/*
 * Builds the rows of a room's device list in a RecyclerView. getItemViewType sorts each Device
 * into a numeric kind from its id, type, od code, offline markers and the gap between nowTime and
 * switchTime. onCreateViewHolder turns that kind into a layout and a holder class.
 * onBindViewHolder then picks a binder by holder class, and the binder fills the image, the name,
 * a coloured state text, an elapsed-time label and battery icons, mostly from the JSON in
 * Device.actions parsed with Gson. Listeners are attached once in each holder's init block and
 * reach the adapter through the holder.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.VibrationEffect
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.jvm.internal.Ref
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * Adapter over a list of Device items. The holder classes are inner, so their init blocks can read
 * the adapter's context while the row is being created. viewModel is used by queryMusicBgPlaying.
 */
class NewRoomDeviceRVAdapter(
    val viewModel: RoomDeviceListViewModel,
    val roomId: String, val roomName: String
) :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * Kind 9. Like the other subclasses with no body, it adds nothing to RoomDeviceViewHolder and
     * exists so that onBindViewHolder can tell rows apart by class. It is inflated from the sensor
     * layout and filled by setDeviceSceneViewHolder.
     */
    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Kind 2. It is used for any type-1 device judged offline, whatever its od code, and is filled
     * by setOfflineViewHolder.
     */
    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Kind 5. It uses the sensor layout and is filled by setSensorViewHolder, which branches on
     * odIndex, deviceType and productType.
     */
    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Kind 11. The three lock od codes return this kind before any offline check, so these rows
     * never switch to the offline layout.
     */
    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Kind 17, returned only for od 0FAC0503. It uses the simple layout and is filled by
     * setAirParherViewHolder.
     */
    inner class RoomDeviceAirParherViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Kind 8 (od 0FAA0D02 and 0FAA0D03). It is inflated from the switch layout, but its switch
     * gets TemperatureSwitchListener instead of the feedback-only listener in
     * RoomDeviceSwitchViewHolder. It is filled by setTemperatureViewHolder.
     */
    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // Ref.ObjectRef is a one-field mutable box from the Kotlin runtime. The Vibrator goes
            // into its element, and the box, not the Vibrator itself, is handed to the listener.
            // The !! means a holder can only be created where the Vibrator system service exists.
            val vibrator = Ref.ObjectRef<Any>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            // Attached once per holder. The listener receives the holder itself, which stays the
            // same object while RecyclerView rebinds the row to other devices.
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(TemperatureSwitchListener(this, vibrator))
        }
    }

    /**
     * Kind 12, returned only for type-2 devices whose deviceType is not WifiCurtain.
     */
    inner class RoomWiFiDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Kind 1, and also any kind number that onCreateViewHolder has no branch for. It is filled by
     * setSimpleViewHolder.
     */
    inner class RoomDeviceSimpleViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Kind 13, returned only for od 0FAC0502. It is filled by setAirViewHolder.
     */
    inner class RoomDeviceAirSimpleViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView)

    /**
     * Kind 0, the tile for an item with an empty id. It extends RecyclerView.ViewHolder directly,
     * so it does not get the row click listener that RoomDeviceViewHolder installs.
     * onBindViewHolder has no branch for it either, so the tile stays as inflated.
     */
    inner class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Gives RoomDeviceAddClickListener a path back to this adapter through the holder.
         */
        val adapter = this@NewRoomDeviceRVAdapter
        init {
            itemView.setOnClickListener(RoomDeviceAddClickListener(this))
        }
    }

    /**
     * Chooses the row kind in a fixed order: the empty id first, then Device.type. For type 1, the
     * lock codes win over everything, then come both offline tests, then the od table, and a
     * type-1 od missing from the table ends as 1. Type 2 splits on deviceType, types 4 and 71 have
     * fixed kinds, and every other type falls back to 1. The numbers only mean something together
     * with onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val device = getItem(position)
        // An empty id marks the add tile. This test runs before any other field of the item is
        // read.
        if (device.id.isEmpty()) return 0
        // Type 1 is the only branch that can return the offline kind 2 or the lock kind 11.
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
                    // 29400 * 1000 = 29,400,000 ms, which is 29,400 s or 8 h 10 min, and the
                    // product fits in an Int. Every listed code except 0FBE0802 is mapped below to
                    // the sensor kind 5 or the scene kind 9.
                    29400 * 1000
                }
                else -> {
                    // 7800 * 1000 = 7,800,000 ms, or 2 h 10 min, used for every od code not listed
                    // above.
                    7800 * 1000
                }
            }

            // Lock codes return before the offline tests, so a lock keeps the lock layout however
            // old its last report is.
            when (device.od) {
                "0FBE0202" -> return 11 // 门锁
                "0FBE0203" -> return 11 // 门锁
                "0FBF0202" -> return 11 // 门锁
            }
            // lwbz == 1 sends the row to the offline kind unless odIndex contains 0FBE; those
            // devices still go through the time test below. odIndex is read with !!, so every
            // type-1 device that is not a lock must have it set.
            if (!device.odIndex!!.contains("0FBE") && device.lwbz != null && device.lwbz == 1) {
                return 2
            }
            // The gap uses the device's own nowTime rather than the phone clock. Example with the
            // short window: 8,000,000 ms is more than 7,800,000, so the row is offline. A gap of
            // exactly 7,800,000 ms is not, because the test is strictly greater.
            if (device.nowTime - device.switchTime > timeout) {
                return 2
            }
            // Only online, non-lock devices reach this table. The values are 3 switch, 4 curtain,
            // 5 sensor, 6 music, 7 temperature panel, 8 double colour temperature, 9 scene row, 10
            // clothes hanger, 13 and 17 the two air-conditioner rows.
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
                        // Example: productType "02_1" contains an underscore and gives 3, while
                        // "02" gives 9. productType is read with !!, so it must be set for these
                        // two od codes.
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
            // A type-1 device whose od is not in the table gets the simple row.
            return 1
        } else if (device.type == 2) {
            // Type 2 never goes through the offline tests; only deviceType decides between the
            // Wi-Fi curtain and the Wi-Fi simple row.
            return when (device.deviceType) {
                "WifiCurtain" -> { // 窗帘
                    14
                }
                else -> 12
            }
        } else if (device.type == 4) { //温湿度控制面板
            // This is the same kind 7 as the 0FAC0202 and 0FAC0302 panels.
            // setTempControlViewHolder tells them apart again by type.
            return 7
        } else if (device.type == 71) {
            // 71 is 0x47, the value setCenterAcTempControlViewHolder checks before it writes any
            // state.
            return 15
        }
        // Any other type, including 5 to 8, gets the simple row. setSimpleViewHolder hides the
        // elapsed time for 4 to 8.
        return 1
    }

    /**
     * Maps each kind to a layout and a holder class, inflating with attachToRoot false because
     * RecyclerView attaches the row itself. Several layouts are shared: switch for 3 and 8, sensor
     * for 5 and 9, curtain for 4 and 14, temperature for 7 and 15, and simple for 1, 12, 13, 17
     * and anything unlisted. RecyclerView recycles holders only within one kind, so each binder
     * only has to reset what its own kind changes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The add tile has its own layout and is never bound with data.
            0 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_add, parent, false)
                RoomDeviceAddViewHolder(itemView)
            }
            // Offline rows use a layout that has tv_use_time rather than tv_sensor_time for the
            // elapsed time.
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
            // Kind 8 reuses the switch layout with a different holder class, so it binds through
            // setTemperatureViewHolder instead of setSwitchViewHolder.
            8 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_switch_rv, parent, false)
                RoomDeviceTemperatureControlViewHolder(itemView)
            }
            // Kind 9 reuses the sensor layout, which supplies the iv_device_roombattery view that
            // the scene binder fills.
            9 -> {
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
            // 12 and 13 share the simple layout and differ only in holder class and binder.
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
            // Kind 15 shares the temperature layout with kind 7 but has its own three button
            // listeners.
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

    /**
     * Kind 3. The switch listener only gives haptic feedback; the checked state itself is set by
     * setSwitchViewHolder.
     */
    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            // The !! needs a Vibrator service when the holder is created. The variable is never
            // reassigned after that, so the ?. call below always finds it.
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { buttonView, _ ->
                // Only give feedback for changes made by the user
                if (buttonView.isPressed) {
                    // State set during binding goes through setCheckedImmediatelyNoEvent, which in
                    // this library does not call the listener. Even a programmatic change that did
                    // reach the listener would fail the isPressed test.
                    vibrator?.vibrate(50)
                }
            }
        }
    }

    /**
     * Dispatches on the holder's class, not on the kind number. That is why kinds 3 and 8, which
     * share the switch layout, still reach different binders. The add tile has no branch here.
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

    /**
     * Fills kind 13. The state text depends on both switchState and productType; the elapsed-time
     * label follows the same bands as the other binders.
     */
    private fun setAirViewHolder(holder: RoomDeviceAirSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Gson returns null for a null or empty actions string. The ?.let below then skips,
        // leaving the state text as the layout or the previous device of this kind left it.
        val actions = Gson().fromJson(
            device.actions, NtelligentAirConditionerAction::class.java
        )
        actions?.let {
            // 01 means on and 02 means off; any other value changes neither the text nor its
            // colour.
            if (it.switchState == "01") {
                // Maps the fan-speed words LOW, MID, HIGH and AUTO to display labels. A null,
                // empty or unknown value gives an empty label, not an error.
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
                // The mode words are mapped the same way, and an unknown mode also gives an empty
                // string.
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
                // productType picks what the on state shows: 02_1 shows mode, fan and temperature,
                // 02_2 temperature only, and 02_3 fan only. Any other productType leaves the text
                // untouched, yet it is still coloured below.
                when(device.productType){
                    "02_1"->{
                        // Example: mode COLD, fanSpeed LOW and temperature "26" give "制冷 | 低速 |
                        // 26℃". An empty temperature leaves the string ending in "| ".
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
                // Off state: a fixed closed label, drawn in grey just below.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .apply{
                        text="已关闭"
                    }

                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey5))
            }

        }

        // Milliseconds since the last switch report, measured with the phone clock, unlike
        // getItemViewType, which uses nowTime. Integer division truncates, so the label counts
        // whole units.
        val currentTime = System.currentTimeMillis() - device.switchTime
        // The thresholds are strict, so exactly 86,400,000 ms fails this test and shows as 24
        // hours. Examples: 90,000,000 ms shows 1 day, and 5,400,000 ms shows 1 hour.
        if (currentTime > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60 * 24)}天前"
        } else {
            if(currentTime>1000*60*60){
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60)}小时前"
            }else {
                // A gap of exactly 60,000 ms shows as 60 seconds. A switchTime later than the
                // phone clock gives a negative gap that falls through to the seconds branch; for
                // example, -3000 ms shows -3.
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
     * Fills kind 17 from AirConditioningPartnerAction, whose codes are two-digit strings rather
     * than the words used by setAirViewHolder.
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
            // Any value other than 02 counts as on, including an empty switchState.
            if (!(it.switchState == "02")) {
                // 02 to 05 map to the low, medium, high and auto labels; an empty or unknown code
                // gives an empty label.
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

                // 04 is heat, 03 cool, 06 fan and 05 dehumidify. An unknown code leaves mode
                // empty, so the text starts with " | ".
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


                // Unlike setAirViewHolder, every product type shows all three parts. Example: mode
                // 03, windSpeed 04 and temperature "24" give "制冷 | 高速 | 24℃".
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

        // Same elapsed-time bands as setAirViewHolder, with the label going into tv_sensor_time.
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

  /**
   * Fills kind 11. The state text is always the normal label in the app colour. Only od 0FBF0202
   * gets a battery icon; for the other two lock codes the icon's visibility is not touched here.
   */
  private fun setLockViewHolder(holder: RoomDeviceLockViewHolder, device: Device) {
    ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
    // Same elapsed-time bands as the other binders, written as an else-if chain.
    val diff = System.currentTimeMillis() - device.switchTime
    if (diff > 1000 * 60 * 60 * 24) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 24 * 1000)}天前"
    } else if (diff > 1000 * 60 * 60) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 1000)}小时前"
    } else if (diff > 1000 * 60) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 1000)}分钟前"
    } else {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / 1000}秒前"
    }
    when (device.od) {
      "0FBF0202" -> {
        val sensorAction = Gson().fromJson(device.actions, SensorAction::class.java)
        // Battery level is reported as a percentage for this lock model
        if (sensorAction.dianya.length > 0 && sensorAction.dianya.toFloat() > 0) {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
          // Bands over the percentage: (75, 100] ample, (50, 75] ample75, (25, 50] ample50 and (0,
          // 25] ample20. A value above 100 falls to the else branch. Example: "60" shows ample75
          // and "150" shows the short icon.
          if (sensorAction.dianya.toFloat() > 75 && sensorAction.dianya.toFloat() <= 100) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
          } else if (sensorAction.dianya.toFloat() > 0 && sensorAction.dianya.toFloat() <= 25) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
          } else if (sensorAction.dianya.toFloat() > 25 && sensorAction.dianya.toFloat() <= 50) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
          } else if (sensorAction.dianya.toFloat() > 50 && sensorAction.dianya.toFloat() <= 75) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
          } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
          }
        } else {
          // An empty reading or one of zero or less hides the icon completely rather than showing
          // an empty battery.
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
        }
      }
    }
  }

  /**
   * Sets only the image and the name of kind 6; the three control buttons are wired in
   * RoomDeviceMusicViewHolder.
   */
  private fun setMusicViewHolder(holder: RoomDeviceMusicViewHolder, device: Device) {
    ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
    GlobalScope.safeLaunch {
    }
  }

  /**
   * Fills kind 9: od 0FAA8A02 to 0FAA8A08, 0FAA8A10, and 0FAA8A09/0FAA8A0A without an underscore
   * in productType. The time and the state are drawn in grey, and 0FAA8A07 and 0FAA8A08 add a
   * battery icon from the reported voltage.
   */
  private fun setDeviceSceneViewHolder(holder: RoomDeviceSceneViewHolder, device: Device) {
    ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setTextColor(ContextCompat.getColor(context, R.color.grey5))
    val diff = System.currentTimeMillis() - device.switchTime
    if (diff > 1000 * 60 * 60 * 24) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 24 * 1000)}天前"
    } else if (diff > 1000 * 60 * 60) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 1000)}小时前"
    } else if (diff > 1000 * 60) {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 1000)}分钟前"
    } else {
      holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / 1000}秒前"
    }
    // The state text is fixed. Unlike the sensor binder, this one reads no alarm or tamper field.
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))


    // Battery level is reported as a voltage for these models
    when (device.od) {
      "0FAA8A07" -> {

        // Same voltage bands as getdianliang; the 0FAA8A07 and 0FAA8A08 branches are identical.
        val sensorAction = Gson().fromJson(device.actions, SensorAction::class.java)
        if (sensorAction.dianya.length > 0 && sensorAction.dianya.toFloat() > 0) {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
          // Example: "2.8" gives ample50, and "2.4" gives the short icon because the range (0,
          // 2.5] has no band of its own.
          if (sensorAction.dianya.toFloat() > 3.1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
          } else if (sensorAction.dianya.toFloat() > 2.5 && sensorAction.dianya.toFloat() <= 2.7) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
          } else if (sensorAction.dianya.toFloat() > 2.7 && sensorAction.dianya.toFloat() <= 2.9) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
          } else if (sensorAction.dianya.toFloat() > 2.9 && sensorAction.dianya.toFloat() <= 3.1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
          } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
          }
        } else {
          // For these two codes, no usable voltage hides the icon. For other scene codes the
          // icon's visibility is left as the layout sets it.
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
        }
      }

      "0FAA8A08"->{
        val sensorAction = Gson().fromJson(device.actions, SensorAction::class.java)
        if (sensorAction.dianya.length > 0 && sensorAction.dianya.toFloat() > 0) {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
          if (sensorAction.dianya.toFloat() > 3.1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
          } else if (sensorAction.dianya.toFloat() > 2.5 && sensorAction.dianya.toFloat() <= 2.7) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
          } else if (sensorAction.dianya.toFloat() > 2.7 && sensorAction.dianya.toFloat() <= 2.9) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
          } else if (sensorAction.dianya.toFloat() > 2.9 && sensorAction.dianya.toFloat() <= 3.1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
          } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
          }
        } else {
          holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
        }
      }
    }
  }

  /**
   * Fills kind 12. getItemViewType returns 12 only for type-2 devices, so rows bound here take the
   * first branch and hide both the time and the online indicator.
   */
  private fun setWiFiSimpleViewHolder(holder: RoomWiFiDeviceSimpleViewHolder, device: Device) {
    ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))

    holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
    // These device types show neither the elapsed time nor the online indicator
    when (device.type) {
      2, 4, 5, 6, 7, 8 -> {
        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.INVISIBLE
      }
      else -> {
        // The VISIBLE call is needed because a recycled row of this kind may have had the label
        // hidden.
        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.VISIBLE
        val diff = System.currentTimeMillis() - device.switchTime
        if (diff > 1000 * 60 * 60 * 24) {
          holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 24 * 1000)}天前"
        } else if (diff > 1000 * 60 * 60) {
          holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 60 * 1000)}小时前"
        } else if (diff > 1000 * 60) {
          holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / (60 * 1000)}分钟前"
        } else {
          holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${diff / 1000}秒前"
        }
      }
    }

  }

    /**
     * 给简单的设备ViewHolder 设置数据
     */
    private fun setSimpleViewHolder(holder: RoomDeviceSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
        // Kind 1 covers unmapped type-1 codes and every type other than 2, 4 and 71. Types 5 to 8
        // hide the elapsed time; the others show it. A recycled row needs the VISIBLE reset in the
        // else branch.
        when (device.type) {
            71 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
            }
            4, 5, 6, 7, 8 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.INVISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).visibility = View.VISIBLE
                val interval = System.currentTimeMillis() - device.switchTime
                if (interval > 24 * 3600 * 1000) {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${(interval / (24 * 3600 * 1000)).toString()}天前"
                } else if (interval > 3600 * 1000) {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${(interval / (3600 * 1000)).toString()}小时前"
                } else if (interval > 60 * 1000) {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${(interval / (60 * 1000)).toString()}分钟前"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "${(interval / 1000).toString()}秒前"
                }
            }
        }
    }

    /**
     * 给拥有开关功能的设备ViewHolder 设置数据
     */
    @SuppressLint("SetTextI18n")
    private fun setSwitchViewHolder(holder: RoomDeviceSwitchViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // The switch row has three variants: the two plug codes, code 0FAA0902, whose on state is
        // shown as an alarm, and every other kind-3 code. Each branch sets the visibility of the
        // optional views it uses, because a recycled row may come from another branch.
        when (device.od) {
            "0FC80402", "0FC80403" -> {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility  = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility= View.VISIBLE

                // Plug on: the state text gives way to ll_log, which shows the dianliang value
                // from the parsed PlugAction.
                if (device.switchState == "01") {
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
                    // A null actions string falls back to a default PlugAction instead of being
                    // parsed.
                    var plugInfo = if (device.actions == null) {
                        PlugAction()
                    } else {
                        Gson().fromJson(device.actions, PlugAction::class.java)
                    }

                    Log.d("setSwitchViewHolder: ", plugInfo.dianliang)
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.INVISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.VISIBLE

                    // dianliang must parse as a number. Example: "12.5" is formatted as "12.50".
                    var style = SpannableString(DecimalFormat("0.00").format(plugInfo.dianliang.toDouble()))
                    // The span runs from the character after the first dot to two past the last
                    // dot. On "12.50" that is indices 3 to 5, so the two decimals "50" are
                    // coloured.
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#E35454")), style.indexOf(".") + 1, style.lastIndexOf(".") + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    holder.itemView.findViewById<TextView>(R.id.tv_log).text = style


                } else {
                    // Plug off: the switch is cleared without an event, and the plain state text
                    // comes back in grey while ll_log is hidden.
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.INVISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))
                }
            }
            "0FAA0902" -> {
               // For this code, switchState 01 is drawn as an alarm: an alarm icon in
               // iv_device_state1, red text and the switch checked.
               if(device.switchState == "01"){
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility= View.GONE
                   holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility  = View.GONE
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility  = View.VISIBLE
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).setImageResource(R.drawable.icon_alarm)

                   holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "警报"
                   holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.red9))
                   holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)

               }else{
                   // Not alarming: the online indicator returns, and the state shows the normal
                   // label in the app colour.
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility= View.VISIBLE
                   holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility  = View.GONE
                   holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility  = View.GONE
                   holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                   holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
                   holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)

               }

            }
            else -> {
                // Every other kind-3 code shows a plain on/off text, with all optional views reset
                // before the state is read.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility  = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility  = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility= View.VISIBLE
                if (device.switchState == "01") {

                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已开启"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))
                    holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
                }
            }
        }

    }

    /**
     * Fills kind 2 for any type-1 device judged offline. lwbz == 1 selects the off-network label
     * in red8; anything else gets the offline label in orange6. The elapsed time goes into
     * tv_use_time.
     */
    private fun setOfflineViewHolder(holder: RoomDeviceOfflineViewHolder, item: Device) {
        ImageLoader.loadImage(
            item.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name

        if (item.lwbz != null && item.lwbz == 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离网"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.red8
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离线"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.orange6
                )
            )
        }

        holder.itemView.findViewById<TextView>(R.id.tv_use_time)
            .setTextColor(ContextCompat.getColor(context, R.color.grey5))
        // Only type-1 devices reach kind 2, so the else branch, which shows the time, is the one
        // taken.
        when (item.type) {
            4,
            5,
            6,
            7,
            8 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.INVISIBLE
            }

            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.VISIBLE
                // Same elapsed-time bands as the other binders, built with toString() and
                // concatenation instead of a template.
                val time = System.currentTimeMillis() - item.switchTime
                if (time > 1000 * 60 * 60 * 24) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text =
                        (time / (1000 * 60 * 60 * 24)).toString() + "天前"
                } else if (time > 1000 * 60 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text =
                        (time / (1000 * 60 * 60)).toString() + "小时前"
                } else if (time > 1000 * 60) {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text =
                        (time / (1000 * 60)).toString() + "分钟前"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text =
                        (time / 1000).toString() + "秒前"
                }

            }
        }
        // Only 0FAA8A07 shows a battery icon while offline. It goes into iv_device_mohuan and uses
        // the same voltage bands as getdianliang.
        when (item.od) {
            "0FAA8A07" -> {
                val sensorAction = Gson().fromJson(item.actions, SensorAction::class.java)
                // Battery icon chosen by the reported voltage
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
        }
    }

    /**
     * Fills kind 4. The opening position is parsed for every row but shown only for 0FAA0E02 and
     * 0FE60209.
     */
    private fun setCurtainViewHolder(holder: RoomDeviceCurtainViewHolder, item: Device) {
        ImageLoader.loadImage(
            item.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name
        // Parsed before the od check; a missing or empty position is treated as 0, as in the
        // Wi-Fi curtain binding.
        val curtainAction: CurtainAction? = Gson().fromJson(item.actions, CurtainAction::class.java)
        // Position is sent as a hex string
        val position = curtainAction?.position?.takeIf { it.isNotEmpty() }?.toInt(16) ?: 0
        holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.VISIBLE

        // Example: position "32" is hex for 50 and shows as 50%, and "64" shows as 100%. A string
        // that is not hex would make toInt(16) throw.
        when (item.od) {
            "0FAA0E02",
            "0FE60209" -> {
                // The position is printed as parsed, with no clamping to 0 to 100.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度$position%"
            }
            "0FAA0213" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                // This od hides the stop control; it is made visible again before this when, so a
                // recycled holder does not keep it hidden.
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.GONE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"

            }
        }
    }

    /**
     * Fills kind 14, which covers type-2 devices whose deviceType is WifiCurtain. The od cases
     * repeat setCurtainViewHolder, split on whether position is empty; an empty position shows 0%.
     */
    private fun setWiFiCurtainViewHolder(
        holder: RoomDeviceWiFiCurtainViewHolder,
        item: Device
    ) {
        ImageLoader.loadImage(
            item.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.name
        // A null or empty actions string falls back to a default CurtainAction, so the checks
        // below always have an object to read.
        val curtainAction = Gson().fromJson(item.actions, CurtainAction::class.java) ?: CurtainAction()
        holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.VISIBLE
        if (curtainAction.position.isNotEmpty()) {
            // Hex, as in the other curtain binder: "1E" shows as 30%.
            val position = curtainAction.position.toInt(16)
            when (item.od) {
                "0FAA0E02",
                "0FE60209" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "开合度$position%"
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
        } else {
            // No position reported: the open-percentage codes show 0%, and the stop button is
            // handled as in the branch above.
            when (item.od) {
                "0FAA0E02",
                "0FE60209" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                        "开合度0%"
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
    }

    /**
     * Fills kind 8. productType 02 passes brightness, colour temperature and switch state to
     * setLTdelayedTwo, and 03 passes brightness and switch state to setLTdelayedOne. The result
     * becomes the state text. Other product types keep the old text but still get the colour and
     * the switch below.
     */
    private fun setTemperatureViewHolder(
        holder: RoomDeviceTemperatureControlViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))

        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // A null or empty actions string falls back to a default DoubleColorTempAction. Its
        // setBrightness and setColorTemperature must still parse with toInt().
        val doubleColorTempAction = Gson().fromJson(
            device.actions,
            DoubleColorTempAction::class.java
        ) ?: DoubleColorTempAction()

        // equals on a null productType returns false, so such rows skip both branches.
        if (device.productType.equals("02")) {

            var s = LTconvertSceneUtils.setLTdelayedTwo(
                doubleColorTempAction.setBrightness.toInt(),
                doubleColorTempAction.setColorTemperature.toInt(), doubleColorTempAction.switchState

            )
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .text = s
        } else if (device.productType.equals("03")) {
            var s = LTconvertSceneUtils.setLTdelayedOne(
                doubleColorTempAction.setBrightness.toInt(),
                doubleColorTempAction.switchState

            )
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .text = s

        }

        // The colour and the switch follow Device.switchState, not the switchState inside actions.
        // setCheckedImmediatelyNoEvent keeps the holder's switch listener from firing during
        // binding.
        if (device.switchState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(ContextCompat.getColor(context, R.color.app_color))

            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setCheckedImmediatelyNoEvent(true)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(ContextCompat.getColor(context, R.color.grey5))
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setCheckedImmediatelyNoEvent(false)

        }

    }

    /**
     * Fills kind 10 (od 0FAA0C02). Only the lighting part of the action is shown; the three height
     * buttons are wired in the holder.
     */
    private fun setClothesHangerViewHolder(
        holder: RoomDeviceClothesHangerViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        // Unlike the temperature row, there is no default object here: a null or empty actions
        // string yields null, which is shown as lighting off.
        val curtainAction: CurtainAction? = Gson().fromJson(
                device.actions,
                CurtainAction::class.java
        )

        if (curtainAction?.lightState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "照明已开启"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "照明已关闭"
        }

    }

    // 设置传感器设备信息
    private fun setSensorViewHolder(holder: RoomDeviceSensorViewHolder, device: Device) {
        holder.itemView.apply {
            // The three status icons start hidden on every bind, so a recycled row does not keep
            // another device's alarm, battery or online icon. Each branch below shows only the
            // icons it needs.
            this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.INVISIBLE
            this.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.INVISIBLE
            this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.INVISIBLE
            ImageLoader.loadImage(device.imgUrl ?: "", this.findViewById(R.id.iv_device))
            this.findViewById<TextView>(R.id.tv_device_name).text = device.name
            // Same elapsed-time bands as the other binders.
            val timeDifference = System.currentTimeMillis() - device.switchTime
            if (timeDifference > 24 * 60 * 60 * 1000) {
                this.findViewById<TextView>(R.id.tv_sensor_time).text =
                    "${timeDifference / (24 * 60 * 60 * 1000)}天前"
            } else if (timeDifference > 60 * 60 * 1000) {
                this.findViewById<TextView>(R.id.tv_sensor_time).text =
                    "${timeDifference / (60 * 60 * 1000)}小时前"
            } else if (timeDifference > 60 * 1000) {
                this.findViewById<TextView>(R.id.tv_sensor_time).text =
                    "${timeDifference / (60 * 1000)}分钟前"
            } else {
                this.findViewById<TextView>(R.id.tv_sensor_time).text =
                    "${timeDifference / 1000}秒前"
            }
            // If actions parses to null, the apply block ends here, after the name and time are
            // set, and the state text is not written.
            val sensorAction =
                Gson().fromJson<SensorAction>(device.actions, SensorAction::class.java)
                    ?: return@apply
            // Branches nest by odIndex, then deviceType, then productType. A combination not
            // listed writes no state text.
            when (device.odIndex) {
                //0FAA 0FB4 0FBE
                "0FAA" -> {
                    when (device.deviceType) {
                        "81" -> {
                            when (device.productType) {
                                "02" -> {
                                    // Priority for this product: alarm, then tamper (device
                                    // loose), then normal. Only the normal case shows the online
                                    // icon, and no battery icon is drawn for 02.
                                    if (sensorAction.alarmState == "01") {
                                        this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                        this.findViewById<ImageView>(R.id.iv_device_state)
                                            .setImageResource(R.drawable.icon_alarm)
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "警报"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.red9
                                                )
                                            )
                                    } else if (sensorAction.fangChaiState == "01") {
                                        this.findViewById<ImageView>(R.id.iv_device_state).visibility =
                                            View.VISIBLE
                                        this.findViewById<ImageView>(R.id.iv_device_state)
                                            .setImageResource(R.drawable.icon_warn_loose)
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "设备松动"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.yellow
                                                )
                                            )
                                    } else {
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "正常"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.app_color
                                                )
                                            )
                                        this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                                    }
                                }

                                "03" -> {
                                    // Product 03 is the same as 02 plus a battery icon from the
                                    // voltage.
                                    getdianliang(sensorAction, holder)
                                    if (sensorAction.alarmState == "01") {
                                        this.findViewById<ImageView>(R.id.iv_device_state).visibility =
                                            View.VISIBLE
                                        this.findViewById<ImageView>(R.id.iv_device_state)
                                            .setImageResource(R.drawable.icon_alarm)
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "警报"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.red9
                                                )
                                            )
                                    } else if (sensorAction.fangChaiState == "01") {
                                        this.findViewById<ImageView>(R.id.iv_device_state).visibility =
                                            View.VISIBLE
                                        this.findViewById<ImageView>(R.id.iv_device_state)
                                            .setImageResource(R.drawable.icon_warn_loose)
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "设备松动"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.yellow
                                                )
                                            )
                                    } else {
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "正常"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.app_color
                                                )
                                            )
                                        this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                                    }
                                }

                                "04" -> {
                                    // Product 04 repeats 02, with the same priority and no battery
                                    // icon.
                                    if (sensorAction.alarmState == "01") {
                                        this.findViewById<ImageView>(R.id.iv_device_state).visibility =
                                            View.VISIBLE
                                        this.findViewById<ImageView>(R.id.iv_device_state)
                                            .setImageResource(R.drawable.icon_alarm)
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "警报"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.red9
                                                )
                                            )
                                    } else if (sensorAction.fangChaiState == "01") {
                                        this.findViewById<ImageView>(R.id.iv_device_state).visibility =
                                            View.VISIBLE
                                        this.findViewById<ImageView>(R.id.iv_device_state)
                                            .setImageResource(R.drawable.icon_warn_loose)
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "设备松动"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.yellow
                                                )
                                            )
                                    } else {
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "正常"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.app_color
                                                )
                                            )
                                        this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                                    }
                                }

                                "05" -> {
                                    getdianliang(sensorAction, holder)
                                    // Product 05 checks sosState first, then alarmState, which
                                    // here is shown as someone present with a person icon and
                                    // purple text. It has no tamper case.
                                    if (sensorAction.sosState == "01") {
                                        this.findViewById<ImageView>(R.id.iv_device_state).visibility =
                                            View.VISIBLE
                                        this.findViewById<ImageView>(R.id.iv_device_state)
                                            .setImageResource(R.drawable.icon_sos)
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "警报"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.red9
                                                )
                                            )
                                    } else if (sensorAction.alarmState == "01") {
                                        this.findViewById<ImageView>(R.id.iv_device_state).visibility =
                                            View.VISIBLE
                                        this.findViewById<ImageView>(R.id.iv_device_state)
                                            .setImageResource(R.drawable.icon_youren)
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "有人"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                Color.parseColor("#891FFF")
                                            )
                                    } else {
                                        this.findViewById<TextView>(R.id.tv_device_state).text =
                                            "正常"
                                        this.findViewById<TextView>(R.id.tv_device_state)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    this@NewRoomDeviceRVAdapter.context,
                                                    R.color.app_color
                                                )
                                            )
                                        this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                }
                "0FB4" -> {
                    // 0FB4 rows show the temperature and humidity from the action whatever their
                    // deviceType, always in the app colour.
                    this.findViewById<TextView>(R.id.tv_device_state).text =
                        "温度${sensorAction.temp}℃ 湿度${sensorAction.humidity}%"
                    this.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            this@NewRoomDeviceRVAdapter.context,
                            R.color.app_color
                        )
                    )
                    this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                }

                "0FBE" -> {
                    // Under 0FBE only deviceType matters, and every case here draws the battery
                    // icon before choosing the text.
                    when (device.deviceType) {
                        "01" -> {
                            getdianliang(sensorAction, holder)
                            // Type 01: tamper takes priority. Otherwise the online icon is shown,
                            // and the text follows the sensor's own switchState, not
                            // Device.switchState.
                            if (sensorAction.tamperState == "01") {
                                this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                this.findViewById<ImageView>(R.id.iv_device_state)
                                    .setImageResource(R.drawable.icon_warn_loose)
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "设备松动"
                                this.findViewById<TextView>(R.id.tv_device_state)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            this@NewRoomDeviceRVAdapter.context,
                                            R.color.yellow
                                        )
                                    )
                            } else {
                                this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                                if (sensorAction.switchState == "01") {
                                    this.findViewById<TextView>(R.id.tv_device_state).text =
                                        "已开启"
                                    this.findViewById<TextView>(R.id.tv_device_state)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                this@NewRoomDeviceRVAdapter.context,
                                                R.color.app_color
                                            )
                                        )
                                } else {
                                    this.findViewById<TextView>(R.id.tv_device_state).text =
                                        "已关闭"
                                    this.findViewById<TextView>(R.id.tv_device_state)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                this@NewRoomDeviceRVAdapter.context,
                                                R.color.grey5
                                            )
                                        )
                                }
                            }
                        }

                        "04" -> {
                            getdianliang(sensorAction, holder)
                            // Type 04 checks SOS, then presence, then tamper, then normal. Each
                            // later test is reached only when all earlier ones fail.
                            if (sensorAction.sosState == "01") {
                                //sos求助
                                this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                this.findViewById<ImageView>(R.id.iv_device_state)
                                    .setImageResource(R.drawable.icon_alarm)
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "警报"
                                this.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                                    ContextCompat.getColor(
                                        this@NewRoomDeviceRVAdapter.context,
                                        R.color.red9
                                    )
                                )
                            } else if (sensorAction.alarmState == "01") {
                                //有人
                                this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                this.findViewById<ImageView>(R.id.iv_device_state)
                                    .setImageResource(R.drawable.icon_youren)
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "有人"
                                this.findViewById<TextView>(R.id.tv_device_state)
                                    .setTextColor(
                                        Color.parseColor("#891FFF")
                                    )
                            } else if (sensorAction.fangChaiState.equals("01")) {
                                //松动
                                this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                this.findViewById<ImageView>(R.id.iv_device_state)
                                    .setImageResource(R.drawable.icon_warn_loose)
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "设备松动"
                                this.findViewById<TextView>(R.id.tv_device_state)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            this@NewRoomDeviceRVAdapter.context,
                                            R.color.yellow
                                        )
                                    )
                            } else {
                                //正常
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "正常"
                                this.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                                    ContextCompat.getColor(
                                        this@NewRoomDeviceRVAdapter.context,
                                        R.color.app_color
                                    )
                                )
                                this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                            }
                        }

                        "07" -> {
                            // Type 07 uses the same order as the 0FAA products: alarm, tamper,
                            // normal.
                            getdianliang(sensorAction, holder)
                            if (sensorAction.alarmState == "01") {
                                this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                this.findViewById<ImageView>(R.id.iv_device_state)
                                    .setImageResource(R.drawable.icon_alarm)
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "警报"
                                this.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                                    ContextCompat.getColor(
                                        this@NewRoomDeviceRVAdapter.context,
                                        R.color.red9
                                    )
                                )
                            } else if (sensorAction.fangChaiState == "01") {
                                this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                this.findViewById<ImageView>(R.id.iv_device_state)
                                    .setImageResource(R.drawable.icon_warn_loose)
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "设备松动"
                                this.findViewById<TextView>(R.id.tv_device_state)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            this@NewRoomDeviceRVAdapter.context,
                                            R.color.yellow
                                        )
                                    )
                            } else {
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "正常"
                                this.findViewById<TextView>(R.id.tv_device_state)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            this@NewRoomDeviceRVAdapter.context,
                                            R.color.app_color
                                        )
                                    )
                                this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                            }
                        }

                        "A0" -> {
                            // Type A0 shows the temperature and humidity like 0FB4, plus the
                            // battery icon.
                            getdianliang(sensorAction, holder)
                            //温湿度
                            this.findViewById<TextView>(R.id.tv_device_state).text =
                                "温度${sensorAction.temp}℃ 湿度${sensorAction.humidity}%"
                            this.findViewById<TextView>(R.id.tv_device_state)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        this@NewRoomDeviceRVAdapter.context,
                                        R.color.app_color
                                    )
                                )
                            this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                        }

                        "05" -> {
                            getdianliang(sensorAction, holder)
                            // For type 05, alarmState is shown as an overflow, with its own icon
                            // and orange text.
                            if (sensorAction.alarmState == "01") {
                                this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                this.findViewById<ImageView>(R.id.iv_device_state)
                                    .setImageResource(R.drawable.icon_yichu)
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "溢出"
                                this.findViewById<TextView>(R.id.tv_device_state)
                                    .setTextColor(
                                        Color.parseColor("#FF6C00")
                                    )
                            } else if (sensorAction.fangChaiState == "01") {
                                this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.VISIBLE
                                this.findViewById<ImageView>(R.id.iv_device_state)
                                    .setImageResource(R.drawable.icon_warn_loose)
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "设备松动"
                                this.findViewById<TextView>(R.id.tv_device_state)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            this@NewRoomDeviceRVAdapter.context,
                                            R.color.yellow
                                        )
                                    )
                            } else {
                                this.findViewById<TextView>(R.id.tv_device_state).text =
                                    "正常"
                                this.findViewById<TextView>(R.id.tv_device_state)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            this@NewRoomDeviceRVAdapter.context,
                                            R.color.app_color
                                        )
                                    )
                                this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the battery icon on the sensor row from SensorAction.dianya read as a voltage. Bands:
     * above 3.1 ample, (2.9, 3.1] ample75, (2.7, 2.9] ample50, (2.5, 2.7] ample20, and (0, 2.5]
     * short. A non-empty dianya must parse as a number.
     */
    private fun getdianliang(action: SensorAction, holder: RoomDeviceSensorViewHolder){
        if (!action.dianya.isNullOrEmpty() && action.dianya.toFloat() > 0) {
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
            // toFloat() gives a Float, which is compared with Double literals. So "3.1" (3.0999999
            // as a Float) stays in the 2.9 to 3.1 band, and "2.7" (2.7000000 and a little more)
            // falls into the 2.7 to 2.9 band.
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

    /**
     * Fills kind 7. A null actions string shows the off label and returns early. Otherwise the
     * parser is chosen by device: ACAction for type 4, ACPanelAction for type-1 devices with
     * odIndex 0FAC, and HeaterAction for od 0FE60206. Any other device leaves the state text as it
     * was.
     */
    private fun setTempControlViewHolder(holder: RoomDeviceTempControlViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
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
            // ACAction uses a Boolean open flag and tem, where the panel and heater actions use
            // switchState 01 and temperature. Example: open with tem 26 shows "温度26℃".
            val action = Gson().fromJson<ACAction>(device.actions, ACAction::class.java)
            if (action.open) {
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
            // Both 0FAC panel codes that getItemViewType maps to kind 7 are handled here.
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
                // Same on/off rule as the panel: 01 shows the temperature in the app colour, and
                // anything else shows the off label in grey.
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
     * Fills kind 15. It has the same early return on null actions as setTempControlViewHolder, and
     * the temperature shown is setTemperature.
     */
    private fun setCenterAcTempControlViewHolder(holder: RoomDeviceCenterAcTempControlViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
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

    /**
     * Kind 10. Each of the three text buttons gets its own listener, and all of them share one Ref
     * box holding the Vibrator.
     */
    inner class RoomDeviceClothesHangerViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = Ref.ObjectRef<Any?>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            itemView.findViewById<TextView>(R.id.tv_control_open)
                .setOnClickListener(ClothesHangerHeight1ClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop)
                .setOnClickListener(ClothesHangerHeight2ClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close)
                .setOnClickListener(ClothesHangerHeight4ClickListener(this, vibrator))
        }
    }

    /**
     * Base for every data row. It installs the row click listener once at creation and exposes the
     * adapter, so that the listener classes below, which are nested but not inner, can reach it
     * through the holder.
     */
    open inner class RoomDeviceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val adapter = this@NewRoomDeviceRVAdapter
        init {
            itemView.setOnClickListener(RoomDeviceClickListener(this))
        }
    }

    /**
     * Runs the view model's query in a new CoroutineScope on the main dispatcher. It is internal,
     * so callers elsewhere in the module can use it.
     */
    internal fun queryMusicBgPlaying(device: Device) {
        CoroutineScope(Dispatchers.Main).safeLaunch { viewModel.queryMusicBgPlaying(device) }
    }

    /**
     * Kind 14. The open and close buttons end in the same handler as a tap on the row.
     */
    inner class RoomDeviceWiFiCurtainViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){

        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            // Each button gets its own listener, built once per holder with the same Vibrator.
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(WiFiCurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(WiFiCurtainCloseClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(WiFiCurtainStopClickListener(this, vibrator))
        }

    }

    /**
     * Kind 4. Like the Wi-Fi curtain, it has one listener per control button, each built with the
     * same Vibrator.
     */
    inner class RoomDeviceCurtainViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(CurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(CurtainCloseClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(CurtainStopClickListener(this, vibrator))
        }
    }

    /**
     * Kind 7. Button 1 toggles its own selected state on each tap; all three buttons give haptic
     * feedback.
     */
    inner class RoomDeviceTempControlViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(TempControlButton1ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(TempControlButton2ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(TempControlButton3ClickListener(this, vibrator))
        }
    }

    inner class RoomDeviceCenterAcTempControlViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            // The Boolean is copied into the button-1 listener's own var when the listener is
            // built. Later changes to the listener's copy never touch this local.
            var isControl = true
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(CenterAcTempControlButton1ClickListener(this, vibrator, isControl))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(CenterAcTempControlButton2ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(CenterAcTempControlButton3ClickListener(this, vibrator))
        }
    }

    inner class RoomDeviceMusicViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(MusicButton2ClickListener(this))
            // Button 1 receives the item view at creation, so it can hand the row's view to the
            // row handler.
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(MusicButton1ClickListener(this,itemView))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(MusicButton3ClickListener(this))
        }
    }

    /**
     * Opened the curtain bottom sheet of a nav graph with status 1; that sheet has no screen here,
     * so the tap opens the device's detail screen like the item click.
     */
    private class WiFiCurtainOpenClickListener(val viewHolder: RoomDeviceWiFiCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)
            val curtainStatus = 1
            val curtainPosition = 0
            RoomDeviceClickListener(viewHolder).onClick(viewHolder.itemView)

        }

    }

    private class WiFiCurtainCloseClickListener(val viewHolder: RoomDeviceWiFiCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{
        override fun onClick(v: View?) {
            vibrator.vibrate(200L)
           val curtainStatus = 0
           val curtainPosition = 0
            // Close ends in the same row handler as open and as a tap on the row itself.
            RoomDeviceClickListener(viewHolder).onClick(viewHolder.itemView)

        }

    }

    private class WiFiCurtainStopClickListener(val viewHolder: RoomDeviceWiFiCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)
        }

    }

    private class CurtainOpenClickListener(val viewHolder: RoomDeviceCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(100L)

        }

    }

    private class CurtainCloseClickListener(val viewHolder: RoomDeviceCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class CurtainStopClickListener(val viewHolder: RoomDeviceCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class TempControlButton1ClickListener(val viewHolder: RoomDeviceTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(100L)
            // Flips the view's selected flag on every tap, so its drawable state alternates. v is
            // assumed non-null, as the click callback passes the tapped view.
            v!!.isSelected = !v.isSelected
        }

    }

    private class TempControlButton2ClickListener(val viewHolder: RoomDeviceTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class TempControlButton3ClickListener(val viewHolder: RoomDeviceTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class CenterAcTempControlButton1ClickListener(val viewHolder: RoomDeviceCenterAcTempControlViewHolder, val vibrator: Vibrator, var isControl: Boolean): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(100L)
            // Only the first press marks the button as selected
            if (isControl){
                v!!.isSelected = true
                // The flag lives in this listener, which is built once per holder. After the first
                // press it stays false even when the holder is rebound to another device, so later
                // presses only vibrate.
                isControl = !isControl
            }



        }

    }

    private class CenterAcTempControlButton2ClickListener(val viewHolder: RoomDeviceCenterAcTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class CenterAcTempControlButton3ClickListener(val viewHolder: RoomDeviceCenterAcTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class MusicButton1ClickListener(val viewHolder: RoomDeviceMusicViewHolder, val view: View): View.OnClickListener{
        override fun onClick(v: View?) {

            // Passes the item view captured at creation rather than the tapped button, so the row
            // handler sees the same view as it does for a row tap.
            RoomDeviceClickListener(viewHolder).onClick(view)
        }

    }

    private class MusicButton2ClickListener(val viewHolder: RoomDeviceMusicViewHolder): View.OnClickListener{
        override fun onClick(v: View?) {

        }
    }

    private class MusicButton3ClickListener(val viewHolder: RoomDeviceMusicViewHolder): View.OnClickListener{
        override fun onClick(v: View?) {

        }
    }
}
