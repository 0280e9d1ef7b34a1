/*
 * Shows a list of timed tasks for an air-conditioner device and lets the user enable or disable
 * each task from a switch in its row. Binding draws either a placeholder row (empty id) or a task
 * row with start time, interval and repeat count, plus temperature, mode and wind speed chosen by
 * controlType. A successful toggle request shows a loading dialog, applies the new state to the
 * row and starts a five-second timer. Outside code calls stopUptimer or failUptimer when the
 * result arrives; if neither runs before the timer ends, the row is rolled back.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * fragment only hosts the loading dialog, and device is passed to each status switch request.
 */
class AirConditionerRVAdapter constructor(
    val fragment: Fragment,
    val viewModel: AirConditionerViewModel,
    var device: Device
) :
    BaseRVAdapter<TimedTaskReqDTO, AirConditionerRVAdapter.AirConditionerViewHolder>() {

    var onItemButtonClickListener: (() -> Unit)? = null
    /**
     * Receives the adapter position of a row whose cl_layout area was tapped.
     */
    var onItemTextClickListener: ((Int) -> Unit)? = null

    /**
     * Holds only the most recently started timeout timer, which is the one stopUptimer and
     * failUptimer cancel.
     */
    private var upTimer1: CountDownTimer? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AirConditionerViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_air_conditioner, parent, false)
        return AirConditionerViewHolder(view)
    }

    override fun onBindViewHolder(holder: AirConditionerViewHolder, position: Int) {
        val item = getItem(position)
        // Row numbers are 1-based, so position 0 shows "1".
        holder.itemView.findViewById<TextView>(R.id.tv_number).text = (position + 1).toString()
        // A task with an empty id is drawn as a placeholder: the title is visible and every task
        // field is hidden.
        if (item.id.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_num).visibility = View.GONE
            holder.itemView.findViewById<SwitchButton>(R.id.sb_button).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_wendu).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_num).visibility = View.VISIBLE
            holder.itemView.findViewById<SwitchButton>(R.id.sb_button).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_wendu).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = item.startTime
            // With taskInterval 1440 the shown count is repeatTime plus one, otherwise repeatTime
            // itself; e.g. repeatTime 3 shows "4次" in the first case and "3次" in the second. The
            // interval text comes from DateUtils.getHour applied to the interval as a string.
            if (item.taskInterval == 1440) {
                holder.itemView.findViewById<TextView>(R.id.tv_num).text =
                    DateUtils.getHour(item.taskInterval.toString()) + "," + (item.repeatTime + 1).toString() + "次"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_num).text =
                    DateUtils.getHour(item.taskInterval.toString()) + "," + (item.repeatTime).toString() + "次"
            }
            // The NoEvent setter moves the switch without calling the listener set in the view
            // holder, so binding never sends a status request; status 1 shows on and any other
            // value shows off.
            if (item.status == 1) {
                holder.itemView.findViewById<SwitchButton>(R.id.sb_button)
                    .setCheckedImmediatelyNoEvent(true)
            } else {
                holder.itemView.findViewById<SwitchButton>(R.id.sb_button)
                    .setCheckedImmediatelyNoEvent(false)
            }
            // Only controlType 6 and 1 set the mode, speed and temperature text; for other values
            // these views keep the visibility and text from the holder's previous binding.
            if (item.controlType == 6) {
                holder.itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_wendu).text =
                    item.acTemp.toString() + "℃"
                // acMode and acWindSpeed values not listed leave the previous text in place.
                when (item.acMode) {
                    "DEHUMIDIFICATION" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_mode).text = "除湿"
                    }
                    "AUTO" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_mode).text = "自动"
                    }
                    "COLD" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_mode).text = "制冷"
                    }
                    "HEAT" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_mode).text = "制热"
                    }
                    "WIND" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_mode).text = "送风"
                    }
                }
                when (item.acWindSpeed) {
                    "LOW" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_speed).text = "低速"
                    }
                    "MID" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_speed).text = "中速"
                    }
                    "AUTO" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_speed).text = "自动"
                    }
                    "HIGH" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_speed).text = "高速"
                    }
                }
            }else if (item.controlType == 1){
                holder.itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_wendu).text ="关闭"
            }
        }
    }

    /**
     * Declared inner so its listeners can reach the adapter's viewModel, device, fragment and
     * timer methods.
     */
    inner class AirConditionerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Listeners are set once per holder, so they read absoluteAdapterPosition when the event
         * fires rather than using a position captured at bind time.
         */
        init {
            itemView.findViewById<SwitchButton>(R.id.sb_button)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (SPUtil.getBoolean("id_shared_home", false)) {
                        ToastUtils.showToast("分享家庭没有该权限")
                        itemView.findViewById<SwitchButton>(R.id.sb_button)
                            .setCheckedNoEvent(!isChecked)
                        return@setOnCheckedChangeListener
                    }
                    // Ignores events from a holder that has no valid position, such as one being
                    // removed, where absoluteAdapterPosition is negative.
                    if (absoluteAdapterPosition in 0 until itemCount) {
                        // When the view model reports the device offline, only a toast is shown
                        // and the switch stays where the user left it.
                        if (viewModel.deviceState) {
                            CoroutineScope(Dispatchers.Main).safeLaunch {
                                var status = 0
                                if (isChecked) {
                                    status = 1
                                } else {
                                    status = 0
                                }
                                // The task index sent is 1-based, so the row at position 2 is sent
                                // as 3; isChecked true becomes status 1 and false becomes 0.
                                val response = viewModel.switchStatusDevice(
                                    device,
                                    status,
                                    absoluteAdapterPosition + 1
                                )
                                // The loading dialog and the timeout start only after the request
                                // returns success; the final result is expected later through
                                // stopUptimer or failUptimer.
                                if (response.success) {
                                    CommonLoadingDialog.show(fragment)
                                    // Stored so that the later success or failure toast can tell
                                    // whether enabling or disabling was attempted.
                                    viewModel.statusState = isChecked
                                    upTimer(itemView, absoluteAdapterPosition, isChecked)
                                    // Writes the new status into the item, so a later rebind shows
                                    // the same switch state.
                                    updateView(itemView, absoluteAdapterPosition, isChecked)
                                }
                            }
                        } else {
                            ToastUtils.showToast("设备已离线")
                        }
                    }
                }
            // A tap on cl_layout reports the holder's current adapter position.
            itemView.findViewById<ConstraintLayout>(R.id.cl_layout)
                .setOnClickListener {
                    onItemTextClickListener?.invoke(absoluteAdapterPosition)
                }
        }
    }

    /**
     * Redraws a task row directly on the given view without notifying the adapter, and also writes
     * checked into the item's status. The timeout path calls it with the reversed value to undo a
     * toggle. Unlike onBindViewHolder, it does not handle the empty-id placeholder layout.
     */
    fun updateView(itemView: View, position: Int, checked: Boolean) {
        val item = getItem(position)
        itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_num).visibility = View.VISIBLE
        itemView.findViewById<SwitchButton>(R.id.sb_button).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_wendu).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_time).text = item.startTime
        if (item.taskInterval == 1440) {
            itemView.findViewById<TextView>(R.id.tv_num).text =
                DateUtils.getHour(item.taskInterval.toString()) + "," + (item.repeatTime + 1).toString() + "次"
        } else {
            itemView.findViewById<TextView>(R.id.tv_num).text =
                DateUtils.getHour(item.taskInterval.toString()) + "," + (item.repeatTime).toString() + "次"
        }
        // The NoEvent setter keeps this redraw from firing the switch listener and sending another
        // request.
        if (checked) {
            item.status = 1
            itemView.findViewById<SwitchButton>(R.id.sb_button).setCheckedNoEvent(true)
        } else {
            item.status = 0
            itemView.findViewById<SwitchButton>(R.id.sb_button).setCheckedNoEvent(false)
        }
        if (item.controlType == 6) {
            itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_wendu).text =
                item.acTemp.toString() + "℃"
            when (item.acMode) {
                "DEHUMIDIFICATION" -> {
                    itemView.findViewById<TextView>(R.id.tv_mode).text = "除湿"
                }
                "AUTO" -> {
                    itemView.findViewById<TextView>(R.id.tv_mode).text = "自动"
                }
                "COLD" -> {
                    itemView.findViewById<TextView>(R.id.tv_mode).text = "制冷"
                }
                "HEAT" -> {
                    itemView.findViewById<TextView>(R.id.tv_mode).text = "制热"
                }
                "WIND" -> {
                    itemView.findViewById<TextView>(R.id.tv_mode).text = "送风"
                }
            }
            when (item.acWindSpeed) {
                "LOW" -> {
                    itemView.findViewById<TextView>(R.id.tv_speed).text = "低速"
                }
                "MID" -> {
                    itemView.findViewById<TextView>(R.id.tv_speed).text = "中速"
                }
                "AUTO" -> {
                    itemView.findViewById<TextView>(R.id.tv_speed).text = "自动"
                }
                "HIGH" -> {
                    itemView.findViewById<TextView>(R.id.tv_speed).text = "高速"
                }
            }
        }else if (item.controlType == 1){
            itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_wendu).text ="关闭"
        }
    }

    //接口返回成功 提示并取消超时计时
    fun stopUptimer() {
        if (viewModel.statusState) {
            ToastUtils.showToast("启用成功")
        } else {
            ToastUtils.showToast("禁用成功")
        }
        // Cancelling before the timer ends stops onFinish from running, so the row is not rolled
        // back.
        upTimer1?.cancel()
    }

    //接口返回失败 提示并取消超时计时
    fun failUptimer() {
        if (viewModel.statusState) {
            ToastUtils.showToast("启用失败")
        } else {
            ToastUtils.showToast("禁用失败")
        }
        upTimer1?.cancel()
    }

    //超时未收到结果时关闭加载框并恢复开关状态
    fun upTimer(itemView: View, position: Int, checked: Boolean) {
        // The timer runs for 5000 ms in total; the 100 ms tick interval has no effect because
        // onTick is empty.
        upTimer1 = object : CountDownTimer(5 * 1000, 100) {
            override fun onTick(millisUntilFinished: Long) {}
            // Runs only if neither stopUptimer nor failUptimer cancelled the timer within five
            // seconds.
            override fun onFinish() {
                CommonLoadingDialog.dismiss()
                ToastUtils.showToast("请求超时,请重试")
                // Passing !checked restores both the item's status and the switch to their state
                // before the toggle.
                updateView(itemView, position, !checked)
            }
        }
        // The timer is assigned before it starts so stop/fail can cancel it. A second toggle
        // replaces the reference, so only the newest timer can be cancelled through these methods.
        upTimer1!!.start()
    }
}
