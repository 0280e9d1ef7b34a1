/*
 * Shows a Zigbee plug's detail screen: the on/off state, live energy, power, voltage and current
 * read from the device's actions JSON, and today's energy log in a SmartTable. initChildView
 * styles the table and reads the starting total. initChildData then shows a loading dialog,
 * collects one log response from the view model, fills the month, week and day totals, and builds
 * the table rows or the empty view before closing the dialog. onDeviceChanged redraws the switch
 * and the live readings whenever the device updates. The shared df formatter gives every number
 * two decimals.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.plug

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.ElectricityTableData
import com.torbenix.module_device.entity.TodayElectricityDate
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.electriclog.ElectricLogActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.PlugAction
import com.google.gson.Gson
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.collect
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.AdditionSubtractionUtil
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils

class Plug2Fragment(device: Device) : ZigbeeDeviceDetailFragment<PlugViewModel>(device) {
    override fun getChildLayoutId(): Int = R.layout.fragment_plug2
    /**
     * Holds dianliang from the actions JSON as a Double, set in initChildView and again in
     * onDeviceChanged; text that does not parse becomes 0.0.
     */
    var zongdianliang = 0.0
    /**
     * Is inflated from the log_empty ViewStub on the first showEmpty call, so it stays
     * uninitialized while the log has data.
     */
    lateinit var emptyView: View
    override fun initChildView() {
        // The badge is made visible here, and setSwitchState later fills in its text, color and
        // background.
        requireView().findViewById<TextView>(R.id.tv_device_state1).visibility = View.VISIBLE
        val newTable = requireView().findViewById<SmartTable<Any>>(R.id.table)
        newTable.config.apply {
            isShowXSequence = false
            isShowYSequence = false
            isShowTableTitle = false
            tableGridFormat = TableGridFormat()
            val fontStyle = FontStyle(context, 12, Color.WHITE)
            // Column title grid lines are white at alpha 0x33, about 20% opacity.
            columnTitleGridStyle = LineStyle(context, Color.parseColor("#33FFFFFF"))
            contentStyle = fontStyle
            columnTitleStyle = fontStyle
            // Sets 23dp of horizontal and 15dp of vertical padding, converted to pixels so the
            // spacing matches across screen densities.
            setPadding(
                DensityUtil.dp2px(23f),
                DensityUtil.dp2px(15f),
                DensityUtil.dp2px(23f),
                DensityUtil.dp2px(15f)
            )
            columnTitleVerticalPadding = DensityUtil.dp2px(20f)
        }
        // The total is first read from the device's actions JSON when the view is built; null actions
        // parse to null, and a plug that has not reported its energy yet counts 0.
        zongdianliang =
            Gson().fromJson(mDevice.actions, PlugAction::class.java)?.dianliang?.toDoubleOrNull() ?: 0.0
    }

    override fun initChildData() {
        // The dialog is closed through the static CommonLoadingDialog.dismiss() in both the
        // success and failure branches below.
        CommonLoadingDialog("").apply {
            show(this@Plug2Fragment.childFragmentManager, "plug")
        }
        // The current moment is the query time, so the request asks for the log around now.
        val calendar = Calendar.getInstance()
        safeLaunch {
            // Today's totals and readings come from the plug log endpoint (PlugViewModel).
            viewModel.fetchElectricLog(mDevice, calendar.timeInMillis).collect { response ->
                if (response.success) {
                    // The month, day and week totals each go through df, so 3.456 shows as "3.46".
                    requireView().findViewById<TextView>(R.id.tv_month_electricity).text =
                        df.format(response.dataObject?.electricQuantityOfMonth!!)
                    requireView().findViewById<TextView>(R.id.tv_day_electricity).text =
                        df.format(response.dataObject?.electricQuantityOfToday!!)
                    requireView().findViewById<TextView>(R.id.tv_weak_electricity).text =
                        df.format(response.dataObject?.electricQuantityOfWeek!!)
                    response.dataObject?.let { it1 ->
                        it1.list?.sortedWith(Comparator<TodayElectricityDate.Reading> { o1, o2 ->
                            o1.createTime.compareTo(o2.createTime)
                        })
                    }
                    val dataList = mutableListOf<ElectricityTableData>()
                    // This is true both when the list is null (null != false) and when it is
                    // empty, so both cases show the empty view.
                    if (response.dataObject?.list?.isEmpty() != false) {
                        showEmpty()
                        // With no readings, the table still gets one all-zero row at 00:00:00 next
                        // to the empty view.
                        dataList.add(
                            ElectricityTableData(
                                "00:00:00",
                                df.format(0.0f),
                                df.format(0.0f),
                                df.format(0.0f),
                                df.format(0.0f)
                            )
                        )
                        requireView().findViewById<SmartTable<ElectricityTableData>>(R.id.table).setData(dataList)
                    } else {
                        showEmptyGONE()
                        // Each createTime is treated as epoch milliseconds and shown as HH:mm:ss
                        // in the device's default time zone.
                        response.dataObject?.list?.forEach {
                            dataList.add(
                                ElectricityTableData(
                                    SimpleDateFormat("HH:mm:ss")
                                        .format(Date(it.createTime)),
                                    df.format(it.electricQuantity),
                                    df.format(it.power),
                                    df.format(it.voltage),
                                    df.format(it.current)
                                )
                            )
                        }
                        requireView().findViewById<SmartTable<ElectricityTableData>>(R.id.table).setData(dataList)
                        // This runs after setData because setData replaces tableData. Fixing
                        // column 0 keeps the time column in place when the table scrolls sideways.
                        requireView().findViewById<SmartTable<ElectricityTableData>>(R.id.table).tableData.columns[0].isFixed =
                            true
                    }
                    CommonLoadingDialog.dismiss()
                } else {
                    CommonLoadingDialog.dismiss()
                }
            }
        }
    }

    fun showEmpty() {
        // The stub is inflated only once. A ViewStub is removed from its parent when it inflates,
        // so inflating it a second time would throw.
        if (!::emptyView.isInitialized)
            emptyView = requireView().findViewById<ViewStub>(R.id.log_empty).inflate()
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    fun showEmptyGONE() {
        // If showEmpty never ran, nothing is hidden and the stub stays uninflated.
        if (::emptyView.isInitialized)
            emptyView.visibility = View.GONE
    }


    override fun bindChildListener() {
        requireView().findViewById<CardView>(R.id.cv_switch)
            .setOnClickListener(BindChildListener(this))
        requireView().findViewById<TextView>(R.id.tv_electricity_log_more)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (IdsUtils.isFastClick()) {
                        val intent = Intent(context, ElectricLogActivity::class.java)
                        // The device travels as an Intent extra under this exact key string, so
                        // the reading side must use the same spelling.
                        intent.putExtra("electirc_device", mDevice)
                        startActivity(intent)
                    }
                }
            })
    }

    fun setSwitchState(switchState: String) {
        // Only the exact value "01" counts as on; any other string shows the off text, grey color
        // and grey background.
        if (switchState == "01") {
            requireView().findViewById<TextView>(R.id.tv_device_state1).text = "已开启"
            requireView().findViewById<TextView>(R.id.switch_tv).text = "已开启"
            requireView().findViewById<TextView>(R.id.tv_device_state1).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.green7
                )
            )
            requireView().findViewById<TextView>(R.id.tv_device_state1)
                .setBackgroundResource(R.drawable.bg_device_state_29ecb1)
        } else {
            requireView().findViewById<TextView>(R.id.tv_device_state1).text = "已关闭"
            requireView().findViewById<TextView>(R.id.switch_tv).text = "已关闭"
            requireView().findViewById<TextView>(R.id.tv_device_state1).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.grey
                )
            )
            requireView().findViewById<TextView>(R.id.tv_device_state1)
                .setBackgroundResource(R.drawable.bg_device_state_bcbcbc)
        }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        // A null switchState is passed on as "01", so the badge shows the on state.
        setSwitchState(device.switchState ?: "01")

        // Kotlin's String?.equals returns false for null, so a null state leaves switch_tv on the
        // off label here even though the badge shows on.
        if (device.switchState.equals("01")) {
            requireView().findViewById<TextView>(R.id.switch_tv).text = "已开启"
        } else {
            requireView().findViewById<TextView>(R.id.switch_tv).text = "已关闭"
        }
        // The card's selected state follows the same "01" test, so a null or different value
        // clears it.
        requireView().findViewById<CardView>(R.id.cv_switch).isSelected =
            device.switchState == "01"
        // TextUtils.isEmpty is true for both null and "", and either case shows all four readings
        // as "0.00".
        if (TextUtils.isEmpty(device.actions)) {
            requireView().findViewById<TextView>(R.id.tv_electricity).text = "0.00"
            requireView().findViewById<TextView>(R.id.tv_power).text = "0.00"
            requireView().findViewById<TextView>(R.id.tv_voltage).text = "0.00"
            requireView().findViewById<TextView>(R.id.tv_current).text = "0.00"
        } else {
            // The JSON is parsed from mDevice.actions, while the empty check above tests the
            // device passed into this method.
            val action = Gson().fromJson(mDevice.actions, PlugAction::class.java)
            requireView().findViewById<TextView>(R.id.tv_electricity).text =
                AdditionSubtractionUtil.complementzero(action.dianliang)
            requireView().findViewById<TextView>(R.id.tv_power).text =
                AdditionSubtractionUtil.complementzero(action.gonglv)
            requireView().findViewById<TextView>(R.id.tv_voltage).text =
                AdditionSubtractionUtil.complementzero(action.dianya)
            requireView().findViewById<TextView>(R.id.tv_current).text =
                AdditionSubtractionUtil.complementzero(action.dianliu)
            // Keeps the total in step with the latest action data read from mDevice (0 until it is reported).
            zongdianliang = action.dianliang.toDoubleOrNull() ?: 0.0
        }
    }

    companion object {
        /**
         * Wraps the constructor, so each call makes a new fragment bound to the given device.
         */
        fun newInstance(device: Device): Plug2Fragment = Plug2Fragment(device)

    }
    /**
     * "#0.00" always prints two decimals and at least one integer digit, so 0.5 becomes "0.50".
     * The property is set at construction, so it is ready before any view callback uses it.
     */
    val df = DecimalFormat("#0.00")
}
