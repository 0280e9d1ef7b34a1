/*
 * Shows a Zigbee sensor's detail screen: the date and weekday, a status icon and title, a warning
 * badge, a battery icon, and a list of today's log entries. initChildView builds the list and the
 * date header, and initChildData shows a loading dialog and starts the first log fetch. Each
 * onDeviceChanged call redraws the status from the device's JSON actions and then fetches the log
 * again. The status branch is picked by odIndex and then by deviceType or productType, and inside
 * a branch later checks overwrite the icon and title that earlier ones set.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.sensor

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicelog.DeviceLogActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager

/**
 * The constructor's device seeds the log adapter, while later reads (navigation, log fetches) go
 * through mDevice from the base class.
 */
class SensorFragment(device: Device) : ZigbeeDeviceDetailFragment<SensorViewModel>(device) {

    companion object {
        fun newInstance(device: Device): SensorFragment {
            return SensorFragment(device)
        }
    }

    /**
     * Created once, from the od of the device given at construction; each successful fetch hands
     * it a new list through setList.
     */
    val logRVAdapter = SensorLogRVAdapter(device.od)
    /**
     * Names the layout that holds rv_log, tv_date, tv_week, ll_log, tv_log_more and the status
     * views looked up below.
     */
    override fun getChildLayoutId() = R.layout.fragment_sensor

    override fun initChildView() {
        // Sets up the log list with a linear layout manager and a transparent 12f gap decoration,
        // with showTop switched on.
        requireView().findViewById<RecyclerView>(R.id.rv_log).also {
            it.layoutManager = NewLinearLayoutManager(context)
            it.addItemDecoration(LinearItemDecoration(requireContext(), 12f, ResourcesCompat.getColor(resources, android.R.color.transparent, null), 0f).apply {
                showTop = true
            })
            it.adapter = logRVAdapter
        }
        // Formats the four-digit year using the default locale and time zone.
        val sdf = SimpleDateFormat("yyyy");
        val datetime = sdf.format(Date(System.currentTimeMillis()));
        requireView().findViewById<TextView>(R.id.tv_date).apply {
            text = datetime
        }
        // Formats a two-digit month and a two-digit day, each followed by its unit character, for
        // the line beside the weekday.
        val monthSdf = SimpleDateFormat("MM月dd日");
        val dateTime = monthSdf.format(Date(System.currentTimeMillis()));
        val calendar = Calendar.getInstance()
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the mapping the when
        // below follows; the else branch is there because a when used as an expression on an Int
        // must be exhaustive.
        val week = calendar[Calendar.DAY_OF_WEEK]
        requireView().findViewById<TextView>(R.id.tv_week).apply {
            text = "$dateTime  ${
                when (week) {
                    1 -> "周日"
                    2 -> "周一"
                    3 -> "周二"
                    4 -> "周三"
                    5 -> "周四"
                    6 -> "周五"
                    7 -> "周六"
                    else -> ""
                }
            }"
        }
        // Makes the log section visible only after the list and the header are filled.
        requireView().findViewById<LinearLayout>(R.id.ll_log).apply {
            visibility = View.VISIBLE
        }
    }

    override fun initChildData() {
        // Shown with an empty message and the tag sensor; it is closed by the collect block or by
        // fetchTodayLogError, not here.
        CommonLoadingDialog("").show(childFragmentManager, "sensor")
        fetchDeviceTodayLog()
    }

    /**
     * Only tv_log_more gets a listener here.
     */
    override fun bindChildListener() {
        requireView().findViewById<TextView>(R.id.tv_log_more).setOnClickListener {
            // Opens the activity only when isFastClick returns true; a false result drops the
            // click.
            if (IdsUtils.isFastClick()) {
                startActivity(Intent(context, DeviceLogActivity::class.java).apply {
                    // Passes mDevice, the device currently held by the base class, rather than the
                    // constructor argument.
                    putExtra("device_log", mDevice)
                })
            }
        }
    }

    override fun onDeviceChanged(device: Device) {
        // The base handling runs before this screen redraws anything from the new device.
        super.onDeviceChanged(device)
        // actions is a JSON string; every branch below reads fields of the parsed SensorAction, so
        // a null result (no actions yet) skips them.
        val action: SensorAction? = Gson().fromJson(device.actions, SensorAction::class.java)
        // Only odIndex 0FBE and 0FAA are handled; any other odIndex, deviceType or productType
        // leaves the views as they were, but the log is still fetched again at the end.
        if (action != null) when (device.odIndex) {
            "0FBE" -> {
                // For 0FBE the branch is chosen by deviceType, and each handled branch refreshes
                // the battery icon first through fetchDianliang.
                when (device.deviceType) {
                    "05" -> { //水浸
                        fetchDianliang(action)
                        requireView().findViewById<ImageView>(R.id.img_type).apply {
                            setImageResource(R.drawable.icon_log_shuijingzhengchang)
                        }
                        // An alarmState of exactly 01 picks the alarm icon and title; any other
                        // value falls back to the normal icon and title.
                        if (action.alarmState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_shuijin)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "溢出"
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_shuijingzhengchang)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "正常"
                            }
                        }
                    }
                    "07" -> { //烟雾
                        fetchDianliang(action)
                        requireView().findViewById<ImageView>(R.id.img_type).apply {
                            setImageResource(R.drawable.icon_log_yanwu)
                        }
                        // A fangChaiState of 01 shows the warning badge; any other value hides it,
                        // so a badge left from an earlier update is cleared.
                        if (action.fangChaiState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_state).apply {

                                visibility = View.VISIBLE
                                setImageResource(R.drawable.icon_warn_loose)
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_state).apply {
                                visibility = View.GONE
                            }
                        }
                        // The alarm check comes after the badge check and sets only img_type and
                        // tv_title, so the two results are independent.
                        if (action.alarmState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_yanwujingbao)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "警报"
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_yanwu)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "正常"
                            }
                        }

                    }
                    "04" -> { //扫描
                        fetchDianliang(action)
                        requireView().findViewById<ImageView>(R.id.img_type).apply {
                            setImageResource(R.drawable.icon_log_saomiao)
                        }
                        // Same badge rule as the 07 branch, driven by fangChaiState.
                        if (action.fangChaiState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_state).apply {

                                visibility = View.VISIBLE
                                setImageResource(R.drawable.icon_warn_loose)
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_state).apply {
                                visibility = View.GONE
                            }
                        }
                        // An alarmState of 01 shows the occupied icon and title; otherwise the
                        // normal ones.
                        if (action.alarmState == "01") { //有人
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_youren)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "有人"
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_saomiao)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "正常"
                            }
                        }
                        // Checked last, so it wins: with alarmState 01 and sosState 01 the screen
                        // ends on the SOS icon and 警报, not 有人; when sosState is not 01 the earlier
                        // result stands.
                        if (action.sosState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_sos)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "警报"
                            }
                        }
                    }
                    "01" -> {  //门磁
                        // This branch refreshes the battery icon like the others, and it is the
                        // only branch that forces tv_title visible.
                        fetchDianliang(action)
                        requireView().findViewById<ImageView>(R.id.img_type).apply {
                            setImageResource(R.drawable.icon_log_mencizhengchang)
                        }
                        requireView().findViewById<TextView>(R.id.tv_title).apply {

                            visibility = View.VISIBLE
                        }
                        // A switchState of 01 shows the opened icon and title; any other value
                        // shows the closed ones.
                        if (action.switchState == "01") { //开启
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_mengcisongdong)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "已开启"
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_mencizhengchang)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "已关闭"
                            }
                        }
                        // This branch drives the badge from tamperState, while the other badge
                        // checks read fangChaiState.
                        if (action.tamperState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_state).apply {
                                visibility = View.VISIBLE
                                setImageResource(R.drawable.icon_warn_loose)
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_state).apply {
                                visibility = View.GONE
                            }
                        }
                        // As in the 04 branch, an sosState of 01 overwrites the open or closed
                        // result set above.
                        if (action.sosState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_sos)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "警报"
                            }
                        }
                    }
                }
            }
            "0FAA" -> {
                // For 0FAA the branch is chosen by productType, and none of these branches calls
                // fetchDianliang, so img_dianliang keeps whatever state it already had.
                when (device.productType) {
                    "02" -> { //燃气
                        requireView().findViewById<ImageView>(R.id.img_type).apply {
                            setImageResource(R.drawable.icon_log_ranqi)
                        }
                        // Any alarmState other than 01 counts as normal here.
                        if (action.alarmState != "01") {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_ranqi)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "正常"
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_ranqijingbao)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "警报"
                            }
                        }

                    }
                    "03" -> { //一氧化碳
                        requireView().findViewById<ImageView>(R.id.img_type).apply {
                            setImageResource(R.drawable.icon_log_yiyanghuatan)
                        }
                        // Badge shown for a fangChaiState of 01 and hidden otherwise.
                        if (action.fangChaiState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_state).apply {
                                visibility = View.VISIBLE
                                setImageResource(R.drawable.icon_warn_loose)
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_state).apply {
                                visibility = View.GONE
                            }
                        }
                        // In this branch the alarm icon and title follow sosState, not alarmState.
                        if (action.sosState != "01") {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_yiyanghuatan)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "正常"
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_cojingbao)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "警报"
                            }
                        }
                    }
                    "04" -> { //烟雾
                        requireView().findViewById<ImageView>(R.id.img_type).apply {
                            setImageResource(R.drawable.icon_log_yanwu)
                        }
                        // Also keyed on sosState: any value other than 01 shows the normal icon
                        // and title.
                        if (action.sosState != "01") {

                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_yanwu)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "正常"
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_yanwujingbao)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "警报"
                            }
                        }
                    }
                    "05" -> { //扫描
                        requireView().findViewById<ImageView>(R.id.img_type).apply {
                            setImageResource(R.drawable.icon_log_saomiao)
                        }
                        // An alarmState of 01 shows the occupied icon and title; otherwise the
                        // normal ones.
                        if (action.alarmState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_youren)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "有人"
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_saomiao)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "正常"
                            }
                        }

                        // sosState overrides the alarmState result, as in the 0FBE 04 branch.
                        if (action.sosState == "01") {
                            requireView().findViewById<ImageView>(R.id.img_type).apply {
                                setImageResource(R.drawable.icon_log_sos)
                            }
                            requireView().findViewById<TextView>(R.id.tv_title).apply {
                                text = "警报"
                            }
                        }
                    }
                }
            }
        }
        // Runs on every device change, even when actions parsed to null or the type matched no
        // branch, and it does not show the loading dialog again.
        fetchDeviceTodayLog()
    }

    /**
     * Collects the view model's flow for mDevice and hands each result to logRVAdapter; the dialog
     * is dismissed on both the success and the error path.
     */
    fun fetchDeviceTodayLog() {
        safeLaunch {
            // An exception from the flow goes to fetchTodayLogError, which logs it and closes the
            // dialog, and the adapter keeps its previous list.
            viewModel.fetchDeviceTodayLog(mDevice)
                .catch { fetchTodayLogError(it) }
                .collect {
                    // Each emitted response closes the dialog and replaces the adapter data with
                    // its dataObject.
                    CommonLoadingDialog.dismiss()
                    logRVAdapter.setList(it.dataObject)
                }
        }
    }

    // Picks the battery icon from the reported voltage
    private fun fetchDianliang(action: SensorAction) {
        // The value passes through Float before Double, so 2.7 becomes about 2.7000000477 and 2.9
        // about 2.9000000954, both just above those thresholds, while 3.1 becomes about
        // 3.0999999046, just below it; 2.5 converts exactly.
        var dianliang = action.dianya.toFloat().toDouble()
        // A value of zero or below leaves img_dianliang untouched, neither shown nor hidden.
        if (dianliang > 0) {
            requireView().findViewById<ImageView>(R.id.img_dianliang).apply {
                visibility = View.VISIBLE
                // Double.compareTo returns 1 only when the value is strictly greater, so == 1
                // means above and != 1 means at most. The bands are: above 3.1 ample, (2.9, 3.1]
                // ample75, (2.7, 2.9] ample50, (2.5, 2.7] ample20. Example: 2.8 passes the 2.7
                // check but not the 2.9 one, so it shows ample50.
                if (dianliang.toDouble().compareTo(3.1) == 1) {
                    setImageResource(R.drawable.icon_electricity_ample)
                } else if (dianliang.toDouble().compareTo(2.5) == 1 && dianliang.toDouble().compareTo(2.7) != 1) {
                    setImageResource(R.drawable.icon_electricity_ample20)
                } else if (dianliang.toDouble().compareTo(2.7) == 1 && dianliang.toDouble().compareTo(2.9) != 1) {
                    setImageResource(R.drawable.icon_electricity_ample50)
                } else if (dianliang.toDouble().compareTo(2.9) == 1 && dianliang.toDouble().compareTo(3.1) != 1) {
                    setImageResource(R.drawable.icon_electricity_ample75)
                } else {
                    setImageResource(R.drawable.icon_electricity_short)
                }
            }

        }
    }
}
