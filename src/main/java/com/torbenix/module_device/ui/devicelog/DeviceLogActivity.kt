/*
 * Shows one day's log entries for a chosen device in a list. The device comes from the intent
 * extra. If none is passed, it falls back to the first entry of the fetched log-device list. The
 * user can then switch the device through the popup or the day through the calendar dialog. Each
 * path updates viewModel.selectedDevice or endCalendar, refreshes the labels and calls fetchLogs,
 * which replaces the adapter rows. The loading dialog is shown in initData and dismissed either by
 * fetchLogs or when no device can be selected.
 */
package com.torbenix.module_device.ui.devicelog

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.popup.selectdevicelog.SelectDeviceLogPopupWindow
import com.torbenix.service_device.db.entity.Device

import java.text.SimpleDateFormat
import java.util.Calendar

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CalendarDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.arouter.DEVICE_NEWLOG

@Route(path = DEVICE_NEWLOG)
class DeviceLogActivity : BaseViewModelActivity<DeviceLogViewModel>() {

    /**
     * One adapter instance serves the whole screen; each fetch clears it and refills it rather
     * than creating a new one.
     */
    private val logRVAdapter = DeviceLogRVAdapter()

    /**
     * Starts at the current moment and holds the day being viewed. Its millis are the query time
     * for every fetch, it is formatted into the date label, and only the calendar dialog changes
     * it.
     */
    private val endCalendar = Calendar.getInstance()

    /**
     * Created in initView; initData and bindListener both use it, so they must run after initView
     * or the lateinit access throws.
     */
    lateinit var selectDeviceLogPopupWindow: SelectDeviceLogPopupWindow

    override fun getLayoutId(): Int {
        return R.layout.activity_device_log
    }

    override fun initView() {
        selectDeviceLogPopupWindow = SelectDeviceLogPopupWindow(this)
        //获取传递的参数
        val device = intent.getParcelableExtra<Device>("device_log")
        viewModel.selectedDevice = device
        if (device != null) {
            //显示设备名称
            findViewById<TextView>(R.id.tv_device).text = device.name
            //显示当前日期
            findViewById<TextView>(R.id.tv_log_end_time).text =
                SimpleDateFormat("yyyy年MM月dd日").format(endCalendar.time)
            //获取日志
            fetchLogs(
                device,
                endCalendar.timeInMillis
            )
        }

        val linearLayoutManager = NewLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_device_logs).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_device_logs).addItemDecoration(
            LinearItemDecoration(
                this,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )
        findViewById<RecyclerView>(R.id.rv_device_logs).adapter = logRVAdapter
    }

    override fun initData() {
        // The dialog is not dismissed through this reference; the code closes it with the static
        // CommonLoadingDialog.dismiss() calls further down and in fetchLogs.
        val loadingDialog = CommonLoadingDialog("")
        loadingDialog.show(supportFragmentManager, "deviceLog")
        //获取设备信息
        safeLaunch(this) {
            //获取可选的设备 下拉列表需要
            val fetchLogDevices = viewModel.fetchLogDevices()
            // The popup gets the list even when a device was passed in, so the user can still
            // switch devices.
            selectDeviceLogPopupWindow.setDevices(fetchLogDevices)
            //未传入设备时默认选中第一台
            val device = viewModel.selectedDevice
            // Runs only when nothing was passed in; a passed device keeps its selection and the
            // fetch already started in initView.
            if (device == null && fetchLogDevices!=null && fetchLogDevices.isNotEmpty()) {
                viewModel.selectedDevice = fetchLogDevices[0]
                val selectedDevice = viewModel.selectedDevice
                if (selectedDevice!=null) {
                    //显示设备名称
                    findViewById<TextView>(R.id.tv_device).text = selectedDevice.name
                    //显示当前日期
                    findViewById<TextView>(R.id.tv_log_end_time).text =
                        SimpleDateFormat("yyyy年MM月dd日").format(endCalendar.time)
                    //获取日志
                    fetchLogs(
                        selectedDevice,
                        endCalendar.timeInMillis
                    )
                    // fetchLogs clears the adapter again before adding results, so the fetched
                    // rows replace whatever this clear leaves.
                    logRVAdapter.clear()
                }
            } else if (device == null) {
                // No device was passed and the list is null or empty, so no fetch runs to close
                // the dialog; it is dismissed here instead. When a device was passed, closing is
                // left to fetchLogs.
                CommonLoadingDialog.dismiss()
            }
        }

    }

    override fun bindListener() {
        findViewById<LinearLayout>(R.id.ll_date).setOnClickListener {
            // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; a March date has MONTH 2
            // and passes 3.
            getCalendarDialog(
                endCalendar[Calendar.YEAR],
                endCalendar[Calendar.MONTH] + 1,
                endCalendar[Calendar.DAY_OF_MONTH]
            )
        }

        findViewById<LinearLayout>(R.id.ll_select_device).setOnClickListener {
            selectDeviceLogPopupWindow.show(it)
        }

        // A popup selection keeps the day held in endCalendar and only swaps the device before
        // refetching.
        selectDeviceLogPopupWindow.listener =
            SelectDeviceLogPopupWindow.OnSelectedDeviceListener { device ->
                viewModel.selectedDevice = device
                val selectedDevice = viewModel.selectedDevice
                if (selectedDevice !=null) {
                    //设置名称 绑定的设备名称
                    findViewById<TextView>(R.id.tv_device).text = selectedDevice.name
                    //获取选择的设备以及当前日期信息
                    fetchLogs(
                        selectedDevice,
                        endCalendar.timeInMillis
                    )
                    //清空集合数据
                    logRVAdapter.clear()
                    findViewById<TextView>(R.id.tv_log_end_time).text =
                        SimpleDateFormat("yyyy年MM月dd日").format(endCalendar.time)
                }
            }
    }

    /**
     * 获取所选设备在指定日期的日志并刷新列表
     */
    fun fetchLogs(device: Device, time: Long) {
        //获取日志
        safeLaunch(this) {
            // The result carries a success flag and a nullable list in dataObject.
            val deviceDaylog = viewModel.fetchDeviceDaylog(device, time)

            // On failure only the dialog closes, and the previous rows and empty-view visibility
            // stay as they were.
            if (deviceDaylog.success) {
                // A null list and an empty list are both treated as no logs, which shows the
                // ll_log view and leaves the list empty.
                if (deviceDaylog.dataObject.isNullOrEmpty()) {
                    //无日志时显示空视图
                    findViewById<LinearLayout>(R.id.ll_log).visibility = View.VISIBLE
                    CommonLoadingDialog.dismiss()
                    logRVAdapter.clear()
                    logRVAdapter.notifyDataSetChanged()
                } else {
                    CommonLoadingDialog.dismiss()
                    findViewById<LinearLayout>(R.id.ll_log).visibility = View.GONE
                    // Clearing before addAll makes the result replace earlier rows instead of
                    // appending to them.
                    logRVAdapter.clear()
                    logRVAdapter.addAll(deviceDaylog.dataObject!!)
                    logRVAdapter.notifyDataSetChanged()
                }
            } else {
                CommonLoadingDialog.dismiss()
            }
        }

    }


    /**
     * 获取日历对话框
     * 需要三个参数值
     * @param year  年份
     * @param month 月份
     * @param day   日
     */
    private fun getCalendarDialog(year: Int, month: Int, day: Int) {
        val calendarDialog = CalendarDialog(
            year,
            month,
            day
        )
        // The lambda's year, month and day shadow the method's own parameters. The picked day is
        // built as an unpadded "year-month-day" string, so month 3 and day 7 give "year-3-7". That
        // string is parsed with DateUtils.strToDate into endCalendar, so later popup selections
        // also query this day.
        calendarDialog.setNegativeListener { year, month, day ->
            Log.d("getCalendarDialog: ", year.toString() + "年" + month + "月" + day + "日")

            val calendar = Calendar.getInstance()
            calendar.time = DateUtils.strToDate("$year-$month-$day")
            endCalendar.time = DateUtils.strToDate("$year-$month-$day")
            //时间显示
            val selectTime: String =
                SimpleDateFormat("yyyy年MM月dd日").format(DateUtils.strToDate("$year-$month-$day"))
            findViewById<TextView>(R.id.tv_log_end_time).text = selectTime
            //获取设备
            val selectedDevice = viewModel.selectedDevice
            // With no device selected, only the date label changes and no fetch runs.
            if (selectedDevice !=null) {
                //设备名称显示
                findViewById<TextView>(R.id.tv_device).text = selectedDevice.name
                //获取选择的设备以及当前日期信息
                fetchLogs(
                    selectedDevice,
                    endCalendar.timeInMillis
                )

                //清空集合数据
                logRVAdapter.clear()
            }
        }
        calendarDialog.show(supportFragmentManager, "calendar")
    }


}
