package com.torbenix.module_device.ui.roomdevicelist

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewRoomDeviceRVAdapter(context: Context, datas: MutableList<Device>?) :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>(
        context,
        R.layout.item_room_device,
        datas
    ) {

    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView)

    // 设置传感器设备信息
    private fun setSensorViewHolder(holder: RoomDeviceSensorViewHolder, device: Device) {
        holder.itemView.apply {
            // All three status icons are hidden first because RecyclerView reuses holders. A row
            // bound earlier with an alarm icon or online dot would otherwise keep showing it. Each
            // branch below then turns on only the icons that apply.
            this.findViewById<ImageView>(R.id.iv_device_state).visibility = View.INVISIBLE
            this.findViewById<ImageView>(R.id.iv_device_roombattery).visibility = View.INVISIBLE
            this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.INVISIBLE
            ImageLoader.loadImage(device.imgUrl ?: "", this.findViewById(R.id.iv_device))
            this.findViewById<TextView>(R.id.tv_device_name).text = device.name
            // The age is whole milliseconds between now and device.switchTime. Each bucket uses
            // integer division, so the value is always rounded down. For example, 90,000,000 ms
            // gives "1天前" and 7,200,000 ms gives "2小时前".
            val timeDifference = System.currentTimeMillis() - device.switchTime
            // The comparisons are strict. Exactly 86,400,000 ms (one day) falls into the hour
            // bucket and shows "24小时前". Exactly 60,000 ms shows "60秒前", not "1分钟前".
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
            // device.actions is a JSON string parsed into a SensorAction. Every branch below reads
            // its state fields as two-character strings such as "01", not as numbers.
            val sensorAction =
                Gson().fromJson<SensorAction>(device.actions, SensorAction::class.java)
            // Rows are picked first by odIndex, then by deviceType and productType. A combination
            // not listed here gets no state text or colour from this method. The status icons stay
            // hidden from the reset above.
            when (device.odIndex) {
                //0FAA 0FB4 0FBE
                "0FAA" -> {
                    when (device.deviceType) {
                        "81" -> {
                            when (device.productType) {
                                "02" -> {
                                    // Alarm is tested before the loosened check. When both
                                    // alarmState and fangChaiState are "01", only the alarm is
                                    // shown. Swapping these tests would change which state wins.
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
                                        // In the normal case the state icon stays hidden and only
                                        // the online indicator is made visible. The alarm and
                                        // loosened cases never show the online indicator.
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
                                    // getdianliang is called before the state is decided, so it
                                    // runs whether the sensor is in alarm, loosened or normal.
                                    // productType "02" and "04" do not call it.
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
                                    // This branch follows the same order as "02": alarm first,
                                    // then loosened, then normal. It does not call getdianliang.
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
                                    // Here sosState takes priority over alarmState. An alarmState
                                    // of "01" is shown as "有人" with the icon_youren image, not as
                                    // "警报".
                                    getdianliang(sensorAction, holder)
                                    // The SOS case uses icon_sos, while the other SOS branch under
                                    // 0FBE uses icon_alarm. Both show the text "警报" in red9.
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
                                        // The "有人" colour is a fixed hex literal passed to
                                        // Color.parseColor rather than a colour resource. It must
                                        // stay in a format parseColor accepts, or the call throws.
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
                                        // Occupancy sensors have no loosened state in this branch.
                                        // Anything that is neither SOS nor occupancy falls through
                                        // to "正常".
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
                    // The 0FB4 group ignores deviceType and productType entirely. Every device
                    // under it shows temperature and humidity, and the text is built directly from
                    // sensorAction.temp and sensorAction.humidity.
                    this.findViewById<TextView>(R.id.tv_device_state).text =
                        "温度${sensorAction.temp}℃ 湿度${sensorAction.humidity}%"
                    this.findViewById<TextView>(R.id.tv_device_state).setTextColor(
                        ContextCompat.getColor(
                            this@NewRoomDeviceRVAdapter.context,
                            R.color.app_color
                        )
                    )
                    // Temperature rows always show the online indicator and never the state icon.
                    this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                }

                "0FBE" -> {
                    // Under 0FBE the product split is by deviceType alone. productType is not read
                    // here.
                    when (device.deviceType) {
                        "01" -> {
                            getdianliang(sensorAction, holder)
                            // This type reads tamperState, not fangChaiState, for the loosened
                            // condition. Loosened takes priority over the switch state, and the
                            // online indicator stays hidden while loosened.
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
                                // When not loosened, the online indicator is shown first. The text
                                // then only reflects switchState.
                                this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                                // Only "01" counts as on. Any other value, including an absent
                                // one, shows "已关闭" in grey5.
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
                            // The priority is SOS, then occupancy, then loosened, then normal. A
                            // device reporting several states shows only the first that matches.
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
                            getdianliang(sensorAction, holder)
                            // This follows the alarm, loosened, normal order used by the 0FAA
                            // types.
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
                            // These temperature sensors also call getdianliang, unlike the 0FB4
                            // group. The state text format is the same.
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
                            // For this type an alarmState of "01" is shown as "溢出" with
                            // icon_yichu. The colour is a hex literal parsed at bind time rather
                            // than a resource.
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
                                // As in the other normal cases, only the online indicator is made
                                // visible. The state icon stays hidden from the reset at the top.
                                this.findViewById<ImageView>(R.id.iv_device_online).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

}
