package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import javax.inject.Inject
import pers.dpal.common.base.rv.BaseRVAdapter

// Room device list adapter: one view holder per room device type, each wiring its
// item view's buttons and switches to listeners.
class NewIndexRoomDeviceRVAdapter @Inject constructor() :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    private var mOnItemClickListener: OnRoomDeviceClickListener? = null

    /**
     * Switches getItemViewType from device-type layouts to position-based scene layouts.
     */
    private var IS_SCENE_MODE = false
    /**
     * Position of the first of the three MODE_ON rows in scene mode; nothing shown changes it from
     * 0.
     */
    private var currentClickMode = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device: Device = getItem(position)
        // Every item's device string is parsed as Curtain_device on each bind, whatever its type;
        // a malformed string makes Gson throw here and the bind fails.
        val curtainDevice: Curtain_device = Gson().fromJson(
            device.device,
            Curtain_device::class.java
        )
        // Only the switch type has a branch, and it is empty, so binding sets no per-item state;
        // the holders' click listeners are attached once in their init blocks.
        when (getItemViewType(position)) {
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_SWITCH -> {
            }
        }
    }

    // 点击事件
    private fun getItemClickListener(i: View, device: Device) {
        // Requires setOnItemClickListener to have been called with a non-null listener; otherwise
        // `!!` throws. The listener chooses which image view in the item gets the click, and a
        // null result means no click handler is set.
        mOnItemClickListener!!.getItemNameImageView(i)?.setOnClickListener {
            // Re-read at click time, so a listener replaced after this call receives the click.
            mOnItemClickListener!!.onClickRoomDeviceItem(
                device
            )
        }
    }

    // 布局视图切换
    override fun getItemViewType(position: Int): Int {
        // Checked before getItem so that scene mode never reads a device for its type.
        if (IS_SCENE_MODE) { //当处于场景模式的时候
            // In scene mode the type depends only on position relative to currentClickMode, not on
            // the device: with currentClickMode = 0, positions 0, 1 and 2 get MODE_ON_1, MODE_ON_2
            // and MODE_ON_3 and every other position gets SCENE_TIPS.
            return if (position == currentClickMode) RoomDeviceListViewType.TYPE_ROOM_DEVICE_MODE_ON_1 else if (position == currentClickMode + 1) RoomDeviceListViewType.TYPE_ROOM_DEVICE_MODE_ON_2 else if (position == currentClickMode + 2) RoomDeviceListViewType.TYPE_ROOM_DEVICE_MODE_ON_3 else RoomDeviceListViewType.TYPE_ROOM_DEVICE_SCENE_TIPS
        }
        val device: Device = getItem(position)
        // Several type ids share one layout; an id not listed here falls back to
        // TYPE_ROOM_DEVICE_NORMAL, so a new device type shows the plain layout until it is added
        // to a group.
        return when (device.deviceTypeId) {
            0, 2, 4, 6, 8, 11, 13, 15, 17, 19, 21, 28, 54, 67, 69, 75 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_SWITCH  // 开关/灯光
            1, 23, 66 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_RALARM_SWITCH  //无线警报器
            51, 58 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_WIFI_CURTAIN //电动窗帘，谱葩工厂窗帘
            3 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_CURTAIN   //窗帘
            5 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_CLOTHES_HANGER //晾衣架
            7, 16, 40, 43, 44, 50, 76 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_SENSOR  //传感器类
            9, 10, 18, 38, 46 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_LOCK  //锁类
            52 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_CENTRAL_AIR_CONDITIONING_TEMPERATURE_CONTROL //中央空调温控
            45, 59 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_TEMPERATURE_CONTROL //温控器类
            22 -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_MUSIC  //音乐
            else -> RoomDeviceListViewType.TYPE_ROOM_DEVICE_NORMAL
        }
    }

    // 布局视图创建
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            // 正常设备布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_NORMAL -> return RoomDeviceViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_devices, parent, false)
            )
            // 开关类布局,灯光类布局, 插座类布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_SWITCH -> return RoomDeviceSwitchViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_devices_switch, parent, false)
            )
            // 无线警报器布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_RALARM_SWITCH -> return RoomRalarmSwitchViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_ralarm_switch, parent, false)
            )
            // 晾衣架 控制类布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_CLOTHES_HANGER -> return RoomDeviceClothesHangerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_devices_clothes_hanger, parent, false)
            )
            // 窗帘控制类布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_CURTAIN -> return RoomDeviceCurtainViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_devices_curtain, parent, false)
            )
            //WiFi窗帘控制类布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_WIFI_CURTAIN -> return RoomDeviceWiFiCurtainViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_wifi_curtain, parent, false)
            )
            //中央空调温控
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_CENTRAL_AIR_CONDITIONING_TEMPERATURE_CONTROL -> return RoomDeviceCenterAcTempControlViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_device_ac_mode_control, parent, false)
            )
            // 传感器布局.检测类传感器
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_SENSOR -> return RoomDeviceSensorViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_devices_normal, parent, false)
            )
            // 锁控制类布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_LOCK -> return RoomDeviceLockViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_devices_normal, parent, false)
            )
            // 温控器布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_TEMPERATURE_CONTROL -> return RoomDeviceTemperatureControlViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_devices_temp_control, parent, false)
            )
            // 音乐布局
            RoomDeviceListViewType.TYPE_ROOM_DEVICE_MUSIC -> return RoomDeviceMusicViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_devices_music, parent, false)
            )
        }
        // Reached only for a view type no branch above handles; `null!!` throws a
        // NullPointerException before any holder is built, so every type getItemViewType can
        // return needs its own branch here. The scene-mode types (MODE_ON_1..3, SCENE_TIPS) have
        // none, so scene mode fails at this point.
        return object : RecyclerView.ViewHolder(null!!) {}
    }

    // 点击事件监接口
    interface OnRoomDeviceClickListener {
        fun onClickRoomDeviceItem(device: Device?)
        fun onClickRoomDeviceSwitchItem(device: Device?)
        fun onClickRoomDeviceRalarmSwitchItem(device: Device?)
        fun onClickRoomDeviceLockItem(device: Device?)
        fun onClickRoomDeviceSensorItem(device: Device?)
        /**
         * button carries the new checked state of the switch.
         */
        fun onCheckedChanged(device: Device?, button: Boolean)
        /**
         * The getters let the listener find each control in an item view; a null return skips
         * wiring for that control.
         */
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
        /**
         * Called for the temperature and mode buttons respectively; only the back button goes
         * through the isClickBack callback.
         */
        fun onClickRoomDeviceCenterAcTempControlTemperature(device: Device?)
        fun onClickRoomDeviceCenterAcTempControlMode(device: Device?)
    }

    /**
     * Passing null clears the listener, after which a click on an item image throws.
     */
    fun setOnItemClickListener(onItemClickListener: OnRoomDeviceClickListener?) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Changes the view type of every position; the adapter is not notified here, so the caller has
     * to refresh the list for the change to show.
     */
    fun setIsSceneMode(isSceneMode: Boolean) {
        IS_SCENE_MODE = isSceneMode
    }

    // 主界面[房间设备]布局(高度四个item宽度两个item)
    open inner class RoomDeviceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Runs once per holder, not per bind; the listener takes the holder, not a device, so a
         * recycled holder keeps its listener.
         */
        init {
            // Each layout inflated for these holders must contain iv_device, or findViewById
            // returns null and the call throws.
            itemView.findViewById<ImageView>(R.id.iv_device)
                .setOnClickListener(RoomDeviceClickListener(this))
        }
    }

    // 主界面[房间设备]布局(高度四个item宽度两个item)
    inner class RoomDeviceSwitchViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // `!!` throws if the context has no Vibrator service, so building this holder fails
            // instead of passing null on to the listener despite the nullable type.
            val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RoomDeviceSwitchCheckedListener(this, vibrator))
        }
    }

    // 主界面[房间设备]无线警报器布局(高度四个item宽度两个item)
    inner class RoomRalarmSwitchViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RoomRalarmSwitchCheckedListener(this, vibrator))
        }
    }

    // 主界面[房间设备]晾衣架布局(高度四个item宽度两个item)
    inner class RoomDeviceClothesHangerViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open)
                .setOnClickListener(ClothesHangerOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop)
                .setOnClickListener(ClothesHangerStopClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close)
                .setOnClickListener(ClothesHangerCloseClickListener(this, vibrator))
        }
    }

    // 主界面[房间设备]窗帘布局(高度四个item宽度两个item)
    inner class RoomDeviceCurtainViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open)
                .setOnClickListener(CurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close)
                .setOnClickListener(CurtainCloseClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop)
                .setOnClickListener(CurtainStopClickListener(this,  vibrator))
        }
    }

    // 主界面[房间设备]传感器布局(高度四个item宽度两个item)
    inner class RoomDeviceSensorViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView)

    // 主界面[房间设备]锁类布局
    inner class RoomDeviceLockViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView)

    // 主界面[房间设备]高度四个item宽度两个item
    inner class RoomDeviceTempControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        /**
         * No branch in onCreateViewHolder creates this holder; the temperature-control type builds
         * RoomDeviceTemperatureControlViewHolder.
         */
        init {
            val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<ImageView>(R.id.iv_control_btn1)
                .setOnClickListener(TempControlButton1ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2)
                .setOnClickListener(TempControlButton2ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3)
                .setOnClickListener(TempControlButton3ClickListener(this, vibrator))
        }
    }

    //中央空调温控器类
    inner class RoomDeviceCenterAcTempControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // Always true; the back button is the only control that passes this flag to its
            // listener.
            val isClickBack = true
            val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<ImageView>(R.id.iv_control_btn1)
                .setOnClickListener(CenterAcTempButton1ClickListener(this, vibrator, isClickBack))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2)
                .setOnClickListener(CenterAcTempButton2ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3)
                .setOnClickListener(CenterAcTempButton3ClickListener(this, vibrator))
        }
    }

    //wifi窗帘
    inner class RoomDeviceWiFiCurtainViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open)
                .setOnClickListener(WiFiCurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close)
                .setOnClickListener(WiFiCurtainCloseClickListener(this,  vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop)
                .setOnClickListener(WiFiCurtainStopClickListener(this, vibrator))
        }
    }

    // 主界面[房间设备]高度四个item宽度两个item
    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(TemperatureControlSwitchListener(this, vibrator))
        }

    }

    // 主界面[房间设备]高度四个item宽度两个item
    inner class RoomDeviceMusicViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // btn2 and btn3 take only the holder, while btn1 also takes the item view.
            itemView.findViewById<ImageView>(R.id.iv_control_btn2)
                .setOnClickListener(MusicButton2ClickListener(this))
            itemView.findViewById<ImageView>(R.id.iv_control_btn1)
                .setOnClickListener(MusicButton1ClickListener(this, itemView))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3)
                .setOnClickListener(MusicButton3ClickListener(this))
        }
    }
}
