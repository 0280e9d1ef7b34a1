/*
 * Shows one device's electricity use for a chosen day as a line chart and a scrollable table, with
 * a bar chart that is only styled here. The device comes in through the launching intent, and the
 * private calendar holds the selected day. initData loads today's data. Picking a date in the
 * calendar dialog updates both titles, reloads both views and stores the date. The two loaders run
 * as separate coroutines through safeLaunch, so neither waits for the other, and only the table
 * loader closes the loading dialog.
 */
package com.torbenix.module_device.ui.electriclog

import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.view.TimePickerView
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.style.FontStyle
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.ElectricityTableLogData
import com.torbenix.module_device.ui.devicedetail.zigbee.plug.TableGridFormat
import com.torbenix.module_device.widget.LineChartView
import com.torbenix.service_device.db.entity.Device
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CalendarDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DateUtils
import pers.dpal.common.util.DensityUtil

class ElectricLogActivity : BaseViewModelActivity<ElectricLogViewModel>() {

    private var timePickerView: TimePickerView? = null

    /**
     * Filled on first use by inflating the log_empty ViewStub in showEmpty; must be checked with
     * isInitialized before any read.
     */
    lateinit var emptyView: View


    override fun getLayoutId() = R.layout.activity_electric_log

    override fun initView() {
        // The intent must carry a Device under "electirc_device"; if it is missing the !! throws
        // and the screen never opens.
        viewModel.device = intent.getParcelableExtra<Device>("electirc_device")!!
        val lineChartView = findViewById<LineChartView>(R.id.chart_electirc_log)
        lineChartView.setXAxisUnit("时/天")
        lineChartView.setYAxisUnit("时/度")
        // The x range of 0 to 24 covers the hours of one day.
        lineChartView.setXAxisMaxValue(24f)
        lineChartView.setXAxisMinValue(0f)
        lineChartView.setXAxisMinCount(9)
        lineChartView.setXValueFormat { "${it.toInt()}" }
        lineChartView.setYValueFormat { "$it" }

        val instance = Calendar.getInstance()

        val smartTable = findViewById<SmartTable<ElectricityTableLogData>>(R.id.table)

        val tableConfig = smartTable.config
        tableConfig.isShowXSequence = false //隐藏X轴序列
        tableConfig.isShowYSequence = false // 隐藏Y轴序列
        tableConfig.isShowTableTitle = false //隐藏表格标题

        // TableGridFormat comes from the plug detail screen, so both tables share its grid
        // drawing.
        tableConfig.tableGridFormat = TableGridFormat()


        val fontStyle = FontStyle(AppHelper.context, 12, Color.BLACK)
        tableConfig.contentStyle = fontStyle


        tableConfig.columnTitleStyle = fontStyle
        tableConfig.setPadding(
            DensityUtil.dp2px(23f),
            DensityUtil.dp2px(15f),
            DensityUtil.dp2px(23f),
            DensityUtil.dp2px(15f)
        )


        tableConfig.columnTitleVerticalPadding = DensityUtil.dp2px(20f)


        val descBar = findViewById<BarChart>(R.id.mBarChart).description
        descBar.isEnabled = false

        // Sets 20 of extra space on every side of the bar chart, then resets the viewport offsets
        // so the chart recalculates them from these extras.
        findViewById<BarChart>(R.id.mBarChart).setExtraOffsets(20F, 20F, 20F, 20F)
        findViewById<BarChart>(R.id.mBarChart).resetViewPortOffsets()

        //坐标轴
        setAxis()

        //图例
        setLegend()

    }
    val barEntries2 = mutableListOf<BarEntry>()

    /**
     * Builds one unlabeled data set from the given entries, with values hidden, and replaces
     * whatever data the bar chart had.
     */
    fun setData(barEntries2: List<BarEntry>) {
        val barDataSets = mutableListOf<IBarDataSet>()
        val barDateSet = BarDataSet(barEntries2, "")
        barDateSet.color = Color.parseColor("#9CABCA")


        barDateSet.setDrawValues(false)
        barDataSets.add(barDateSet)
        val barData = BarData(barDataSets).apply {
            // The bar width is in x-axis units, so with the axis granularity of 1 each bar fills
            // 0.3 of its slot.
            barWidth = 0.3f
        }
        findViewById<BarChart>(R.id.mBarChart).data = barData


    }

    /**
     * The legend is turned off first, so the size and position settings below only take effect if
     * it is enabled again.
     */
    private fun setLegend() {
        val legend: Legend = findViewById<BarChart>(R.id.mBarChart).legend
        legend.isEnabled = false

        legend.formSize = 12F

        legend.textSize = 15F


        legend.setDrawInside(true)
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.yOffset = 55f
        legend.xOffset = 30f
    }


    private fun setAxis() {
        val xAxis = findViewById<BarChart>(R.id.mBarChart).xAxis
        xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            setDrawLabels(true)
            granularity = 1F //设置刻度间隔
            setAvoidFirstLastClipping(true)
        }

        // The right axis gets a 0 to 25 range and 10 labels, but it is then hidden; only the left
        // axis is drawn.
        val yAxis = findViewById<BarChart>(R.id.mBarChart).axisRight
        yAxis.apply {
            setAxisMinValue(0F)
            setAxisMaxValue(25f)
            textSize = 9F
            isEnabled = false //隐藏
            labelCount = 10
            setStartAtZero(true)
        }


        val yAxis2 = findViewById<BarChart>(R.id.mBarChart).axisLeft
        yAxis.apply {
            setAxisMinValue(0F)
            setAxisMaxValue(31F)
        }

        // The left axis is the visible value axis; only its grid colour, text size and a label
        // count of 6 are set here.
        yAxis2.apply {
            gridColor = Color.parseColor("#ECECEC")
            textSize = 9F
            labelCount = 6
        }

    }


    /**
     * Shows the loading dialog, then starts both loaders for the calendar's moment, which is the
     * current time until a date is picked.
     */
    override fun initData() {
        val commonLoadingDialog = CommonLoadingDialog("")
        commonLoadingDialog.show(supportFragmentManager, "electiclog")

        val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
        val formatStr = simpleDateFormat.format(calendar.time)

        getEnergylog(calendar.timeInMillis)


        findViewById<TextView>(R.id.tv_date).text = formatStr
        findViewById<TextView>(R.id.tv_device_log_title).text = formatStr + "用电情况"
        fetchElectricLog(calendar.timeInMillis)

    }


    override fun bindListener() {

        findViewById<LinearLayout>(R.id.ll_date).setOnClickListener {
            // Calendar.MONTH is zero-based, so one is added before passing it to the dialog; March
            // is 2 in Calendar and goes in as 3.
            getCalendarDialog(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )

        }
    }

    /**
     * The selected day; it is read by initData and by the date click, and written by the dialog
     * callback.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Fetches the day's readings and fills the table; on failure it only closes the loading
     * dialog, so the table keeps its earlier rows.
     */
    private fun getEnergylog(time: Long) {
        safeLaunch {

            val fetchEnergylog = viewModel.fetchEnergylog(time)


            if (fetchEnergylog.success) {
                CommonLoadingDialog.dismiss()

                val data = mutableListOf<ElectricityTableLogData>()

                // "#0.00" always prints two decimals and a leading digit, so 3.14159 becomes
                // "3.14" and 0.5 becomes "0.50".
                val decimalFormat = DecimalFormat("#0.00")
                data.clear()
                if (fetchEnergylog.dataObject?.list.isNullOrEmpty()) {
                    showEmpty()
                    // With no readings the table still gets one row of zeros, so it keeps its
                    // columns behind the empty view.
                    data.add(
                        ElectricityTableLogData(
                            "00:00:00",
                            decimalFormat.format(0f),
                            decimalFormat.format(0f),
                            decimalFormat.format(0f),
                            decimalFormat.format(0f)
                        )
                    )
                } else {
                    showEmptyGONE()
                    fetchEnergylog.dataObject?.list?.forEach {
                        // Each record's createTime is printed as a time of day only, since the
                        // date already appears in the title.
                        val createTime = SimpleDateFormat("HH:mm:ss").format(it.createTime)
                        val electricQuantity = decimalFormat.format(it.electricQuantity)
                        val power = decimalFormat.format(it.power)
                        val voltage = decimalFormat.format(it.voltage)
                        val current = decimalFormat.format(it.current)
                        data.add(
                            ElectricityTableLogData(
                                createTime,
                                electricQuantity,
                                power,
                                voltage,
                                current
                            )
                        )
                    }

                }
                findViewById<SmartTable<ElectricityTableLogData>>(R.id.table).setData(data)
                // The columns exist only after setData, so the first column is pinned afterwards,
                // and again on every reload.
                findViewById<SmartTable<ElectricityTableLogData>>(R.id.table).tableData.getColumns().get(0).setFixed(true); //首列固定，不随表格滚动


            } else {
                CommonLoadingDialog.dismiss()
            }
        }

    }

    private fun showEmpty() {
        if (!this::emptyView.isInitialized) {
            // A ViewStub can be inflated only once, which is why the inflated view is cached and
            // the check comes first.
            emptyView = findViewById<ViewStub>(R.id.log_empty).inflate()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * If the stub was never inflated there is nothing on screen to hide.
     */
    private fun showEmptyGONE() {
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
    }

    private fun fetchElectricLog(time: Long) {
        safeLaunch {
            val fetchElectricLog = viewModel.fetchElectricLog(time)
            val lineChartView = findViewById<LineChartView>(R.id.chart_electirc_log)
            if (fetchElectricLog.success) {
                // The chart is cleared before new data is set, and also on failure, so a bad
                // response never leaves the previous day's line showing.
                lineChartView.clear()
                fetchElectricLog.dataObject?.let { lineChartView.setLineData(it) }
                lineChartView.setMarkViewToStrings("耗电量：", "kw·h")
                lineChartView.setMarkViewDescription("时间：")
            } else {
                lineChartView.clear()
            }
        }
    }


    /**
     * Opens the date picker at the given day; month is 1-based here.
     */
    fun getCalendarDialog(year: Int, month: Int, day: Int) {
        val calendarDialog = CalendarDialog(year, month, day)
        // The date is applied only through this negative-button callback.
        calendarDialog.setNegativeListener { year, month, day ->

            val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
            // The picked numbers are joined as year-month-day without padding and parsed with
            // DateUtils.strToDate; the same parse is repeated below for each use.
            val formatStr = simpleDateFormat.format(DateUtils.strToDate("$year-$month-$day"))
            findViewById<TextView>(R.id.tv_date).text = formatStr
            findViewById<TextView>(R.id.tv_device_log_title).text = formatStr + "用电情况"

            fetchElectricLog(DateUtils.strToDate("$year-$month-$day").time)
            getEnergylog(DateUtils.strToDate("$year-$month-$day").time)
            // The calendar is updated last, so the next dialog opens on the picked day.
            calendar.time = (DateUtils.strToDate("$year-$month-$day"))


        }


        calendarDialog.show(supportFragmentManager, "calendar")

    }


}
