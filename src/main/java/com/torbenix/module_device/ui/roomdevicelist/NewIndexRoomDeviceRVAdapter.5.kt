package com.torbenix.module_device.ui.roomdevicelist

import android.graphics.Color
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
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
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewIndexRoomDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceSwitchViewHolder(itemView: View) : RoomDeviceViewHolder(itemView) {

        init {
            // The double-bang fails at construction if the context yields no Vibrator. The
            // listener below needs it for every handled toggle.
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!

            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        // The row can be bound to a position the list no longer holds once items
                        // change. The size check avoids an index error.
                        if (mItems.size <= layoutPosition) return

                        val device = mItems[layoutPosition]
                        // Only devices whose status is "01" react to a toggle. For any other
                        // status the switch moves visually but posts nothing and does not vibrate.
                        if (device.status != "01") return

                        // Switching on always posts the generic list event, including for plugs.
                        // Only switching off is split by device type below.
                        if (isChecked) {
                            EventBus.getDefault().post(
                                RoomDeviceSwitchListEvent(
                                    if (device.status.isNullOrEmpty()) "" else device.status,
                                    if (device.host.isNullOrEmpty()) "" else device.host,
                                    if (device.od.isNullOrEmpty()) "" else device.od,
                                    if (device.data.isNullOrEmpty()) "" else device.data
                                )
                            )
                        } else if (layoutPosition != -1) {
                            // Switching off this plug type sends a plug-specific control event
                            // with block "01" instead of the generic list event.
                            if (device.od == "0FC80402") {
                                // 关闭插座按压按钮 发送动作
                                var data = "01"
                                // The payload ends up as "0101".
                                data += "01"
                                val controlPlugEvent =
                                    ControlPlugEvent(
                                        heh = device.host,
                                        block = "01",
                                        device_od = device.od,
                                        data = data
                                    )
                                // The id is set separately because it is not part of the event
                                // constructor shown here.
                                controlPlugEvent.id = device.id
                                EventBus.getDefault().post(controlPlugEvent)
                            } else {
                                EventBus.getDefault().post(
                                    RoomDeviceSwitchListEvent(
                                        if (device.status.isNullOrEmpty()) "" else device.status,
                                        if (device.host.isNullOrEmpty()) "" else device.host,
                                        if (device.od.isNullOrEmpty()) "" else device.od,
                                        if (device.data.isNullOrEmpty()) "" else device.data
                                    )
                                )
                            }
                        }

                        // Every change that passes the guards gives a 30 ms buzz. This includes
                        // the generic event branch.
                        vibrator.vibrate(30)
                    }
                })
        }
    }

    /**
     * 设置开关类设备的显示状态
     */
    private fun setSwitchViewHolder(holder: RoomDeviceSwitchViewHolder, device: Device) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById<ImageView>(R.id.iv_device)
        )

        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        // Branches are checked in order. Plug ods must match before the generic else, which would
        // otherwise show them as plain on/off rows.
        when {
            device.od == "0FAA0902" -> {
                // Here switchState "01" means alarm. The switch is checked and the online icon
                // hidden, while other states show "正常" with the switch off.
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
                    // The no-event setter keeps binding from firing the checked listener.
                    // Otherwise every rebind would post a switch or plug event and vibrate as if
                    // the user had toggled it.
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
                    // A device with no actions JSON falls back to a default PlugAction, so the
                    // reading field comes from that default.
                    val plugAction =
                        if (device.actions == null) PlugAction() else Gson().fromJson(
                            device.actions,
                            PlugAction::class.java
                        )
                    Log.d("setSwitchViewHolder: ", plugAction.dianliang)
                    // INVISIBLE keeps the state label's space, so the reading row and label can
                    // swap without shifting the layout.
                    holder.itemView.findViewById<TextView>(R.id.tv_device_state).visibility = View.INVISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_log).visibility = View.VISIBLE
                    // Formats the reading to two decimals, so 5 becomes "5.00" and 3.456 becomes
                    // "3.46". The span below relies on that fixed shape.
                    val builder = SpannableString(
                        DecimalFormat("0.00").format(plugAction.dianliang.toDouble())
                    )

                    // Colours the two fractional digits. For "12.34" the dot is at index 2, so the
                    // span runs from 3 to 5 and covers "34". DecimalFormat("0.00") always writes
                    // exactly two decimals, so the end index stays inside the text.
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
                    // The reading row stays INVISIBLE rather than GONE when the plug is off, which
                    // keeps the row height the same as the on state.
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
                // These two visibilities are reset on every bind. Recycled holders may carry plug
                // or alarm visibility from an earlier row.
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

}
