/*
 * Shows a Zigbee temperature and humidity sensor's detail screen: when the device last switched, a
 * battery icon, the current readings, today's date and a table of logged readings. setText fills
 * the views from mDevice and sets up the table. getEnergylog loads the device log through the view
 * model and turns each entry into time, temperature and humidity strings for the SmartTable. Both
 * run again from onDeviceChanged, so the screen follows device updates. The loading dialog opened
 * in initChildData is closed whether the fetch succeeds, fails or throws.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.temperaturehumidity

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.TodayElectricityTableData
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.plug.TableGridFormat
import com.torbenix.module_device.ui.devicelog.DeviceLogActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.temperature_humidity_fragment.*
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.AdditionSubtractionUtil
import pers.dpal.common.util.DensityUtil

/**
 *  温湿度
 */
class TemperatureHumidityFragment(device: Device) :
    ZigbeeDeviceDetailFragment<TemperatureHumidityViewModel>(device) {

    companion object {
        fun newInstance(device: Device): TemperatureHumidityFragment {
            return TemperatureHumidityFragment(device)
        }
    }

    /**
     * Always two decimals with at least one integer digit, so 23.456 becomes "23.46" and 5 becomes
     * "5.00".
     */
    val df = DecimalFormat("#0.00")

    override fun getChildLayoutId(): Int {
        return R.layout.temperature_humidity_fragment
    }

    override fun initChildView() {
        setText()
    }

    override fun initChildData() {
        CommonLoadingDialog.show(this)
        getEnergylog()
    }

    override fun bindChildListener() {
        tv_log_more.setOnClickListener {
            val intent = Intent(context, DeviceLogActivity::class.java)
            // Passes the whole current device to the log screen under the key "device_log".
            intent.putExtra("device_log", mDevice)
            startActivity(intent)
        }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        setText()
        // This reload does not show the loading dialog first, but getEnergylog still calls dismiss
        // when it ends.
        getEnergylog()
    }

    private fun getEnergylog() {
        this.safeLaunch {
            // If the fetch throws, the dialog is closed before the exception is rethrown to
            // safeLaunch; otherwise the dialog would stay on screen.
            val response = try {
                viewModel.fetchDevicelog(mDevice)
            } catch (e: Exception) {
                CommonLoadingDialog.dismiss()
                throw e
            }
            if (response.success) {
                // A null or empty log leaves the table's earlier data in place.
                if (!response.dataObject.isNullOrEmpty()) {
                    val list = ArrayList<TodayElectricityTableData>()
                    response.dataObject?.let {
                        for (todayElectricEntity in it) {
                            // createTime is read as epoch milliseconds and shown only as the time
                            // of day, in the phone's default time zone.
                            val format = SimpleDateFormat("HH:mm:ss")
                            val date = format.format(Date(todayElectricEntity.createTime))
                            val temperature = df.format(todayElectricEntity.temperature).toString()
                            val humidity = df.format(todayElectricEntity.humidity).toString()
                            list.add(
                                TodayElectricityTableData(
                                    date,
                                    temperature,
                                    humidity
                                )
                            )
                        }
                    }
                    (table as SmartTable<TodayElectricityTableData>).setData(list)
                    // Sets the first column, the time column, as fixed.
                    table.tableData.columns[0].setFixed(true)
                }

                CommonLoadingDialog.dismiss()
            } else {
                CommonLoadingDialog.dismiss()
            }
        }

    }

    fun setText() {
        val date = mDevice.switchTime
        val specificDate = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(date)
        tv_specificdate.text = specificDate

        // A null parse result falls back to a default SensorAction, so the fields below can be
        // read without null checks.
        val sensorAction = Gson().fromJson(mDevice.actions, SensorAction::class.java) ?: SensorAction()
        // A voltage that is not a number counts as 0, which hides the icon.
        val dianliang = sensorAction.dianya.toFloatOrNull() ?: 0f
        if (dianliang > 0 && sensorAction.dianya.isNotEmpty()) {
            img_dianliang.visibility = View.VISIBLE
            // Icon bands by voltage: above 3.1 full; (2.9, 3.1] 75; (2.7, 2.9] 50; (2.5, 2.7] 20;
            // anything from just above 0 up to 2.5 short. For example, 2.8 shows the 50 icon.
            if (sensorAction.dianya.toFloat() > 3.1) {
                img_dianliang.setImageResource(R.drawable.icon_electricity_ample)
            } else if (sensorAction.dianya.toFloat() > 2.5 && sensorAction.dianya.toFloat() <= 2.7) {
                img_dianliang.setImageResource(R.drawable.icon_electricity_ample20)
            } else if (sensorAction.dianya.toFloat() > 2.7 && sensorAction.dianya.toFloat() <= 2.9) {
                img_dianliang.setImageResource(R.drawable.icon_electricity_ample50)
            } else if (sensorAction.dianya.toFloat() > 2.9 && sensorAction.dianya.toFloat() <= 3.1) {
                img_dianliang.setImageResource(R.drawable.icon_electricity_ample75)
            } else {
                img_dianliang.setImageResource(R.drawable.icon_electricity_short)
            }
        } else {
            img_dianliang.visibility = View.GONE
        }

        // An empty reading shows "0.0" instead of being passed to complementzero.
        if (sensorAction.temp.isNotEmpty()) {
            tv_wendu.text = AdditionSubtractionUtil.complementzero(sensorAction.temp)
        } else {
            tv_wendu.text = "0.0"
        }

        if (sensorAction.humidity.isNotEmpty()) {
            tv_shidu.text = AdditionSubtractionUtil.complementzero(sensorAction.humidity)
        } else {
            tv_shidu.text = "0.0"
        }

        // The year, date and weekday come from the phone clock, not from the device.
        val date1 = Date(System.currentTimeMillis())
        val simpleDateFormat = SimpleDateFormat("yyyy").format(date1)

        tv_date.text = simpleDateFormat
        val formatDate = SimpleDateFormat("MM月dd日").format(date1)
        val instance = Calendar.getInstance()
        // DAY_OF_WEEK counts 1 as Sunday through 7 as Saturday, mapped here to the Chinese weekday
        // labels.
        val dayOfWeek = instance.get(Calendar.DAY_OF_WEEK)
        tv_week.text = "$formatDate  ${
            when (dayOfWeek) {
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


        // This table setup runs on every setText call, so device changes apply it again.
        table.config.let {
            it.setShowXSequence(false) //不显示序号列
            it.setShowYSequence(false) //不显示序号行
            it.setShowTableTitle(false) //不显示表格title
            it.setTableGridFormat(TableGridFormat())
            val s =
                FontStyle(context, 12, Color.BLACK)//设置栏目列表中，文字字体大小，颜色
            it.setColumnTitleGridStyle(
                LineStyle(context, Color.parseColor("#33000000"))) //设置网格的样式
            it.setContentStyle(s)//设置内容字体大小颜色
            it.setColumnTitleStyle(s)//设置标题的大小和颜色
            // The padding values are given in dp and converted to pixels.
            it.setPadding(
                DensityUtil.dp2px(0f),
                DensityUtil.dp2px(10f),
                DensityUtil.dp2px(75f),
                DensityUtil.dp2px(10f)
            )
            it.setColumnTitleVerticalPadding(DensityUtil.dp2px(20f))
        }
    }


}
