/*
 * Shows temperature-control log records for the device passed in the intent, filtered by the day
 * picked on a week calendar. initView sets up both lists and starts observing that device, and
 * each matching emission reloads the log. initData fills the horizontal bottom strip from the view
 * model. bindListener connects the calendar, the year and month pop-ups and clicks on strip items.
 * The shared calendar field holds the selected day, and feathMessageLog sends its millisecond
 * value, cancelling any earlier request job so only the newest query fills the list.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.devicelog

import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.torbenix.module_device.R
import com.torbenix.module_device.popup.selectthreeinonelog.month.SelectThreeInOneMonthPopupWindow
import com.torbenix.module_device.popup.selectthreeinonelog.year.SelectThreeInOneYearPopupWindow
import com.torbenix.service_device.db.entity.Device
import com.haibin.calendarview.CalendarView

import java.text.DecimalFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_three_in_one_equipment_log_new.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

open class ThreeInOneEquipmentLogActivity: BaseViewModelActivity<ThreeInOneEquipmentLogViewModel>() {

    /**
     * Read from the intent in initView; the observer there uses !!, so a missing extra throws.
     */
    var device: Device? = null

    /**
     * Holds the running log request so feathMessageLog can cancel it before starting another.
     */
    var job: Job? = null
    /**
     * Holds the device observation started in initView.
     */
    private var jobObserve: Job? = null

    /**
     * Created in initView; bindListener registers listeners on both pop-ups, so it needs initView
     * to have run first, or the lateinit access throws.
     */
    lateinit var selectThreeInOneMonthPopupWindow: SelectThreeInOneMonthPopupWindow;
    lateinit var selectThreeInOneYearPopupWindow: SelectThreeInOneYearPopupWindow;

    var rvAdapter = ThreeInOneEquipmentLogRVAdapter();

    var bottomRVAdapter = ThreeInOneEquipmentLogBottomRVAdapter();

    /**
     * Never changes here, so every response with records clears the list before adding; pageSize
     * asks for up to 1000 rows in one page.
     */
    var pageIndex = 1;
    var pageSize = 1000;
    /**
     * Selected day, starting at now; feathMessageLog sends its millisecond value.
     */
    val calendar: Calendar = Calendar.getInstance()

    override fun getLayoutId(): Int {
        return R.layout.activity_three_in_one_equipment_log_new
    }

    override fun initView() {
        device = intent.getParcelableExtra<Device>("device")
        selectThreeInOneYearPopupWindow = SelectThreeInOneYearPopupWindow(this)
        selectThreeInOneMonthPopupWindow = SelectThreeInOneMonthPopupWindow(this)
        // Dismissed only inside feathMessageLog, in its catch or collect branch.
        CommonLoadingDialog.show(this)

        initDate()

        //设置引导栏布局管理器
        rv_recycle_bottom.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        //引导设置分割线
        rv_recycle_bottom.addItemDecoration(
            LinearItemDecoration(
                this,
                0f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                40f
            )
        )
        //引导栏适配器绑定
        rv_recycle_bottom.adapter = bottomRVAdapter

        //设置数据布局管理器
        rv_recycle_log.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        //设置数据分割线
        rv_recycle_log.addItemDecoration(
            LinearItemDecoration(
                this,
                0f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )

        // Calendar.MONTH is zero-based, so March gives 2 and shows "3", without the two-digit
        // padding the listeners apply.
        tv_year.text = "${calendar.get(Calendar.YEAR)}"
        tv_month.text = "${calendar.get(Calendar.MONTH) + 1}"
        rv_recycle_log.adapter = rvAdapter

        // Cancels any earlier observation so a repeated initView does not leave two collectors
        // reloading the log.
        jobObserve?.cancel();
        jobObserve = safeLaunch {
            viewModel.observeDevice(device!!.id)
                .catch {
                }.collect { device ->
                    if (device.id == this@ThreeInOneEquipmentLogActivity.device!!.id) {
                        // Each emission for the same id reloads the log, so this observation also
                        // drives the first load.
                        feathMessageLog();
                    }

                }

        }
    }

    fun initDate() {
        // Opens the week view on today, passing a 1-based month.
        calendar_week.scrollToCalendar(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Limits selection to 2020-01-01 through today, matching the 2020 start of the year pop-up
        // list.
        calendar_week.setRange(
            2020,
            1,
            1,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    override fun initData() {
        safeLaunch {
            // Without a device the strip stays empty.
            device ?: return@safeLaunch
            viewModel.fetchLocalDevices(device!!)
                .catch {
                }
                .collect { result ->
                    //第一项固定为室内环境
                    bottomRVAdapter.clear()
                    // A placeholder with an empty id always fills position 0, so fetched devices
                    // start at position 1.
                    bottomRVAdapter.add(Device(id = "", name = "室内环境"))
                    bottomRVAdapter.addAll(result)
                    bottomRVAdapter.notifyDataSetChanged()
                }
        }
    }

    /**
     * @description：刷新数据返回数据
     */
    fun feathMessageLog() {
        // Cancels the previous request so a slower older response cannot overwrite the list for a
        // newer date or type.
        job?.cancel()
        job = safeLaunch {
            device?.let {
                Log.d("bindListenerNew: ", calendar.getTimeInMillis().toString())
                // Always queries the intent device; a strip click only changes rvAdapter.type, not
                // which device is requested.
                viewModel.fetchTemperatureControlLog(
                    it, pageIndex, pageSize, calendar.getTimeInMillis()
                )
                    .catch {
                        //请求接口失败
                        CommonLoadingDialog.dismiss()
                    }.collect { response ->
                        CommonLoadingDialog.dismiss()
                        // Success with records replaces the list, success without records empties
                        // it, and failure shows the message and keeps the old rows.
                        if (response.success) {
                            if (response.dataObject?.records != null) {
                                if (pageIndex == 1) {
                                    rvAdapter.clear()
                                }
                                rvAdapter.addAll(response.dataObject?.records!!)
                                rvAdapter.notifyDataSetChanged()

                            } else {
                                rvAdapter.clear()
                                rvAdapter.notifyDataSetChanged()
                            }
                        } else {
                            ToastUtils.showToast(response.msg)
                        }

                    }
            }

        }
    }


    override fun bindListener() {

        bottomRVAdapter.setOnItemClickListener { _, position ->
            //记录点击位置
            bottomRVAdapter.selectPostion = position;
            //获取item数据
            val device = bottomRVAdapter.getItem(position);
            // Maps the product type to an adapter type, checked in order, so "x_2" gives 2 and a
            // value holding both "_1" and "_2" gives 1. A value with none of the three leaves the
            // previous type; null or empty gives 0.
            val productType = device.productType;
            if (productType.isNullOrEmpty()) {
                rvAdapter.type = 0
            } else {
                if (productType.contains("_1")) {
                    rvAdapter.type = 1;
                } else if (productType.contains("_2")) {
                    rvAdapter.type = 2;
                } else if (productType.contains("_3")) {
                    rvAdapter.type = 3;
                }
            }
            Log.d("bindListener: ", rvAdapter.type.toString())

            // Reloads the same device and date so rows are rebuilt under the new type, then
            // returns to the top.
            feathMessageLog();
            rv_recycle_log.scrollToPosition(0)
            bottomRVAdapter.notifyDataSetChanged();
        }
        calendar_week.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

            }

            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {//获取当前选择时间
                // Copies the picked day into the shared calendar so the reload below queries that
                // day.
                calendar?.let { this@ThreeInOneEquipmentLogActivity.calendar.timeInMillis = it.timeInMillis }
                tv_year.text = "${calendar?.year}"
                var monthString = ""
                val month = calendar?.month
                if (month != null) {
                    // Pads single digits, so month 3 shows "03"; a null calendar leaves the month
                    // text empty.
                    if (month < 10) {
                        monthString = DecimalFormat("00").format(month)
                    } else {
                        monthString = month.toString()
                    }
                }
                tv_month.text = monthString
                rv_recycle_log.scrollToPosition(0)
                feathMessageLog();
            }
        })
        calendar_week.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            // Only updates the header; a month change alone does not reload the log.
            override fun onMonthChange(year: Int, month: Int) { //顶部的年月显示
                tv_year.text = year.toString() + ""
                var monthString = ""
                if (month < 10) {
                    monthString = DecimalFormat("00").format(month)
                } else {
                    monthString = month.toString()
                }
                tv_month.text = monthString + ""
            }
        })
        //周视图变化时更新顶部的年月显示
        calendar_week.setOnWeekChangeListener(object : CalendarView.OnWeekChangeListener {
            // Uses weekCalendars[6], the week's seventh day, so the list must hold seven entries.
            override fun onWeekChange(weekCalendars: List<com.haibin.calendarview.Calendar>) {
                val instance = Calendar.getInstance()
                //判断这周最后一天是否超过当前年月
                if (weekCalendars[6].getYear() >= instance.get(Calendar.YEAR) &&
                    weekCalendars[6].month > instance.get(Calendar.MONTH) + 1
                ) {
                    //超过当前年月，就需要将顶部的月份置为当前月份
                    //顶部的年月显示
                    tv_year.text = (instance.get(Calendar.YEAR)).toString() + ""
                    var monthString = "";
                    var month = instance.get(Calendar.MONTH) + 1;
                    if (month < 10) {
                        monthString = DecimalFormat("00").format(month)
                    } else {
                        monthString = month.toString()
                    }
                    tv_month.text = monthString + ""
                } else {
                    //顶部的年月显示
                    tv_year.text = weekCalendars[6].getYear().toString() + ""
                    var monthString = "";
                    var month = weekCalendars[6].getMonth();
                    if (month < 10) {
                        monthString = DecimalFormat("00").format(month)
                    } else {
                        monthString = month.toString()
                    }
                    tv_month.text = monthString + ""

                }

            }
        })

        //选择年
        cl_layout_year.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //获取当前时间
                val instance = Calendar.getInstance()
                val year = instance.get(Calendar.YEAR)
                //获取起始时间与当前用于日历展示
                val listYear = ArrayList<Int>()
                listYear.clear();
                // Years run from 2020 to the current year inclusive, the same span as the calendar
                // range.
                for (i in 2020..year) {
                    listYear.add(i)
                }
                // Dims the screen while the pop-up is open; the dismiss listeners below restore
                // alpha 1.
                darkenBackground(0.4f)
                //显示pup
                selectThreeInOneYearPopupWindow.setDevices(
                    listYear,
                    this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.YEAR),
                    this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.MONTH) + 1
                )
                selectThreeInOneYearPopupWindow.show(p0!!)

            }

        })

        //选择月
        cl_layout_month.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //获取当前时间
                val instance = Calendar.getInstance()
                val month = instance.get(Calendar.MONTH) + 1
                val year = instance.get(Calendar.YEAR)
                //获取当前用于日历展示
                val listMonth = ArrayList<Int>()
                // In the current year only months up to now are offered, and for an earlier
                // selected year all twelve; a later selected year would leave the list empty.
                if (year == this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.YEAR)) {
                    listMonth.clear();
                    for (i in 1..month) {
                        listMonth.add(i)
                    }
                } else if (year > this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.YEAR)) {
                    listMonth.clear();
                    for (i in 1..12) {
                        listMonth.add(i)
                    }
                }
                darkenBackground(0.4f)
                //显示pup
                selectThreeInOneMonthPopupWindow.setDevices(
                    listMonth,
                    this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.MONTH) + 1
                )
                selectThreeInOneMonthPopupWindow.show(p0!!)

            }
        })

        //年份、月份选择回传数据
        selectThreeInOneYearPopupWindow.setOnYearListener(object :
            SelectThreeInOneYearPopupWindow.OnSelectedDeviceListener {
            // Moves the week view to the chosen year, keeping the selected month and day.
            override fun onSelectedDevice(year: Int) {
                safeLaunch {
                    tv_year?.setText("" + year)
                    calendar_week.scrollToCalendar(
                        year,
                        this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.MONTH) + 1,
                        this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.DAY_OF_MONTH)
                    )
                }
            }
        })
        selectThreeInOneMonthPopupWindow?.let {
            it.setListener(object : SelectThreeInOneMonthPopupWindow.OnSelectedDeviceListener {
                override fun onSelectedDevice(month: Int?) {
                    safeLaunch {
                        var monthString = "";
                        if (month != null) {
                            if (month < 10) {
                                monthString = DecimalFormat("00").format(month)
                            } else {
                                monthString = month.toString()
                            }
                        }
                        tv_month.setText(monthString)
                        // month!! throws if the pop-up reports null, even though the text above
                        // tolerates it.
                        calendar_week.scrollToCalendar(
                            this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.YEAR),
                            month!!,
                            this@ThreeInOneEquipmentLogActivity.calendar.get(Calendar.DAY_OF_MONTH)
                        )
                        // Expands the calendar layout after scrolling to the chosen month.
                        calendar_layout.expand();
                    }
                }
            })
        }

        selectThreeInOneYearPopupWindow?.let {
            it.setOnDismissListener(object : SelectThreeInOneYearPopupWindow.OnDismissListener {
                override fun onDismiss() {
                    // Restores full opacity after the year pop-up closes.
                    darkenBackground(1f);
                }

            })
        }
        selectThreeInOneMonthPopupWindow?.let {
            it.setOnDismissListener(object : SelectThreeInOneMonthPopupWindow.OnDismissListener {
                override fun onDismiss() {
                    // Restores full opacity after the month pop-up closes.
                    darkenBackground(1f);

                }

            })
        }
    }

    /**
     * Applies the alpha to the whole window, 0.4 to dim and 1 to restore; FLAG_DIM_BEHIND is added
     * on each call and never cleared.
     */
    open fun darkenBackground(backcolor: Float) {
        //设置窗口透明度
        val lp: WindowManager.LayoutParams = getWindow().getAttributes()
        lp.alpha = backcolor
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        getWindow().setAttributes(lp)
    }


}
