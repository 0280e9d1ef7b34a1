/*
 * Binds a list of curtain timer entries to rows showing the chosen weekdays, a zero-padded time
 * with the curtain action, and an enable switch. The hosting screen supplies two callbacks. A row
 * tap reports the adapter position. A switch flip reports the bound position after the entry's
 * enable flag has been changed in place. Switch changes are refused with a toast when the stored
 * shared-home flag is true. Entries whose week value is zero or negative show as unset rows, with
 * the time and switch hidden.
 */
package com.torbenix.module_device.ui.devicedetail.wifi.curtain.time

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.ielse.view.SwitchView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.WifiCurtain
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class WifiCurtainTimerRVAdapter(val viewModel: WifiCurtainTimerViewModel, val device: Device) :
    BaseRVAdapter<WifiCurtain.Timer.TimerBean.TimerArrayBean, RecyclerView.ViewHolder>() {

    /**
     * Called with the holder's current adapter position when the row layout is tapped; while null,
     * taps do nothing.
     */
    var onItemTextClickListener: ((Int) -> Unit)? = null
    /**
     * While no listener is set, switch flips neither change the entry nor refresh the list.
     */
    private var enableListener: OnSwitchEnableListener? = null

    interface OnSwitchEnableListener {
        fun onSwitchEnable(position:Int)
    }
    fun setEnableListener(enableListener: OnSwitchEnableListener?){
        this.enableListener = enableListener
    }

    inner class WifiCurtainTimerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener {
                // adapterPosition is read at tap time, so it reflects any moves made since the row
                // was bound.
                onItemTextClickListener?.invoke(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mLayoutInflater.inflate(R.layout.item_wifi_curtain_timer_rv, parent, false)
        return WifiCurtainTimerViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val timerArrayBean = getItem(position)

            // Views are recycled, so each branch sets the visibility of both the time text and the
            // switch.
            if (timerArrayBean.week>0){
                // Each bit of week marks one weekday, Monday in the lowest bit
                val weekList = ArrayList<String>()
                // Example: week 5 sets bits 0x01 and 0x04, giving the list "1", "3".
                if (timerArrayBean.week and 0x01 == 1) {
                    weekList.add("1")
                }
                if (timerArrayBean.week and 0x02 == 2) {
                    weekList.add("2")
                }
                if (timerArrayBean.week and 0x04 == 4) {
                    weekList.add("3")
                }
                if (timerArrayBean.week and 0x08 == 8) {
                    weekList.add("4")
                }
                if (timerArrayBean.week and 0x10 == 16) {
                    weekList.add("5")
                }
                if (timerArrayBean.week and 0x20 == 32) {
                    weekList.add("6")
                }
                if (timerArrayBean.week and 0x40 == 64) {
                    weekList.add("7")
                }

                // Joins the day numbers with the ideographic comma, so week 5 shows "1、3" inside
                // the label.
                val weekBuilder = StringBuilder()
                for (i in weekList.indices) {
                    weekBuilder.append(weekList[i])
                    if (i < weekList.size - 1) {
                        weekBuilder.append("、")
                    }
                }
                holder.itemView.findViewById<TextView>(R.id.tv_week).text = "每周($weekBuilder)"
                holder.itemView.findViewById<TextView>(R.id.tv_time_and_option).visibility = View.VISIBLE
                holder.itemView.findViewById<SwitchView>(R.id.sb_switch).visibility = View.VISIBLE
                val builder = StringBuilder()
                // Pads each field to two digits by prepending 0 when it is under ten. A negative
                // field gets two zeros, so hour 7 gives "07" and hour -3 gives "00".
                builder.append(if (timerArrayBean.hour < 10) 0 else "")
                    .append(if (timerArrayBean.hour < 0) 0 else timerArrayBean.hour)
                    .append(":")
                    .append(if (timerArrayBean.minute < 10) 0 else "")
                    .append(if (timerArrayBean.minute < 0) 0 else timerArrayBean.minute)
                    .append(":")
                    .append(if (timerArrayBean.second < 10) 0 else "")
                    .append(if (timerArrayBean.second < 0) 0 else timerArrayBean.second)
                    .append("   ")
                    // Type 2 is a percentage position: state 45 appends the open text with "45%",
                    // while zero or below appends the close text.
                    if (timerArrayBean.controlType == 2) {
                        if (timerArrayBean.controlState > 0) {
                            builder.append("打开").append(timerArrayBean.controlState).append("%")
                        } else {
                            builder.append("关闭")
                        }
                    }
                    else if(timerArrayBean.controlType == 1){
                        // Type 1 maps states 0, 1 and 2 to close, fully open and stop. Any other
                        // state, or any other controlType, leaves only the time.
                        when (timerArrayBean.controlState) {
                            0 -> builder.append("关闭")
                            1 -> builder.append("打开100%")
                            2 -> builder.append("停止")
                        }
                }
                holder.itemView.findViewById<TextView>(R.id.tv_time_and_option).text = builder.toString()
                // Only enable equal to 1 shows the switch as on.
                holder.itemView.findViewById<SwitchView>(R.id.sb_switch).isOpened = timerArrayBean.enable==1
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_week).text = "未设置"
                holder.itemView.findViewById<TextView>(R.id.tv_time_and_option).visibility = View.GONE
                holder.itemView.findViewById<SwitchView>(R.id.sb_switch).visibility = View.GONE
            }

        // The listener is replaced on every bind and captures this bind's entry and position,
        // rather than looking them up when the switch is flipped.
        holder.itemView.findViewById<SwitchView>(R.id.sb_switch).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                // When the stored shared-home flag is true, the toggle is refused and neither the
                // entry nor the listener is touched.
                if (SPUtil.getBoolean("id_shared_home", false)){
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                if (enableListener!=null){
                    // The entry is changed in place before the callback fires, so the list data
                    // already holds the new value when the listener runs.
                    timerArrayBean.enable=1
                    // Rebinds every row so each switch matches its entry's stored enable value.
                    notifyDataSetChanged()
                    enableListener!!.onSwitchEnable(position)
                }
            }

            // Mirrors toggleToOn, with the same permission check, but sets enable to 0.
            override fun toggleToOff(view: SwitchView) {
                if (SPUtil.getBoolean("id_shared_home", false)){
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                if (enableListener!=null){
                    timerArrayBean.enable=0
                    notifyDataSetChanged()
                    enableListener!!.onSwitchEnable(position)
                }
            }

        })
    }
}
