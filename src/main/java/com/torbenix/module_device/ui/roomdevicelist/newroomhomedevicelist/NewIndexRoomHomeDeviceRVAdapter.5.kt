package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.graphics.Color
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.PlugAction
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import java.text.DecimalFormat
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewIndexRoomHomeDeviceRVAdapter :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(
        itemView
    ) {
        /**
         * The listener is attached once per holder, not per bind, so it reads the current item
         * through pos each time it fires.
         */
        init {
            var vibrator: Vibrator? = null
            vibrator =
                ContextCompat.getSystemService(context, Vibrator::class.java)!!

            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        vibrator!!.vibrate(100)
                        // A negative pos means the holder has no adapter position, so there is no
                        // item to read.
                        if (pos < 0) {
                            return
                        }
                        val device: Device = data!![pos]
                        // Offline devices ignore the toggle. The switch still moves on screen, and
                        // the next bind resets it from the stored state.
                        if (device.isOnline == "离线") {
                            return
                        }
                        Log.d(TAG, "onCheckedChanged: " + pos)
                        // The new checked state is passed as "00" and the unchecked state as "01".
                        // If there is no listener, the toggle has no effect beyond the vibration.
                        if (onSwitchStateChangeListener != null) {
                            onSwitchStateChangeListener!!.onSwitchStateChange(
                                device,
                                if (isChecked) "00" else "01"
                            )
                        }
                    }
                })
        }
    }


    /**
     * Binds one switch row. Every branch sets the visibility of the views it uses, because
     * recycled holders keep whatever state the previous device left on them.
     */
    private fun setSwitchViewHolder(holder: RoomDeviceSwitchViewHolder, device: Device) {
        val itemView = holder.itemView
        ImageLoader.loadImage(
            device.getImgUrl() ?: "",
            itemView.findViewById(R.id.iv_device)
        )
        itemView.findViewById<TextView>(R.id.tv_device_name).setText(device.getName())

        // Devices with these two od values show a formatted reading in tv_log while switched on,
        // instead of the state text.
        if (device.od == "0FC80402" || device.od == "0FC80403") {
            // A switch state of "01" is the only value shown as on; any other value, including
            // null, falls to the off display.
            if (device.getSwitchState() == "01") {
                // This sets the switch without firing onCheckedChanged, so binding a row never
                // sends a switch command back through the listener.
                itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setCheckedImmediatelyNoEvent(true)
                var plugAction: PlugAction? = null
                // With no stored actions, a default PlugAction is used, so the reading below
                // always has an object to read from.
                plugAction =
                    if (device.getActions() == null) PlugAction() else Gson().fromJson(
                        device.getActions(),
                        PlugAction::class.java
                    )
                Log.d("setSwitchViewHolder: ", plugAction.getDianliang())
                // 设置状态
                itemView.findViewById<TextView>(R.id.tv_device_state).setVisibility(View.INVISIBLE)
                itemView.findViewById<LinearLayout>(R.id.ll_log).setVisibility(View.VISIBLE)
                // The pattern always gives two decimals. For example, 12.5 becomes "12.50", and
                // the span below colours the "50".
                val df = DecimalFormat("0.00")
                val ss: Spannable =
                    SpannableString(df.format(plugAction.getDianliang().toDouble()))
                // Highlight the two decimal digits
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#E35454")), ss.indexOf(".") + 1,
                    ss.lastIndexOf(".") + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                // The span must be applied before setText, since the TextView displays the text as
                // it is when passed in.
                itemView.findViewById<TextView>(R.id.tv_log).setText(ss)
            } else {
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
            // For this od value, "01" shows the alarm icon and "警报" in red. Any other value shows
            // the online icon and "正常". The log area stays hidden in both cases.
            if (device.getSwitchState() == "01") {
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
            itemView.findViewById<LinearLayout>(R.id.ll_log).setVisibility(View.GONE)
            if (device.getSwitchState() == "01") {
                itemView.findViewById<TextView>(R.id.tv_device_state).setText("已开启")
                itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_color
                    )
                )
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
}
