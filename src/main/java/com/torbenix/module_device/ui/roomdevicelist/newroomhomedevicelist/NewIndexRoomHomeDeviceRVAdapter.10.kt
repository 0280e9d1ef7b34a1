package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.base.rv.BaseRVAdapter

class NewIndexRoomHomeDeviceRVAdapter(
    private var onItemClickListener: OnItemClickListener? = null,
    private var onDeleteListeren: OnDeleteListener? = null,
) : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * TYPE_NULL is -1, outside every device code, so it can mark a row with no matching type.
     */
    private var TYPE_NULL = -1
    private var TYPE_SWITCH = 1
    private var TYPE_CURTAIN = 2
    private var TYPE_SENSOR = 3
    private var TYPE_LOCK = 4
    private var TYPE_RALARM = 5
    private var TYPE_CLOTHESHANGER = 9
    private var TYPE_TEMPCONTROL = 11
    private var TYPE_CENTERACTEMPCONTROL = 12
    /**
     * The view-type codes are not contiguous (1 to 5, 9, 11, 12, 169, 298, 308), so they can't
     * serve as array indexes and each must stay distinct.
     */
    private var TYPE_TEMPERATURE_CONTROL = 298
    private var TYPE_MUSIC_DEVICE = 169
    private var TYPE_WIFI_CURTAIN = 308


    /**
     * Base holder for every device row. The layout inflated for any row type must contain
     * R.id.iv_device, or findViewById returns null and the call fails.
     */
    open inner class RoomDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The icon click goes to every holder type, subclasses included, because each one
            // extends this class and runs this init first.
            itemView.findViewById<ImageView>(R.id.iv_device).setOnClickListener(IconClickListener(this))

        }
    }

    /**
     * Each listener is created once per holder, not per bind, and receives the holder itself. That
     * lets it resolve the current adapter position when it fires, so recycled rows act on the
     * device now bound.
     */
    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            // Every holder that vibrates takes the Vibrator service here and asserts it non-null,
            // so building that holder throws on a device without a vibrator service.
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener(SwitchCheckedListener(this, vibrator))
        }
    }

    inner class RoomRalarmSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(RalarmCheckedListener(this, vibrator))
        }
    }

    inner class RoomDeviceClothesHangerViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(ClothesHangerOpenListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(ClothesHangerStopListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(ClothesHangerCloseListener(this, vibrator))
        }
    }


    inner class RoomDeviceCurtainViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(CurtainOpenListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(CurtainCloseListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(CurtainStopListener(this, vibrator))
        }
    }

    /**
     * Sensor and lock rows add no controls beyond the shared icon click.
     */
    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    inner class RoomDeviceTempControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(TempControlBtn1Listener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(TempControlBtn2Listener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(TempControlBtn3Listener(this, vibrator))
        }
    }

    inner class RoomDeviceCenterAcTempControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // flag is passed by value, so later changes to this local never reach
            // CenterAcBtn1Listener; the listener keeps its own copy.
            var flag = true
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(
                CenterAcBtn1Listener(
                    this,
                    vibrator,
                    flag
                )
            )
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(CenterAcBtn2Listener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(CenterAcBtn3Listener(this, vibrator))
        }
    }

    inner class RoomDeviceWiFiCurtainViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(WiFiCurtainOpenListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(WiFiCurtainCloseListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(WiFiCurtainStopListener(this, vibrator))
        }
    }


    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(TemperatureControlCheckedListener(this, vibrator))
        }
    }

    /**
     * The music row passes itemView to the button 1 listener and not to the others, so only that
     * handler can reach the row's views.
     */
    inner class RoomDeviceMusicViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(MusicBtn2Listener(this))
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(MusicBtn1Listener(this, itemView))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(MusicBtn3Listener(this))
        }
    }


}

/**
 * onCtlDevice carries an index as well as the device, so one callback can serve several buttons on
 * the same row.
 */
interface OnItemClickListener {
    fun onItemClick(device: Device)
    fun onCtlDevice(device: Device, index: Int)
}

/**
 * Kept separate from OnItemClickListener so the delete callback can be null while item clicks stay
 * wired.
 */
interface OnDeleteListener {
    fun onDeleteDevice(device: Device)
}
