/*
 * Shows Record entries as a vertical timeline. Each row shows the time of createTime and connector
 * lines, which are hidden at the ends of the list. The shared type field chooses the label and
 * message for every row. Type 0 prints indoor temperature and humidity. Types 1 to 3 parse one
 * JSON field of the record with Gson into NtelligentAirConditionerAction. A switchState of "01"
 * shows 开启, with details when they are present, and any other value shows 关闭. A null parse hides
 * cl_bg_layout. The caller must set type before the rows are bound.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.devicelog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.Record
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson

import java.text.SimpleDateFormat

import pers.dpal.common.base.rv.BaseRVAdapter

/*
 * 功能描述: 日志详情 列表适配器
 */
class ThreeInOneEquipmentLogRVAdapter : BaseRVAdapter<Record, RecyclerView.ViewHolder>() {

    /**
     * Chooses the section of each Record to show: 0 is indoor climate, 1 is acContent, 2 is
     * floorHeatContent and 3 is freshAirContent. Any other value sets neither the label nor the
     * message, so a recycled view keeps its old text.
     */
    var type = 0

    class ThreeInOneEquipmentLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        val view = this.mLayoutInflater.inflate(
                R.layout.item_threeinone_equipment_log_rv,
                parent,
                false
        )
        return ThreeInOneEquipmentLogViewHolder(view)
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
    ) {
        val record = getItem(position)
        // The pattern keeps only the time of day, so records at 09:15:00 on different days look
        // the same. The formatter uses the device's default time zone.
        val simpleDateFormat =
                SimpleDateFormat("HH:mm:ss")
        val createTime = simpleDateFormat.format(record.createTime)
        holder.itemView.findViewById<TextView>(R.id.tv_date_time).text =
                createTime

        // The last row hides its bottom connector and the first row hides its top one. With a
        // single item, position 0 is both first and last, so both lines are hidden.
        if (position == items.size - 1) {
            holder.itemView.findViewById<View>(R.id.view_line_bottom).visibility =
                    View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.view_line_bottom).visibility =
                    View.VISIBLE
        }

        if (position == 0) {
            holder.itemView.findViewById<View>(R.id.view_line_top).visibility =
                    View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.view_line_top).visibility =
                    View.VISIBLE
        }
        // Raises the label above any overlapping sibling in the item layout.
        holder.itemView.findViewById<TextView>(R.id.tv_type_name).bringToFront()
        // Resets the visibility on every bind, because the null-payload branches hide this layout
        // and a recycled holder would otherwise stay hidden.
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_bg_layout).visibility =
                View.VISIBLE
        when (type) {
            0 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type_name).text =
                        "室内环境"
                holder.itemView.findViewById<TextView>(R.id.tv_msg_content).text =
                        "温度${record.indoorTemperature}℃   湿度${record.indoorHumidity}%"
            }
            1 -> {

                holder.itemView.findViewById<TextView>(R.id.tv_type_name).text =
                        "空调"

                // Gson returns null for a null or empty JSON string, and that case leads to the
                // else branch that hides the content.
                val intelligentThreeInOne = Gson().fromJson(
                        record.acContent,
                        NtelligentAirConditionerAction::class.java
                )

                if (intelligentThreeInOne != null) {
                    // Only this branch and types 2 and 3 reset itemView visibility. cl_bg_layout
                    // hidden for a null payload is set back to VISIBLE at the start of each bind.
                    holder.itemView.visibility = View.VISIBLE
                    // Only the exact string "01" counts as on. For example, "00" or a missing
                    // value shows 关闭.
                    if (intelligentThreeInOne.switchState.equals("01")) {
                        holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                .text = "开启"

                        // The full detail is shown only when mode, fan speed and temperature are
                        // all non-empty. For example, mode and fan speed with an empty temperature
                        // leave just 开启. DeviceUtil maps the mode and fan codes to display text.
                        if (!intelligentThreeInOne.temperature.isNullOrEmpty() && !intelligentThreeInOne.fanSpeed.isNullOrEmpty() && !intelligentThreeInOne.mode.isNullOrEmpty()) {
                            holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                    .text =
                                    "开启   ${DeviceUtil.getDeviceModeString(intelligentThreeInOne.mode)}   ${
                                        DeviceUtil.getDeviceFanSpeedString(
                                                intelligentThreeInOne.fanSpeed
                                        )
                                    }   ${intelligentThreeInOne.temperature}℃"


                        }
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                .text = "关闭"
                    }
                } else {
                    // Hides the content block for a missing payload. The label set above stays in
                    // the view but is not visible.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_bg_layout).visibility =
                            View.GONE
                }
            }
            2 -> {

                holder.itemView.visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_type_name).text =
                        "地暖"

                val intelligentThreeInOne = Gson().fromJson(
                        record.floorHeatContent,
                        NtelligentAirConditionerAction::class.java
                )

                if (intelligentThreeInOne != null) {

                    if (intelligentThreeInOne.switchState.equals("01")) {
                        holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                .text = "开启"

                        // Floor heating reports only a temperature, so a value of "26" gives "开启
                        // 26℃". An empty temperature leaves plain 开启.
                        if (!intelligentThreeInOne.temperature.isNullOrEmpty()) {
                            holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                    .text =
                                    "开启   ${intelligentThreeInOne.temperature}℃"
                        }
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                .text = "关闭"
                    }
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_bg_layout).visibility =
                            View.GONE
                }
            }
            3 -> {
                holder.itemView.visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_type_name).text =
                        "新风"

                val intelligentThreeInOne = Gson().fromJson(
                        record.freshAirContent,
                        NtelligentAirConditionerAction::class.java
                )

                if (intelligentThreeInOne != null) {
                    if (intelligentThreeInOne.switchState.equals("01")) {
                        holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                .text = "开启"

                        // Fresh air reports only a fan speed, which DeviceUtil turns into text. An
                        // empty speed leaves plain 开启.
                        if (!intelligentThreeInOne.fanSpeed.isNullOrEmpty()) {
                            holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                    .text =
                                    "开启   ${DeviceUtil.getDeviceFanSpeedString(intelligentThreeInOne.fanSpeed)}"
                        }
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_msg_content)
                                .text = "关闭"
                    }
                } else {
                    // Same hiding as in the other types when freshAirContent parses to null.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_bg_layout).visibility =
                            View.GONE
                }
            }
        }


    }

}
