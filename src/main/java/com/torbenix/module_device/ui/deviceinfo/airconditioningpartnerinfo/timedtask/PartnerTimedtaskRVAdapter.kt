/*
 * Shows an air conditioner's timed tasks as numbered rows and lets the user enable or disable each
 * one from the row's switch. Binding fills each row from a TimedTaskReqDTO. The switch listener,
 * set once per holder, sends the new status through the view model and then calls updateView,
 * which repaints the row and stores the status in the item. After a successful request, a single
 * shared CountDownTimer waits 5 seconds. If stopUptimer or failUptimer runs first, it cancels the
 * timer and shows a toast chosen by viewModel.statusState; otherwise the timer dismisses the
 * loading dialog and flips the row back.
 */
package com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.timedtask

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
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
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * device is mutable and read on every switch toggle, so assigning a new Device sends later status
 * requests for it; activity is only used to host the loading dialog.
 */
class PartnerTimedtaskRVAdapter(
    val activity: FragmentActivity,
    val viewModel: PartnerTimedtaskViewModel,
    var device: Device,
) :
    BaseRVAdapter<TimedTaskReqDTO, PartnerTimedtaskRVAdapter.PartnerTimedtaskViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PartnerTimedtaskViewHolder {
        // Inflated with attachToRoot false because RecyclerView adds the item view to the list
        // itself.
        val view = mLayoutInflater.inflate(R.layout.item_air_conditioner, parent, false)

        return PartnerTimedtaskViewHolder(view)
    }

    override fun onBindViewHolder(holder: PartnerTimedtaskViewHolder, position: Int) {
        val data = getItem(position)
        // Row numbers are 1-based, the same numbering the switch listener sends as taskNumber, so
        // position 0 shows 1.
        holder.itemView.findViewById<TextView>(R.id.tv_number).text = (position + 1).toString()
        // An item without id is an empty slot: only the title is shown
        if (TextUtils.isEmpty(data.id)) {
            holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_num).visibility = View.GONE
            holder.itemView.findViewById<SwitchButton>(R.id.sb_button).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_wendu).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.GONE

        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_num).visibility = View.VISIBLE
            holder.itemView.findViewById<SwitchButton>(R.id.sb_button).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_wendu).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = data.startTime

            // With taskInterval 1440 the shown count is repeatTime + 1, otherwise repeatTime
            // itself; for example repeatTime 2 shows 3 in the first case and 2 in the second,
            // after the DateUtils.getHour text and a comma.
            if (data.taskInterval == 1440) {
                holder.itemView.findViewById<TextView>(R.id.tv_num).text = DateUtils.getHour(data.taskInterval.toString()) + "," + (data.repeatTime + 1) + "次"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_num).text = DateUtils.getHour(data.taskInterval.toString()) + "," + data.repeatTime + "次"
            }
            // status is compared as text with "1", so any other value, including 0, shows the
            // switch off.
            if(TextUtils.equals("1", data.status.toString())){
                // The NoEvent setter keeps the change listener from firing; a plain setChecked
                // here would send a status request for every row that is bound or recycled.
                holder.itemView.findViewById<SwitchButton>(R.id.sb_button).setCheckedImmediatelyNoEvent(true)
            } else{
                holder.itemView.findViewById<SwitchButton>(R.id.sb_button).setCheckedImmediatelyNoEvent(false)
            }

            // controlType 6 shows mode, wind speed and a temperature in ℃; controlType 1 hides
            // mode and speed and puts fixed text into the temperature field.
            if (data.controlType==6){
                holder.itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_wendu).text = data.acTemp.toString()+"℃"
                // acMode and acWindSpeed strings are mapped to fixed display labels.
                when(data.acMode){
                    "DEHUMIDIFICATION" -> holder.itemView.findViewById<TextView>(R.id.tv_mode).text ="除湿"
                    "AUTO" -> holder.itemView.findViewById<TextView>(R.id.tv_mode).text ="自动"
                    "COLD" -> holder.itemView.findViewById<TextView>(R.id.tv_mode).text ="制冷"
                    "HEAT" -> holder.itemView.findViewById<TextView>(R.id.tv_mode).text ="制热"
                    "WIND" -> holder.itemView.findViewById<TextView>(R.id.tv_mode).text ="送风"
                }
                when(data.acWindSpeed){
                    "LOW" -> holder.itemView.findViewById<TextView>(R.id.tv_speed).text ="低速"
                    "MID" -> holder.itemView.findViewById<TextView>(R.id.tv_speed).text ="中速"
                    "AUTO" -> holder.itemView.findViewById<TextView>(R.id.tv_speed).text ="自动"
                    "HIGH" -> holder.itemView.findViewById<TextView>(R.id.tv_speed).text ="高速"
                }
            }else if (data.controlType==1){
                holder.itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_wendu).text = "关闭"
            }
        }
    }
    /**
     * Repaints one row outside normal binding, always in the filled-task layout, and writes
     * checked into the item's status as 1 or 0 so that a later onBindViewHolder shows the same
     * switch state.
     */
    fun updateView(itemView: View, positon: Int,checked : Boolean){
        var data = getItem(positon)

        itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_num).visibility = View.VISIBLE
        itemView.findViewById<SwitchButton>(R.id.sb_button).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_wendu).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_time).text = data.startTime

        if (data.taskInterval == 1440) {
            itemView.findViewById<TextView>(R.id.tv_num).text = DateUtils.getHour(data.taskInterval.toString()) + "," + (data.repeatTime + 1) + "次"
        } else {
            itemView.findViewById<TextView>(R.id.tv_num).text = DateUtils.getHour(data.taskInterval.toString()) + "," + data.repeatTime + "次"
        }
        if(checked){
            data.status = 1
            // setCheckedNoEvent changes the switch without calling the listener, which would
            // otherwise send another request and start another timer.
            itemView.findViewById<SwitchButton>(R.id.sb_button).setCheckedNoEvent(true)
        }
        else{
            data.status = 0
            itemView.findViewById<SwitchButton>(R.id.sb_button).setCheckedNoEvent(false)
        }

        if (data.controlType==6){
            itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_wendu).text = data.acTemp.toString()+"℃"
            when(data.acMode){
                "DEHUMIDIFICATION" -> itemView.findViewById<TextView>(R.id.tv_mode).text ="除湿"
                "AUTO" -> itemView.findViewById<TextView>(R.id.tv_mode).text ="自动"
                "COLD" -> itemView.findViewById<TextView>(R.id.tv_mode).text ="制冷"
                "HEAT" -> itemView.findViewById<TextView>(R.id.tv_mode).text ="制热"
                "WIND" -> itemView.findViewById<TextView>(R.id.tv_mode).text ="送风"
            }
            when(data.acWindSpeed){
                "LOW" -> itemView.findViewById<TextView>(R.id.tv_speed).text ="低速"
                "MID" -> itemView.findViewById<TextView>(R.id.tv_speed).text ="中速"
                "AUTO" -> itemView.findViewById<TextView>(R.id.tv_speed).text ="自动"
                "HIGH" -> itemView.findViewById<TextView>(R.id.tv_speed).text ="高速"
            }
        }else if (data.controlType==1){
            itemView.findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_wendu).text = "关闭"
        }
    }
    /**
     * Cancelling the timer before it finishes is what keeps the switch in its new state; the toast
     * text follows viewModel.statusState, which the switch listener sets before starting the
     * timer.
     */
    fun stopUptimer() {
        if (viewModel.statusState) {
            ToastUtils.showToast("启用成功")
        } else {
            ToastUtils.showToast("禁用成功")
        }
        upTimer1?.cancel()
    }
    /**
     * Same as stopUptimer but with failure toasts; it also only cancels the timer, so the switch
     * is not reverted here.
     */
    fun failUptimer() {
        if (viewModel.statusState) {
            ToastUtils.showToast("启用失败")
        } else {
            ToastUtils.showToast("禁用失败")
        }
        upTimer1?.cancel()
    }
    /**
     * Only one timer is kept; starting a second one before the first finishes cancels the first
     * and overwrites this field, so stopUptimer and failUptimer cancel only the newest.
     */
    private var upTimer1: CountDownTimer? = null
    var onItemButtonClickListener: (()->Unit) ?= null
    var onItemTextClickListener: ((position : Int)->Unit) ?= null
        /**
         * The property setter would compile to the same JVM signature as
         * setOnItemTextClickListener below, so it gets its own JVM name to avoid the clash.
         */
        @JvmName("onItemTextClickListener") set
    fun setOnItemTextClickListener(listener: (position: Int) -> Unit) { onItemTextClickListener = listener }
    // Reverts the switch if no confirmation arrives within 5 seconds
    fun upTimer(itemView: View, positon: Int,checked : Boolean) {
        // Set to the opposite of checked on finish: a switch turned on is shown off again with
        // status 0, and one turned off is shown on with status 1.
        var updatechecked = true
        upTimer1?.cancel()
        // Runs 5000 ms with 100 ms ticks; the ticks do nothing, and only onFinish acts.
        upTimer1 = object : CountDownTimer(5 * 1000.toLong(), 100) {
            override fun onTick(l: Long) {}
            override fun onFinish() {
                // The timeout also closes the loading dialog opened by the switch listener.
                CommonLoadingDialog.dismiss()
                ToastUtils.showToast("请求超时,请重试")
                if(checked){
                    updatechecked = false
                }
                else{
                    updatechecked = true
                }
                updateView(itemView,positon,updatechecked)
            }
        }
        upTimer1!!.start()
    }
    inner class PartnerTimedtaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Registered once per holder, so it reads absoluteAdapterPosition at click time rather
            // than a position captured at bind time.
            itemView.findViewById<SwitchButton>(R.id.sb_button).setOnCheckedChangeListener { button, isChecked ->
                if(SPUtil.getBoolean("id_shared_home",false)){
                    // When the stored shared-home flag is true, no request is made, and the switch
                    // is put back without firing this listener again.
                    ToastUtils.showToast("分享家庭没有该权限")
                    itemView.findViewById<SwitchButton>(R.id.sb_button).setCheckedNoEvent(!isChecked)
                }else{
                    // Positions at or past itemCount are ignored, so no request is built for a row
                    // beyond the current list.
                    if(absoluteAdapterPosition<itemCount) {
                        // Runs on the main dispatcher, so the dialog, toast and view updates after
                        // the request call happen on the UI thread.
                        CoroutineScope(Dispatchers.Main).safeLaunch {
                            var status=if (isChecked) 1 else 0
                            // Task numbers are 1-based: the row at position 0 is task 1.
                            var taskNumber=absoluteAdapterPosition+1
                            var result: BaseResponse<String>? = viewModel.switchStatusDevice(device,status,taskNumber)
                            // Only a successful request starts the loading dialog and the 5 second
                            // timer; a failed response reverts the switch, and on an exception the
                            // switch keeps its new state and nothing reverts it.
                            if (result!!.success) {
                                CommonLoadingDialog.show(activity)
                                // Must be set before the timer can be cancelled, because
                                // stopUptimer and failUptimer pick their toast from it.
                                viewModel.statusState = isChecked
                                upTimer(itemView,absoluteAdapterPosition,isChecked)
                                updateView(itemView,absoluteAdapterPosition,isChecked)
                            } else {
                                ToastUtils.showToast(if (isChecked) "启用失败" else "禁用失败")
                                // Passing the opposite of isChecked flips the switch back and
                                // restores the item's previous status.
                                updateView(itemView,absoluteAdapterPosition,!isChecked)
                            }
                        }
                    }
                }
            }
            itemView.findViewById<ConstraintLayout>(R.id.cl_layout).setOnClickListener {
                // Forwards the row's current adapter position to the listener, if one is set.
                onItemTextClickListener?.invoke(absoluteAdapterPosition)
            }
        }
    }
}
