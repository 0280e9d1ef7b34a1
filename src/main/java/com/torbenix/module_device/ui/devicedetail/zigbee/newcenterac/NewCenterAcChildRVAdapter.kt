/*
 * Renders central air-conditioner sub-devices as RecyclerView rows, each showing the device name,
 * an optional room label, and power, mode, fan speed and set temperature decoded from the device's
 * JSON actions string. NewCenterACViewHolder wires click handling once per holder. Each click
 * forwards the current adapter position and the holder to one of four callback properties that the
 * host assigns. onBindViewHolder only updates view content and never touches those callbacks, so
 * rebinding cannot leave stale listeners.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.util.DeviceNameUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson
import pers.dpal.common.base.rv.BaseRVAdapter

class NewCenterAcChildRVAdapter : BaseRVAdapter<Device, NewCenterAcChildRVAdapter.NewCenterACViewHolder>() {

    // 点击其他区域item回调
    var onItemTextClickListener: ((position: Int, holder: NewCenterACViewHolder) -> Unit)? = null

    // 电源按键点击回调
    var onItemSwitchClickListener: ((position: Int, holder: NewCenterACViewHolder) -> Unit)? = null

    // 点击减号回调
    var onItemReduceClickListener: ((position: Int, holder: NewCenterACViewHolder) -> Unit)? = null

    // 点击加号回调
    var onItemPlusClickListener: ((position: Int, holder: NewCenterACViewHolder) -> Unit)? = null

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewCenterACViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_new_center_ac_child_rv, parent, false)
        return NewCenterACViewHolder(view)
    }

    /**
     * Every view is looked up again with findViewById on each bind; nothing is cached in the
     * holder. If actions is null or empty, none of the power-related views below are touched.
     */
    override fun onBindViewHolder(holder: NewCenterACViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_name).text = item.name

            // 房间名称
            if (!item.roomName.isNullOrEmpty()) {
                findViewById<CardView>(R.id.card_tv_home).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_home_name).apply {
                    visibility = View.VISIBLE
                    text = item.roomName
                }
            } else {
                // 设备无房间名称的时候，不显示
                findViewById<CardView>(R.id.card_tv_home).visibility = View.GONE
                findViewById<TextView>(R.id.tv_home_name).visibility = View.GONE
            }

            if (!item.actions.isNullOrEmpty()) {
                // Gson maps the stored JSON onto CenterAcAction, and malformed JSON makes fromJson
                // throw during binding.
                val action = Gson().fromJson(item.actions, CenterAcAction::class.java)
                // Only the exact string "01" takes the powered-on branch; any other value,
                // including null, falls through to the off branch.
                if (action.switchState == "01") {
                    findViewById<TextView>(R.id.tv_mode).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
                    // DeviceNameUtil turns the raw mode and speed values into display text.
                    findViewById<TextView>(R.id.tv_mode).text = DeviceNameUtil.getModeValue(action.mode)
                    findViewById<TextView>(R.id.tv_speed).text = DeviceNameUtil.getSpeedValue(action.speed)
                    // A setTemperature of 26 shows as "26°C".
                    findViewById<TextView>(R.id.tv_temperature).text = "${action.setTemperature}°C"
                    // The image, room card, temperature text and all three button cards get the
                    // same selected flag, so they switch between on and off looks together.
                    findViewById<ImageView>(R.id.img_picture).apply {
                        this.isSelected = true
                    }
                    findViewById<CardView>(R.id.card_tv_home).isSelected = true
                    findViewById<TextView>(R.id.tv_temperature).isSelected = true
                    findViewById<CardView>(R.id.card_reduce).isSelected = true
                    findViewById<CardView>(R.id.card_switch).isSelected = true
                    findViewById<CardView>(R.id.card_plus).isSelected = true
                } else {
                    // In the off state the temperature slot shows the closed text instead of a
                    // number, and mode and speed are hidden rather than left with old values.
                    findViewById<TextView>(R.id.tv_temperature).text = "已关闭"
                    findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
                    findViewById<ImageView>(R.id.img_picture).apply {
                        this.isSelected = false
                    }
                    findViewById<CardView>(R.id.card_tv_home).isSelected = false
                    findViewById<TextView>(R.id.tv_temperature).isSelected = false
                    findViewById<CardView>(R.id.card_reduce).isSelected = false
                    findViewById<CardView>(R.id.card_switch).isSelected = false
                    findViewById<CardView>(R.id.card_plus).isSelected = false
                }
            }
        }
    }

    /**
     * Declared inner so the click lambdas can read the adapter's callback properties. Those
     * properties are read at click time, so callbacks assigned after holders exist still fire.
     */
    inner class NewCenterACViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ConstraintLayout>(R.id.cl_layout).setOnClickListener {
                // absoluteAdapterPosition is read when the click happens, not at bind time. It can
                // be RecyclerView.NO_POSITION (-1) if the item was removed before the click
                // arrives.
                onItemTextClickListener?.invoke(absoluteAdapterPosition, this)
            }
            itemView.findViewById<CardView>(R.id.card_switch).setOnClickListener {
                onItemSwitchClickListener?.invoke(absoluteAdapterPosition, this)
            }
            itemView.findViewById<CardView>(R.id.card_reduce).setOnClickListener {
                onItemReduceClickListener?.invoke(absoluteAdapterPosition, this)
            }
            itemView.findViewById<CardView>(R.id.card_plus).setOnClickListener {
                onItemPlusClickListener?.invoke(absoluteAdapterPosition, this)
            }
        }
    }
}
