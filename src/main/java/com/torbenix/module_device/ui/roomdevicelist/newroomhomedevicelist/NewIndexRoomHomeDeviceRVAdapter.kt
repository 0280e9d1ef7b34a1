/*
 * Shows a room's devices as a RecyclerView list, one row per Device, each drawn with a layout and
 * controls that suit that kind of device. getItemViewType sorts each Device into one of the
 * companion's view types, using its id, type, od code, offline flags and timestamps.
 * onCreateViewHolder then pairs that type with a layout and a holder class, and onBindViewHolder
 * hands the row to a matching set…ViewHolder binder. Holders wire their buttons and switches once,
 * in init. At event time they read the current row through adapterPosition and the shared data
 * list, then forward the user's choice to listener objects or to onSwitchStateChangeListener.
 * Binders parse the device's actions JSON with Gson at every bind, move switches with
 * setCheckedImmediatelyNoEvent so that rebinding fires no listener, and often render the time
 * since switchTime as a days, hours, minutes or seconds-ago label.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.graphics.Color
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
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

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.roomdevicelist.RoomDeviceListViewModel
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
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * RecyclerView adapter over the Device items held by BaseRVAdapter. All device holders are inner
 * classes, so their listeners can reach data, the listener fields and the context through this
 * adapter instance. The RoomDeviceListViewModel passed in is read here only by
 * queryMusicBgPlaying. The view type constants in the companion must stay distinct, because
 * RecyclerView creates and pools holders by view type, and a clash would hand one kind of row a
 * holder built for another.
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

    /**
     * Log tag used by RoomDeviceSwitchViewHolder's toggle listener.
     */
    private val TAG = "NewIndexRoomHomeDeviceRVAdapter"
    /**
     * The getter re-reads the base adapter's items on every call. Holders index it with
     * adapterPosition when a user acts. It must therefore match what the RecyclerView last laid
     * out, or pos can select a different device or run past the end of the list.
     */
    val data get() = items
    /**
     * Read at each toggle rather than captured when holders are built. The owner can therefore
     * assign or replace it after rows already exist, and the new listener takes effect on the next
     * toggle.
     */
    var onSwitchStateChangeListener: OnSwitchStateChangeListener? = null
    /**
     * Hook for a row click and for a control action on a device, the latter carrying an Int index
     * chosen by the caller. It is assigned by the adapter's owner.
     */
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Hook that receives a device for deletion. It is assigned by the adapter's owner.
     */
    var onDeleteListeren: OnDeleteListener? = null

    /**
     * Base of every holder that shows a real device. It is open so the per-type holders can extend
     * it. Every layout inflated for one of its subclasses must contain R.id.iv_device, because the
     * init block looks that view up and sets a listener on it.
     */
    open inner class RoomDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lets listener objects built with this holder reach the adapter's data and listener
         * fields.
         */
        val adapter get() = this@NewIndexRoomHomeDeviceRVAdapter
        /**
         * Read when an event happens, not when the row is bound. RecyclerView reports NO_POSITION
         * (-1) while the holder is not tied to a row, so callers must check for a negative value
         * before indexing data.
         */
        val pos get() = adapterPosition
        /**
         * Kotlin runs this superclass init before any subclass init, so the image click is wired
         * before a subclass wires its own controls.
         */
        init {
            // A single RoomDeviceClickListener is created per holder and reused for every device
            // later bound into it. It receives the holder itself, so it can look up the current
            // row when the tap happens.
            itemView.findViewById<ImageView>(R.id.iv_device).setOnClickListener(RoomDeviceClickListener(this))

        }
    }

    // 添加设备
    class RoomDeviceAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 离线设备
    inner class RoomDeviceOfflineViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 开关
    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(
        itemView
    ) {
        /**
         * Runs once per holder. The one listener it installs then serves every device that is
         * bound into this holder later.
         */
        init {
            var vibrator: Vibrator? = null
            // The Vibrator system service is fetched with !!, so creating this holder throws if
            // the device has no such service.
            vibrator =
                ContextCompat.getSystemService(context, Vibrator::class.java)!!

            // Binders set this switch only through setCheckedImmediatelyNoEvent, which does not
            // call this listener. Only a user's toggle reaches it.
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        // The 100 ms vibration fires before the position and online checks, so
                        // even a toggle that is ignored below gives feedback.
                        vibrator!!.vibrate(100)
                        // A negative pos means the holder is not attached to a row, for example
                        // while it is being removed. Indexing data with it would throw, so the
                        // toggle is dropped.
                        if (pos < 0) {
                            return
                        }
                        // The device is looked up at toggle time, so the callback gets whatever
                        // item now sits at this position, not the one present when the holder was
                        // created.
                        val device: Device = data!![pos]
                        // A device whose isOnline string equals the offline text gets no command.
                        // The switch has still flipped on screen, because the event fires after
                        // the change.
                        if (device.isOnline == "离线") {
                            return
                        }
                        // Logged only after both guards pass, so the log lists just the toggles
                        // that may be forwarded.
                        Log.d(TAG, "onCheckedChanged: " + pos)
                        // The new checked state is passed as "01" and the unchecked state as "02".
                        // If there is no listener, the toggle has no effect beyond the vibration.
                        if (onSwitchStateChangeListener != null) {
                            onSwitchStateChangeListener!!.onSwitchStateChange(
                                device,
                                if (isChecked) "01" else "02"
                            )
                        }
                    }
                })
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
         * Wires the cloud-alarm switch once per holder.
         */
        init {
            // Ref.ObjectRef is a one-field mutable box. RoomRalarmSwitchListener receives the box
            // holding the service instead of a bare reference.
            val vibrator = Ref.ObjectRef<Vibrator>()
            // As in the plain switch holder, !! makes holder creation throw when no Vibrator
            // service exists.
            vibrator.element = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            // setRalarmSwitchViewHolder moves this switch with setCheckedImmediatelyNoEvent, so
            // the listener sees only user toggles, not rebinds.
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RoomRalarmSwitchListener(this, vibrator))
        }
    }

    // 锁
    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 情景
    inner class RoomDeviceSceneViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    /**
     * Holder for the clothes-hanger row. Its three text buttons each get their own listener class.
     */
    inner class RoomDeviceClothesHangerViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // One Ref.ObjectRef is created per holder and shared by all three listeners below, so
            // a single service lookup serves the whole row.
            val vibrator = Ref.ObjectRef<Vibrator>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            // Open, stop and close go to the Step1, Step2 and Step4 listener classes respectively.
            // Each receives this holder, so it can resolve the current row when tapped.
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(ClothesHangerStep1ClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(ClothesHangerStep2ClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(ClothesHangerStep4ClickListener(this, vibrator))
        }
    }


    /**
     * Holder for zigbee-style curtain rows, which use the curtain layout with open, close and stop
     * text buttons.
     */
    inner class RoomDeviceCurtainViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            // The same vibrator box is shared by the three CurtainSwitchClickListener instances
            // below.
            val vibrator = Ref.ObjectRef<Vibrator>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            // The three buttons use one listener class and differ only in the code string passed:
            // "01" for open, "02" for close and "04" for stop.
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(CurtainSwitchClickListener(this, vibrator, "01"))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(CurtainSwitchClickListener(this, vibrator, "02"))
            // Stop is wired even for rows where setCurtainViewHolder hides it. A view that is GONE
            // receives no taps.
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(CurtainSwitchClickListener(this, vibrator, "04"))
        }
    }


    /**
     * Holder for the thermostat layout. It is used for every type 4 row and for the 0FAC0202 and
     * 0FAC0302 type 1 rows.
     */
    inner class RoomDeviceTempControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // One vibrator box is shared by the power listener and the two step listeners.
            val vibrator = Ref.ObjectRef<Vibrator>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            // btn1 is the power control, handled by TempControlSwitchClickListener.
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(TempControlSwitchClickListener(this, vibrator))
            // btn2 and btn3 share RoomDeviceTempControlClickListener and differ only in the step
            // passed: -1 for btn2, +1 for btn3.
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(RoomDeviceTempControlClickListener(this, vibrator, -1))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(RoomDeviceTempControlClickListener(this, vibrator, 1))
        }
    }

    /**
     * Holder for type 71 rows. It reuses the thermostat layout but wires its own listener classes.
     */
    inner class RoomDeviceCenterAcTempControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // flag is passed by value, so later changes to this local never reach
            // CenterAcPowerClickListener; the listener keeps its own copy.
            var flag = true
            // The box is typed Ref.ObjectRef<Any?>, and the same instance goes to all three
            // listeners below.
            val vibrator = Ref.ObjectRef<Any?>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            // A fresh Ref.BooleanRef seeded with true is built per holder, so the power listener
            // of each row works on its own flag.
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(
                CenterAcPowerClickListener(
                    this,
                    vibrator,
                    Ref.BooleanRef().apply { element = flag }
                )
            )
            // Temperature down and temperature up use two separate listener classes here, unlike
            // the thermostat row, which uses one class with a ±1 step.
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(CenterAcTempDownClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(CenterAcTempClickListener(this, vibrator))
        }
    }

    /**
     * Holder for rows whose deviceType is "WifiCurtain". It shares the curtain layout with the
     * zigbee curtain holder but uses three distinct listener classes.
     */
    inner class RoomDeviceWiFiCurtainViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // One vibrator box serves all three Wi-Fi curtain listeners.
            val vibrator = Ref.ObjectRef<Vibrator>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(WiFiCurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(WiFiCurtainCloseClickListener(this, vibrator))
            // Stop goes to WiFiCurtainClickListener, the class without an Open or Close suffix.
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(WiFiCurtainClickListener(this, vibrator))
        }
    }


    /**
     * Holder for the 0FAA0D02 and 0FAA0D03 rows. It reuses the switch layout, and its only control
     * is sb_switch.
     */
    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = Ref.ObjectRef<Vibrator>().apply { element = ContextCompat.getSystemService(context, Vibrator::class.java)!! }
            // setTemperatureViewHolder moves the switch with setCheckedImmediatelyNoEvent, so only
            // user toggles reach RoomDeviceTemperatureCheckedListener.
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RoomDeviceTemperatureCheckedListener(this, vibrator))
        }
    }

    /**
     * Music holder. Unlike the other control rows, it fetches no Vibrator.
     */
    inner class RoomDeviceMusicViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            // All three buttons share MusicButtonClickListener and differ by the index 1, 2 or 3
            // that matches the button id. The order in which they are wired has no effect.
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(MusicButtonClickListener(this, 2))
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(MusicButtonClickListener(this, 1))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(MusicButtonClickListener(this, 3))
        }
    }

    /**
     * 根据role获取item类别
     * @param position item的位置
     * @return item 的视图类型
     */
    override fun getItemViewType(position: Int): Int {
        // The checks below run top to bottom, so an earlier rule always wins. For example, the add
        // placeholder and lock rules both come before any offline rule.
        val role = getItem(position)
        // An item with an empty id is the add-device placeholder. It gets the add layout whatever
        // type it carries.
        if (role.id.isEmpty()) {
            return TYPE_DEVICE_ADD
        }
        // Type 1 rows are classified by od code, after the lock and offline checks.
        if (role.type == 1) {
            // Locks return before both offline checks, so these three od codes never get the
            // offline layout, even when lwbz is 1 or their switchTime is old.
            if("0FBE0202" == role.od||"0FBE0203" == role.od||"0FBF0202" == role.od){//锁
                return TYPE_DEVICE_LOCK
            }
            //判断报警器是否低电压
            val lowPowerTiming:Int = when(role.od){
                "0FAA8102","0FAA8103","0FAA8104","0FAA8105","0FAA8A07","0FAA8A08","0FB40102",//传感器
                "0FBE0102","0FBE0402","0FBE0502","0FBE0702","0FBE0802",//门磁
                "0FBEA002"->{//水浸
                    // Threshold for nowTime minus switchTime. It is 29,400,000 for the listed
                    // sensor, door and water codes and 7,800,000 for every other od. The binders
                    // treat switchTime as epoch milliseconds, which makes these 8 h 10 min and 2 h
                    // 10 min.
                    29400000
                }
                else -> 7800000//正常
            }
            //判断是否低电压
            if (!role.odIndex!!.contains("0FBE")){//不是锁
                // lwbz == 1 forces the offline layout only when odIndex does not contain "0FBE".
                // odIndex must be non-null for every type 1 row that is not a lock, because of the
                // !! in the check above. setOfflineViewHolder later shows a different text for
                // lwbz 1.
                if (role.lwbz == 1){
                    return TYPE_DEVICE_OFFLINE
                }
            }
            // Example: a listed sensor with a gap of 30,000,000 exceeds 29,400,000 and is shown
            // offline. A switch with a gap of 7,000,000 stays under 7,800,000 and goes on to the
            // od mapping. The test is strict, so a gap exactly equal to the threshold still counts
            // as online.
            if (role.nowTime - role.switchTime > lowPowerTiming) {
                return TYPE_DEVICE_OFFLINE
            }
            // Maps each known od to a view type. Every branch returns except the empty one for
            // 0FAA8A09 and 0FAA8A0A. An od missing from the list falls to the relay-switch type
            // and is bound by setSimpleViewHolder. Codes that also appear in the low-power list
            // reach this mapping only if they were not already returned as offline.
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
            // Reached only for 0FAA8A09 and 0FAA8A0A, whose branch above is empty. A productType
            // containing "_", such as "02_1", gives the switch layout; any other value, such as
            // "02", gives the scene layout. productType must be non-null for these rows.
            val productType = role.productType!!
            if (productType.contains("_")) {
                return TYPE_DEVICE_SWITCH
            }
            return TYPE_DEVICE_SCENE
        } else if (role.type == 2) {
            // Type 2 rows split only on deviceType: "WifiCurtain" gets the Wi-Fi curtain holder
            // and any other value the Wi-Fi simple holder. No offline check applies to them.
            return when (role.deviceType) {
                "WifiCurtain" -> TYPE_DEVICE_WIFI_CURTAIN
                else -> TYPE_DEVICE_WIFI_SIMPLE
            }
        } else if(role.type == 4){
            // Every type 4 row uses the thermostat holder, with no od check and no offline check.
            return TYPE_DEVICE_TEMP_CONTROL
        }else if (role.type == 71) {
            // Type 71 rows use the central AC holder, which shares the thermostat layout.
            return TYPE_DEVICE_CENTER_AC_TEMP_CONTROL
        }
        // Any other type, for example 5 or 8, falls back to the relay-switch type and is bound by
        // setSimpleViewHolder.
        return TYPE_DEVICE_RELAY_SWITCH
    }

    /**
     * 创建item对应的viewholder
     * @param parent 目标viewgroup
     * @param viewType 想要填充的item表头类型
     * @return viewholder 子类
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each view type pairs one layout with one holder class. Several types share a layout and
        // differ only in the holder, whose init decides which controls get listeners. Each shared
        // layout must therefore contain every view that any of its holders or binders looks up.
        val holder: RecyclerView.ViewHolder
        // TYPE_DEVICE_RELAY_SWITCH has no branch of its own. It is handled by else, together with
        // any unexpected value.
        when (viewType) {
            // 添加设备
            TYPE_DEVICE_ADD -> {
                // The add holder is not a RoomDeviceViewHolder, so its layout needs no iv_device,
                // and no click listener is wired here.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_add, parent, false)
                holder = RoomDeviceAddViewHolder(view)
            }
            // 设备离线
            TYPE_DEVICE_OFFLINE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_offline_rv, parent, false)
                // Offline rows get no control listeners beyond the image click installed by the
                // base holder.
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
                // The curtain layout is shared with the Wi-Fi curtain type. The holder class
                // decides which listener classes the buttons get.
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
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_sensor_rv, parent, false)
                // Scenes reuse the sensor layout. That layout must therefore hold every view
                // setDeviceSceneViewHolder uses, including tv_sensor_time and
                // iv_device_roombattery.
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
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                // Temperature control reuses the switch layout for its sb_switch and state text.
                holder = RoomDeviceTemperatureControlViewHolder(view)
            }

            // 中央温控器控制
            TYPE_DEVICE_CENTER_AC_TEMP_CONTROL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_temp_control_rv, parent, false)
                // The central AC row reuses the thermostat layout and its three image buttons.
                holder = RoomDeviceCenterAcTempControlViewHolder(view)
            }

            // WiFi通用设备
            TYPE_DEVICE_WIFI_SIMPLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                // The simple layout also serves both air-conditioner types and the relay-switch
                // fallback. It must contain tv_sensor_time and iv_device_online, which those
                // binders use.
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
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_switch_rv, parent, false)
                // The cloud-alarm row reuses the switch layout, which supplies the sb_switch,
                // ll_log and iv_device_state1 that setRalarmSwitchViewHolder toggles.
                holder = RoomRalarmSwitchViewHolder(view)
            }
            TYPE_DEVICE_LOCK->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_device_lock_control_rv,parent,false)
                // The lock layout must provide tv_sensor_time and iv_device_roombattery for
                // setLockViewHolder.
                holder = RoomDeviceLockViewHolder(view)
            }
            // 通用开关
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_index_room_device_simple_rv, parent, false)
                // Both the relay-switch type and any unmatched view type end up with
                // RoomDeviceSimpleViewHolder on the simple layout.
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
        // The item is treated as nullable. A null item leaves the recycled views exactly as an
        // earlier bind left them.
        val device: Device? = getItem(position)
        device?.let {
            // Dispatches on the holder's class, not on the view type. Each holder class except
            // RoomDeviceSimpleViewHolder comes from exactly one onCreateViewHolder branch; that
            // one comes from else. RoomDeviceAddViewHolder matches no branch, so the add row is
            // never filled with device data.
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

    /**
     * Binds the universal air-conditioner partner row. It shows the image and name, a state line
     * built from NtelligentAirConditionerAction, and an elapsed-time label.
     */
    private fun setAirViewHolder(holder: RoomDeviceAirSimpleViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById<ImageView>(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        // Gson returns null for a null actions string. The ?.apply below then skips the state
        // line, and the view keeps whatever text an earlier bind wrote.
        val action = Gson().fromJson(device.actions, NtelligentAirConditionerAction::class.java)
        action?.apply {
            // Only "01" and "02" update the state line. Any other switchState leaves its text and
            // color untouched.
            when (switchState) {
                "01" -> {//打开的状态
                    // An unknown fanSpeed or mode gives an empty label, so the line can read " |
                    // 低速 | 26℃" with the mode part blank.
                    val speedState = when (fanSpeed) {
                        "LOW" -> "低速"
                        "MID" -> "中速"
                        "AUTO" -> "自动"
                        "HIGH" -> "高速"
                        else -> ""
                    }
                    val modeState = when (mode) {
                        "DEHUMIDIFICATION" -> "除湿"
                        "FAN" -> "新风"
                        "COLD" -> "制冷"
                        "HEAT" -> "制热"
                        else -> ""
                    }
                    // productType picks the shape of the line. "02_1" shows mode, speed and
                    // temperature, for example "制冷 | 高速 | 26℃". "02_2" shows only the temperature,
                    // and "02_3" only the speed. Any other product type keeps the old text but
                    // still gets the app color below.
                    when (device.productType) {
                        "02_1" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                                "$modeState | $speedState | ${if (temperature.isNullOrEmpty()) "" else "${action.temperature}℃"}"
                        }
                        "02_2" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                                (if (temperature.isNullOrEmpty()) "" else "${action.temperature}℃").toString()
                        }
                        "02_3" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                                "$speedState"
                        }
                    }

                    // The color is set after the when, so every device in the on state gets the
                    // app color, whichever productType branch ran.
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.app_color
                        )
                    )
                }
                "02" -> {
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

        // Milliseconds since switchTime. The chain below picks the largest unit that the gap
        // exceeds, and integer division truncates the count. For example, 90,000 gives "1分钟前",
        // 7,300,000 gives "2小时前" and 200,000,000 gives "2天前".
        val currentTime = System.currentTimeMillis() - device.switchTime
        // 1000 * 60 * 60 * 24 is 86,400,000, which is computed as an Int without overflow and
        // compared with the Long gap. Each test is strict, so a gap of exactly one day shows
        // "24小时前".
        if (currentTime > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60 * 24)}天前"
        } else if (currentTime > 1000 * 60 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60)}小时前"
        } else if (currentTime > 1000 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60)}分钟前"
        } else {
            // A gap under a minute ends here. If switchTime is slightly in the future the gap is
            // negative, giving "0秒前" for -500 and "-5秒前" for -5000.
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000)}秒前"
        }
    }


    /**
     * Binds the air-conditioning partner row from AirConditioningPartnerAction, which encodes mode
     * and wind speed as two-digit code strings rather than the words the universal partner uses.
     */
    private fun setAirParherViewHolder(holder: RoomDeviceAirParherViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById<ImageView>(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        val action =
            Gson().fromJson(device.actions, AirConditioningPartnerAction::class.java)
        // A null parse skips the state line, but the elapsed-time label below is still written.
        // Only switchState "02" counts as off; any other value, empty included, is shown as
        // running.
        action?.apply {
            //根据是否开关不同的状态来展示相应的数据
            if (switchState == "02") {//关闭状态
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey5
                    )
                )
            } else {
                // Wind-speed codes "02" to "05" map to low, mid, high and auto. An empty or
                // unknown code gives an empty label.
                val speedState = if (windSpeed.isNotEmpty()) {
                    when (windSpeed) {
                        "02" -> "低速"
                        "03" -> "中速"
                        "04" -> "高速"
                        "05" -> "自动"
                        else -> ""
                    }
                } else {
                    ""
                }
                // Mode codes "03" to "06" map to cooling, heating, dehumidifying and fan. For
                // example, mode "03", windSpeed "04" and temperature "24" give "制冷 | 高速 | 24℃".
                val modeState = when (mode) {
                    "03" -> "制冷"
                    "04" -> "制热"
                    "05" -> "除湿"
                    "06" -> "送风"
                    else -> ""
                }
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "$modeState | $speedState | ${
                        if (
                            temperature.isNotEmpty()
                        ) "${action.temperature}℃"
                        else ""
                    }"

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_color
                    )
                )
            }
        }

        // Uses the same elapsed-time ladder as setAirViewHolder. A gap of 45,000 ms reads "45秒前".
        val currentTime = System.currentTimeMillis() - device.switchTime
        if (currentTime > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60 * 24)}天前"
        } else if (currentTime > 1000 * 60 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60 * 60)}小时前"
        } else if (currentTime > 1000 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000 * 60)}分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                "${currentTime / (1000)}秒前"
        }
    }

    //设置智能门锁ViewHolder数据
    private fun setLockViewHolder(holder: RoomDeviceLockViewHolder, device: Device) {
        //加载设备图片
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        //设置设备名字
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        //设置设备状态
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        // The lock's state is always the normal text in the app color. No action field is read for
        // it.
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))

        // Same ladder, built by string concatenation. A gap of 3,600,001 ms gives "1小时前".
        val difference: Long = System.currentTimeMillis() - device.switchTime
        if (difference > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60 * 60 * 24) + "天前"
        } else if (difference > 1000 * 60 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60 * 60) + "小时前"
        } else if (difference > 1000 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60) + "分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / 1000 + "秒前"
        }
        //设置电池电量和设备状态
        when (device.od) {
            "0FBF0202" -> {
                // Only od 0FBF0202 parses a SensorAction for the battery. The other lock codes
                // leave the battery icon's visibility as the layout or an earlier bind left it.
                // dianya must be a numeric string here, since toFloat is applied to it.
                val action = Gson().fromJson(device.actions, SensorAction::class.java)
                //电量有效时,显示电池电量
                if (action.dianya.length > 0 && action.dianya.toFloat() > 0) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
                    //设置电池电量图片
                    if (action.dianya.toFloat() > 75 && action.dianya.toFloat() <= 100) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample)
                    } else if (action.dianya.toFloat() > 0 && action.dianya.toFloat() <= 25) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample20)
                    } else if (action.dianya.toFloat() > 25 && action.dianya.toFloat() <= 50) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample50)
                    } else if (action.dianya.toFloat() > 50 && action.dianya.toFloat() <= 75) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_ample75)
                    } else {
                        // Reached only for values above 100, because the earlier branches cover
                        // all of (0, 100].
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).setImageResource(R.drawable.icon_electricity_short)
                    }
                }
                //电量无效时,不显示电池电量
                else {
                    // An empty or non-positive dianya hides the icon with GONE, so it takes no
                    // space in the row.
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE
                }
            }
        }
    }

    //设置音乐播放器ViewHolder数据
    private fun setMusicViewHolder(holder: RoomDeviceMusicViewHolder, device: Device) {
        //加载设备图片
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        //设置设备名字
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // The state text and color are written on Dispatchers.Main from a coroutine started in
        // GlobalScope, not directly in the bind call. The content is always the normal text in the
        // app color.
        GlobalScope.safeLaunch {
            withContext(Dispatchers.Main) {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))
            }
        }
    }

    //设置情景模式ViewHolder数据
    private fun setDeviceSceneViewHolder(holder: RoomDeviceSceneViewHolder, device: Device) {
        //加载设备图片
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        //设置设备名字
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        //设置时间
        holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setTextColor(ContextCompat.getColor(context!!, R.color.grey5))
        // The scene's time label is grey, set before the text. A gap of 120,000 ms gives "2分钟前".
        val difference: Long = System.currentTimeMillis() - device.switchTime
        if (difference > 1000 * 60 * 60 * 24) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60 * 60 * 24) + "天前"
        } else if (difference > 1000 * 60 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60 * 60) + "小时前"
        } else if (difference > 1000 * 60) {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / (1000 * 60) + "分钟前"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text = "" + difference / 1000 + "秒前"
        }
        // Every scene row reads as normal in the app color. Only the battery icon below depends on
        // od.
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context!!, R.color.app_color))
        // Only od 0FAA8A08 and 0FAA8A07 get a battery icon, parsed from a SensorAction. Other
        // scene codes leave the icon as the layout or an earlier bind left it.
        when (device.od) {
            "0FAA8A08", "0FAA8A07" -> {
                //设置电池电量和设备状态
                val action = Gson().fromJson(device.actions, SensorAction::class.java)
                //电量无效时不显示电池电量,否则显示
                if (action.dianya.length == 0 || action.dianya.toFloat() <= 0) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.GONE

                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.VISIBLE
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
                }
            }
        }
    }

    /**
     * Binds relay switches and every row with an unrecognised od or type. It shows the image and
     * name, a fixed normal state in the app color, and an elapsed-time label whose visibility
     * depends on device.type.
     */
    private fun setSimpleViewHolder(
        holder: RoomDeviceSimpleViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name)
            .text = device.name
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state)
            .setTextColor(ContextCompat.getColor(context, R.color.app_color))
        when (device.type) {
            // Types 4 to 8 and 71 hide the time label with INVISIBLE, which keeps its space in the
            // row. Every other type shows it.
            4, 5, 6, 7, 8, 71 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                    .visibility = View.INVISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                    .visibility = View.VISIBLE
                // The ladder uses Long literals. A gap of 90,061,000 ms exceeds 86,400,000 and
                // shows "1天前".
                val time = System.currentTimeMillis() - device.switchTime
                if (time > 86400000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 86400000L}天前"
                else if (time > 3600000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 3600000L}小时前"
                else if (time > 60000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 60000L}分钟前"
                else
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${time / 1000L}秒前"
            }
        }

    }

    /**
     * Binds Wi-Fi simple devices. Type 2 is the only type getItemViewType sends to this holder,
     * and it is in the list below whose time label and online icon are hidden.
     */
    private fun setWiFiSimpleViewHolder(
        holder: RoomWiFiDeviceSimpleViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name)
            .text = device.name
        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
        holder.itemView.findViewById<TextView>(R.id.tv_device_state)
            .setTextColor(ContextCompat.getColor(context, R.color.app_color))
        when (device.type) {
            // INVISIBLE rather than GONE keeps the space of both views, so rows of different types
            // line up.
            2, 4, 5, 6, 7, 8 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                    .visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility =
                    View.INVISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                    .visibility = View.VISIBLE
                // Same Long-literal ladder as setSimpleViewHolder. A gap of 59,999 ms gives
                // "59秒前".
                val time = System.currentTimeMillis() - device.switchTime
                if (time > 86400000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 86400000L}天前"
                else if (time > 3600000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 3600000L}小时前"
                else if (time > 60000L)
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time)
                        .text = "${time / 60000L}分钟前"
                else
                    holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).text =
                        "${time / 1000L}秒前"
            }
        }
    }

    /**
     * Binds the cloud-alarm row. od 0FAA0902 is the only od getItemViewType maps to this holder.
     * For that od, switchState "01" is shown as an active alarm and anything else as normal.
     */
    private fun setRalarmSwitchViewHolder(
        holder: RoomRalarmSwitchViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name)
            .text = device.name

        // In the alarm state the online icon and ll_log are removed, and the alarm icon and red
        // alarm text are shown. The normal state restores the online icon and hides
        // iv_device_state1, so a recycled holder never keeps both.
        if (device.od == "0FAA0902") {
            if (device.switchState == "01") {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility =
                    View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility =
                    View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1)
                    .setImageResource(R.drawable.icon_alarm)

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "警报"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.red9))

                // setCheckedImmediatelyNoEvent moves the switch to the device state without
                // calling RoomRalarmSwitchListener, so a rebind never sends a command.
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility =
                    View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_device_state1).visibility =
                    View.GONE

                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "正常"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.app_color))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        } else {
            // Other od values show plain on or off text, with the state text visible and ll_log
            // hidden in both states.
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility =
                View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility =
                View.GONE
            if (device.switchState == "01") {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "已开启"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.app_color))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                    "已关闭"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey5))
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        }
    }


    /**
     * Binds switch rows in three shapes. Metering plugs (0FC80402, 0FC80403) show a reading in
     * ll_log when on. od 0FAA0902 uses the alarm presentation. All other codes show on or off
     * text.
     */
    private fun setSwitchViewHolder(holder: RoomDeviceSwitchViewHolder, device: Device) {
        val itemView = holder.itemView
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            itemView.findViewById(R.id.iv_device)
        )
        itemView.findViewById<TextView>(R.id.tv_device_name).setText(device.name)

        if (device.od == "0FC80402" || device.od == "0FC80403") {
            if (device.switchState == "01") {
                itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
                var plugAction: PlugAction
                plugAction =
                    if (device.actions == null) PlugAction() else Gson().fromJson(
                        device.actions,
                        PlugAction::class.java
                    )
                Log.d("setSwitchViewHolder: ", plugAction.getDianliang())
                // 设置状态
                itemView.findViewById<TextView>(R.id.tv_device_state).setVisibility(View.INVISIBLE)
                // When on, the reading takes the state text's place: the state stays in the layout
                // as INVISIBLE and ll_log is shown. The off branch reverses both.
                itemView.findViewById<LinearLayout>(R.id.ll_log).setVisibility(View.VISIBLE)
                // Formats the reading to exactly two decimals, so "3.456" becomes "3.46" and
                // "12.5" becomes "12.50".
                val df = DecimalFormat("0.00")
                val ss: Spannable =
                    SpannableString(df.format(plugAction.getDianliang().toDouble()))
                // Highlight the two decimal digits
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#E35454")), ss.indexOf(".") + 1,
                    ss.lastIndexOf(".") + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                // tv_log receives the Spannable, so the colored range survives. For "12.50",
                // indexOf(".") is 2, the span runs from 3 to 5 with the end exclusive, and "50" is
                // drawn in the fixed red.
                itemView.findViewById<TextView>(R.id.tv_log).setText(ss)
            } else {
                // Moving the switch without an event keeps onSwitchStateChangeListener quiet while
                // the row is rebound.
                itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
                // 设置状态
                itemView.findViewById<TextView>(R.id.tv_device_state).setVisibility(View.VISIBLE)
                itemView.findViewById<LinearLayout>(R.id.ll_log).setVisibility(View.INVISIBLE)
                itemView.findViewById<TextView>(R.id.tv_device_state).setText("已关闭")
                itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey5
                    )
                )
            }
        } else if (device.od == "0FAA0902") {
            if (device.switchState == "01") {
                // 设置状态
                itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.GONE)
                itemView.findViewById<LinearLayout>(R.id.ll_log).setVisibility(View.GONE)
                itemView.findViewById<ImageView>(R.id.iv_device_state1).setVisibility(View.VISIBLE)
                itemView.findViewById<ImageView>(R.id.iv_device_state1)
                    .setImageResource(R.drawable.icon_alarm)
                itemView.findViewById<TextView>(R.id.tv_device_state).setText("警报")
                itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.red9
                    )
                )
                itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                // 设置状态
                itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                itemView.findViewById<LinearLayout>(R.id.ll_log).setVisibility(View.GONE)
                itemView.findViewById<ImageView>(R.id.iv_device_state1).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_device_state).setText("正常")
                itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_color
                    )
                )
                itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        } else {
            // 设置状态
            itemView.findViewById<TextView>(R.id.tv_device_state).setVisibility(View.VISIBLE)
            // Plain switches always hide ll_log and show the state text. This undoes what a plug
            // bound earlier into the same recycled holder may have set.
            itemView.findViewById<LinearLayout>(R.id.ll_log).setVisibility(View.GONE)
            if (device.switchState == "01") {
                itemView.findViewById<TextView>(R.id.tv_device_state).setText("已开启")
                itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_color
                    )
                )
                // The switch follows switchState silently, so the holder's toggle listener fires
                // only for user input.
                itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                itemView.findViewById<TextView>(R.id.tv_device_state).setText("已关闭")
                itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey5
                    )
                )
                itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(false)
            }
        }
    }

    /**
     * Binds offline rows. lwbz equal to 1 shows the off-network text in red8; anything else shows
     * the offline text in orange6.
     */
    private fun setOfflineViewHolder(holder: RoomDeviceOfflineViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // lwbz is nullable, and a null value takes the offline branch.
        if (device.lwbz != null && device.lwbz == 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离网"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.red8))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已离线"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.orange6))
        }
        // The usage-time label is grey whether or not it ends up visible.
        holder.itemView.findViewById<TextView>(R.id.tv_use_time).setTextColor(ContextCompat.getColor(context,R.color.grey5))
        // Types 4 to 8 hide tv_use_time. Other types show the time elapsed since switchTime.
        when(device.type){
            4, 5, 6, 7, 8->{
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.INVISIBLE
            }
            else->{
                holder.itemView.findViewById<TextView>(R.id.tv_use_time).visibility = View.VISIBLE
                val currentTime=System.currentTimeMillis()
                val time=currentTime-device.switchTime
                // 3600*1000*24 is 86,400,000 ms. A gap of 172,800,001 ms shows "2天前".
                if (time>3600*1000*24){
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text="${time/(3600*1000*24)}天前"
                }else if (time>3600*1000){
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text="${time/(3600*1000)}小时前"
                }else if (time>60*1000){
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text="${time/(60*1000)}分钟前"
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_use_time).text="${time/1000}秒前"
                }
            }
        }
        ///电量显示
        when(device.od){
            "0FAA8A07"->{
                // Only od 0FAA8A07 shows a battery here. It uses iv_device_mohuan rather than
                // iv_device_roombattery, with the same voltage bands as getdianliang. dianya must
                // be numeric whenever it is non-empty.
                val stuSensorAction=Gson().fromJson(device.actions,
                    SensorAction::class.java)
                if (stuSensorAction.dianya.isNotEmpty()&&stuSensorAction.dianya.toFloat()>0){
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility=View.VISIBLE
                    if (stuSensorAction.dianya.toFloat()>3.1){
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_ample)
                    }else if (stuSensorAction.dianya.toFloat()>2.5&&stuSensorAction.dianya.toFloat()<=2.7){
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_ample20)
                    }else if (stuSensorAction.dianya.toFloat()>2.7&&stuSensorAction.dianya.toFloat()<=2.9){
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_ample50)
                    }else if (stuSensorAction.dianya.toFloat()>2.9&&stuSensorAction.dianya.toFloat()<=3.1){
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_ample75)
                    }
                    else{
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).setImageResource(R.drawable.icon_electricity_short)
                    }
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.iv_device_mohuan).visibility=View.GONE
                }
            }
        }
    }
    ///窗帘
    private fun setCurtainViewHolder(holder: RoomDeviceCurtainViewHolder, device: Device) {
        // Binds zigbee-style curtain rows: image, name, and either an opening percentage or the
        // normal text, depending on od.
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val stuCurtainAction = Gson().fromJson(device.actions,
            CurtainAction::class.java)
        // position is a hex string, so "64" parses to 100 and "3C" to 60. A null action, a null
        // position or an empty string gives 0, while a non-hex value throws from toInt(16).
        val position = stuCurtainAction?.position?.takeIf { it.isNotEmpty() }?.toInt(16) ?: 0
        holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.VISIBLE
        // Only 0FAA0E02 and 0FE60209 show the opening percentage, for example "开合度60%". Every
        // other curtain od shows the normal text.
        if (device.od == "0FAA0E02" || device.od == "0FE60209") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度${position}%"
        } else {
            if (device.od == "0FAA0213"){
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                // For this od the stop control is hidden; it is made visible again at the start
                // of each bind.
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
            }
        }
    }
    ///WiFi窗帘
    private fun setWiFiCurtainViewHolder(holder: RoomDeviceWiFiCurtainViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Same rules as setCurtainViewHolder, applied to Wi-Fi curtain rows. The parse result is
        // declared nullable, so a null actions string leads straight to position 0.
        val stuWiFiCurtainAction: CurtainAction? = Gson().fromJson(device.actions,
            CurtainAction::class.java)
        val position = stuWiFiCurtainAction?.position?.takeIf { it.isNotEmpty() }?.toInt(16) ?: 0
        holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.VISIBLE
        if (device.od == "0FAA0E02" || device.od == "0FE60209") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "开合度${position}%"
        } else {
            if (device.od.equals("0FAA0213")){
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
                // Hidden only for od 0FAA0213. The visibility line above restores it on the next
                // bind of any other od.
                holder.itemView.findViewById<TextView>(R.id.tv_control_stop).visibility = View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "正常"
            }
        }
    }

    /**********************  ViewBinder  Start ***********************/

    // 温控器
    private fun setTemperatureViewHolder(holder: RoomDeviceTemperatureControlViewHolder, device: Device) {
        // Binds the 0FAA0D02 and 0FAA0D03 rows with a state line formatted by LTconvertSceneUtils,
        // and a switch that follows device.switchState.
        ImageLoader.loadImage(device.imgUrl?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // A null parse falls back to a default DoubleColorTempAction, so when actions is null the
        // fields below come from the default. setBrightness and setColorTemperature must be
        // integer strings for toInt.
        val mDeviceAction = Gson().fromJson(device.actions, DoubleColorTempAction::class.java)?: DoubleColorTempAction()
        val lightContentText : CharSequence
        // productType "02" formats brightness, color temperature and switch state through
        // setLTdelayedTwo. "03" formats brightness and switch state through setLTdelayedOne. Any
        // other product type leaves the state text unchanged and only sets its color below.
        if(device.productType.equals("02")){
            lightContentText = LTconvertSceneUtils.setLTdelayedTwo(mDeviceAction.setBrightness.toInt(),mDeviceAction.setColorTemperature.toInt(),mDeviceAction.switchState)
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = lightContentText
        }else if(device.productType.equals("03")){
            lightContentText = LTconvertSceneUtils.setLTdelayedOne(mDeviceAction.setBrightness.toInt(),mDeviceAction.switchState)
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = lightContentText
        }
        // Color and switch position follow device.switchState, while the text above uses the
        // parsed action's switchState.
        if(device.switchState=="01"){
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
            // The silent move keeps RoomDeviceTemperatureCheckedListener from firing during
            // binding.
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
        }
    }

    // 晾衣架
    private fun setClothesHangerViewHolder(holder: RoomDeviceClothesHangerViewHolder, device: Device) {
        // Binds the clothes-hanger row. Its state line reports only whether the lighting is on.
        ImageLoader.loadImage(device.imgUrl?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // 获取照明状态
        val mdDeviceActionCurtain: CurtainAction? = Gson().fromJson(device.actions, CurtainAction::class.java)
        // A null parse, or any lightState other than "01", reads as lighting off.
        if (mdDeviceActionCurtain?.lightState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "照明已开启"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "照明已关闭"
        }
    }

    /**********************  ViewBinder End ***********************/

    // Binds a sensor device to its row: state icons, texts, colors and the elapsed-time label.
    private fun setSensorViewHolder(holder: RoomDeviceSensorViewHolder, device: Device){
        // All three status icons start INVISIBLE, because a recycled holder may still show icons
        // from another sensor. The branches below switch on only the ones that apply.
        holder.itemView.findViewById<ImageView>(R.id.iv_device_state).visibility = View.INVISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.INVISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_device_online).visibility = View.INVISIBLE
        ImageLoader.loadImage(device.imgUrl ?:"", holder.itemView.findViewById(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Elapsed-time ladder with Int constants. A timeDiff of 5,400,000 ms gives "1小时前".
        val time = System.currentTimeMillis()
        val timeDiff = time-device.switchTime
        when {
            timeDiff > (24 * 60 * 60 * 1000) -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText((timeDiff/(24*60*60*1000)).toString()+"天前")
            }
            timeDiff > (60 * 60 * 1000) -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText((timeDiff/(60*60*1000)).toString()+"小时前")
            }
            timeDiff > 60 * 1000 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText((timeDiff/(60*1000)).toString()+"分钟前")
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_sensor_time).setText((timeDiff/1000).toString()+"秒前")
            }
        }
        // Parsed once and shared by all branches. Which fields matter depends on odIndex,
        // deviceType and productType.
        val action = Gson().fromJson(device.actions,SensorAction::class.java)
        // Selection has up to three levels: odIndex, then deviceType, then productType within the
        // 0FAA family. A combination not listed leaves tv_device_state as an earlier bind left it,
        // with all three icons invisible.
        when(device.odIndex){
            "0FAA"->{
                when(device.deviceType){
                    "81"->{
                        when(device.productType){
                            "02"->{
                                // The alarm outranks tamper (fangChaiState), and normal is shown
                                // only when neither is "01". Only the normal case turns the online
                                // icon on.
                                if(action.alarmState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.red9))
                                }else if(action.fangChaiState=="01") {
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.yellow))
                                }else{
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                                }
                            }
                            "03"->{
                                // Product types 03 and 05 also show a battery icon through
                                // getdianliang. For 02 and 04 it stays invisible from the reset
                                // above.
                                getdianliang(action,holder)
                                if(action.alarmState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.red9))
                                }else if(action.fangChaiState=="01") {
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.yellow))
                                }else{
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                                }
                            }
                            "04"->{
                                if(action.alarmState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.red9))
                                }else if(action.fangChaiState=="01") {
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.yellow))
                                }else{
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                                }
                            }
                            "05"->{
                                getdianliang(action,holder)
                                // For 05, SOS outranks a presence alarm. The presence alarm is
                                // shown as "有人" with the youren icon and a purple hex color. This
                                // product type has no tamper check.
                                if(action.sosState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_sos)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.red9))
                                }else if(action.alarmState=="01"){
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_youren)
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="有人"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(Color.parseColor("#891FFF"))
                                }else{
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                                    holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                                }
                            }
                        }
                    }
                }
            }
            "0FB4"->{
                // The 0FB4 family shows temperature and humidity, so temp "23" and humidity "45"
                // give "温度23℃ 湿度45%". No battery or alarm handling applies to it.
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="温度"+action.temp+"℃ 湿度"+action.humidity+"%"
                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
            }
            "0FBE"->{
                // In the 0FBE family, deviceType alone picks the branch. Every branch listed shows
                // a battery icon.
                when(device.deviceType){
                    "01"->{
                        getdianliang(action,holder)
                        // Device type 01 reports tamper through tamperState rather than
                        // fangChaiState. When untampered it shows its open or closed switchState
                        // instead of the normal text, and the online icon is shown in both cases.
                        if(action.tamperState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.yellow))
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                            if (action.switchState=="01"){
                                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="已开启"
                                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                            }else{
                                holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="已关闭"
                                holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.grey5))
                            }
                        }
                    }
                    "07"->{
                        getdianliang(action,holder)
                        if(action.alarmState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.red9))
                        }else if(action.fangChaiState=="01") {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.yellow))
                        }else{
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                        }
                    }
                    "04"->{
                        getdianliang(action,holder)
                        // 04 checks SOS, then presence alarm, then tamper, in that order. An SOS
                        // with the tamper flag also set therefore still shows the alarm icon and
                        // red text.
                        if(action.sosState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_alarm)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="警报"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.red9))
                        }else if(action.alarmState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_youren)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="有人"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(Color.parseColor("#891FFF"))
                        }else if(action.fangChaiState.equals("01")) {
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.yellow))
                        }else{
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                        }
                    }
                    "A0"->{
                        // A0 combines the battery icon with the temperature and humidity text used
                        // by the 0FB4 family.
                        getdianliang(action,holder)
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="温度"+action.temp+"℃ 湿度"+action.humidity+"%"
                        holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                        holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                    }
                    "05"->{
                        getdianliang(action,holder)
                        // For 05 the alarm is shown with the overflow icon and an orange hex color
                        // instead of the generic alarm.
                        if(action.alarmState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_yichu)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="溢出"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(Color.parseColor("#FF6C00"))
                        }else if(action.fangChaiState=="01"){
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_state).setImageResource(R.drawable.icon_warn_loose)
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="设备松动"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.yellow))
                        }else{
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text="正常"
                            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context,R.color.app_color))
                            holder.itemView.findViewById<ImageView>(R.id.iv_device_online).setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        }


    }


    // Shows the battery icon by the sensor's reported voltage
    private fun getdianliang(action: SensorAction, holder: RoomDeviceSensorViewHolder) {
        // Empty or non-positive readings hide the icon with GONE. Bands: above 3.1 shows ample,
        // (2.9, 3.1] ample75, (2.7, 2.9] ample50, (2.5, 2.7] ample20, and anything above 0 up to
        // 2.5 short. dianya must be numeric when non-empty.
        if( action.dianya.isNotEmpty() && action.dianya.toFloat() > 0){
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                .visibility = View.VISIBLE
            // dianya becomes a Float but is compared with Double literals. "2.7" therefore becomes
            // 2.70000005 and lands in ample50, "2.9" lands in ample75, and "3.1" becomes
            // 3.09999990 and stays in ample75.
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
            holder.itemView.findViewById<ImageView>(R.id.iv_device_roombattery)
                .visibility = View.GONE
        }
    }


    /**
     * Binds the type 71 central AC row: image, name, and either the set temperature or the off
     * text.
     */
    private fun setCenterAcTempControlViewHolder(
        holder: RoomDeviceCenterAcTempControlViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // A null actions string is shown as off in grey, without parsing.
        if (device.actions == null) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "已关闭"
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey5
                )
            )
        } else {
                // Only type 71 is parsed, which is the type getItemViewType routes to this holder.
                // Any other type with non-null actions keeps the earlier text.
                if (device.type == 71) {
                val action = Gson().fromJson(device.actions, CenterAcAction::class.java)
                // switchState "01" shows the set temperature, so setTemperature 26 gives "温度26℃".
                // Any other value shows off in grey.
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
     * Binds the thermostat row for type 4 devices and for type 1 devices in the 0FAC family. A
     * null actions string is shown as off without parsing.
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
            // Type 4 reads ACAction, which has a Boolean open flag and a tem field. Type 1 reads a
            // switchState string instead: from ACPanelAction for the 0FAC family, or from
            // HeaterAction for od 0FE60206.
            if (device.type == 4) {
                val action = Gson().fromJson(device.actions, ACAction::class.java)
                // When open, the line shows the temperature, so tem 24 gives "温度24℃". When closed,
                // it shows the off text in grey.
                if (action.open) {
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
                // A type 1 row that is neither in the 0FAC family nor od 0FE60206 keeps its state
                // text unchanged.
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

    /**
     * Starts a coroutine on Dispatchers.Main in a new CoroutineScope that nothing in this adapter
     * cancels. In it, the view model is asked to query the given device's background-music
     * playback.
     */
    fun queryMusicBgPlaying(device: Device){
        CoroutineScope(Dispatchers.Main).safeLaunch {
            viewModel.queryMusicBgPlaying(device)
        }
    }
}

/**
 * Callbacks for a row click and for a control action on a device. The Int index of the control
 * action is chosen by the caller.
 */
interface OnItemClickListener {
    fun onItemClick(device: Device)
    fun onCtlDevice(device: Device, index: Int)
}

/**
 * Callback that carries the device to be deleted.
 */
interface OnDeleteListener {
    fun onDeleteDevice(device: Device)
}

/**
 * Called by a switch row when the user toggles it, with the state to send: "01" on, "02" off.
 */
fun interface OnSwitchStateChangeListener {
    fun onSwitchStateChange(device: Device, switchState: String)
}
