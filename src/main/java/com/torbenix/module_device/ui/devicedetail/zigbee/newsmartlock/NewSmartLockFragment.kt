/*
 * Shows the detail screen of a Zigbee smart lock: the current year and weekday, today's log list,
 * a battery icon, the time since last use and a slide control that opens the lock. initChildView
 * must run first, because it attaches smartRVAdapter to the RecyclerView that TodayLogCollector
 * later fills. On each onDeviceChanged, the device's actions JSON is parsed into a SensorAction
 * for the battery icon, the image is loaded, a today-log fetch is started and tv_time is
 * rewritten. Sliding the control open closes it again and shows either a one-key confirm dialog or
 * a PIN dialog; each starts a view-model flow whose result is only logged.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newsmartlock

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicelog.DeviceLogActivity
import com.torbenix.module_device.widget.SlideToggleView
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.NumPasswordDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.imageloader.ImageLoader

class NewSmartLockFragment(device: Device) :
    ZigbeeDeviceDetailFragment<NewSmartLockViewModel>(device) {

    /**
     * This is public because TodayLogCollector clears and refills it from outside the fragment.
     */
    val smartRVAdapter = NewSmartLockAdapter()

    companion object {
        fun newInstance(device: Device) = NewSmartLockFragment(device)
    }

    override fun getChildLayoutId() = R.layout.new_smart_lock_fragment

    override fun initChildView() {
        requireView().findViewById<TextView>(R.id.tv_date).text =
            SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        // The pattern puts the month and day around the literal characters 月 and 日, so 5 March
        // gives 03月05日.
        val date = SimpleDateFormat("MM月dd日").format(Date(System.currentTimeMillis()))
        val calendar = Calendar.getInstance()
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value maps to
        // the matching Chinese weekday name.
        val week = when (calendar[Calendar.DAY_OF_WEEK]) {
            1 -> {
                "星期日"
            }
            2 -> {
                "星期一"
            }
            3 -> {
                "星期二"
            }
            4 -> {
                "星期三"
            }
            5 -> {
                "星期四"
            }
            6 -> {
                "星期五"
            }
            7 -> {
                "星期六"
            }
            else -> {
                ""
            }
        }
        requireView().findViewById<TextView>(R.id.tv_week).text = "$date  $week"
        // A 12f gap with a transparent colour is added between rows, and showTop is enabled on
        // that decoration.
        requireView().findViewById<RecyclerView>(R.id.rv_log).run {
            layoutManager = NewLinearLayoutManager(context)
            addItemDecoration(
                LinearItemDecoration(
                    this@NewSmartLockFragment.context!!,
                    12f,
                    ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                    0f
                ).apply { showTop = true }
            )
            adapter = smartRVAdapter
        }
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
        requireView().findViewById<TextView>(R.id.tv_log_more).setOnClickListener {
            // The log screen opens only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                startActivity(Intent(context, DeviceLogActivity::class.java).apply {
                    // The whole device is passed under the key "device_log".
                    putExtra("device_log", mDevice)
                })
            }
        }
        requireView().findViewById<SlideToggleView>(R.id.slideToggleView)
            .setSlideToggleListener(object : SlideToggleView.SlideToggleListener {
                // Drag progress is ignored; only the fully-open event acts.
                override fun onBlockPositionChanged(
                    view: SlideToggleView,
                    leftBlockLength: Int,
                    rcBlockRight: Int,
                    touchDownWhichButton: Int
                ) {
                }

                override fun onSlideOpen(view: SlideToggleView) {
                    // The toggle is snapped closed first, so the slider does not stay open while
                    // the dialog is up or after it is cancelled.
                    requireView().findViewById<SlideToggleView>(R.id.slideToggleView)
                        .closeToggle()

                    // A productType of exactly "02" gets the confirm dialog, and any other value
                    // gets PIN entry.
                    if (mDevice.productType == "02") { // 一键开锁
                        showOneKeyOpenDialog()
                    } else { // 密码开锁
                        needAccountToLogin()
                    }

                }
            })
    }

    fun fetchDeviceTodayLog() {
        safeLaunch {
            // Each emitted response goes to TodayLogCollector, which rebuilds the adapter
            // contents. Repeated device changes each start their own collection.
            viewModel.fetchDeviceTodayLog(mDevice).collect(TodayLogCollector(this@NewSmartLockFragment))
        }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        // When Gson returns null, for example on null input, the battery icon is left as it was.
        val action: SensorAction? = Gson().fromJson(device.actions, SensorAction::class.java)
        if (action != null) fetchDianliang(action)
        ImageLoader.loadImage(device.imgUrl ?: "", requireView().findViewById(R.id.img_srclock))

        fetchDeviceTodayLog()

        // switchTime is an epoch-millisecond timestamp. For example, a diff of 5,400,000 ms (90
        // minutes) passes the hour test and shows 1 with the hour suffix.
        val diff = System.currentTimeMillis() - device.switchTime
        val myCalendar: Calendar = Calendar.getInstance()
        myCalendar.setTimeInMillis(device.switchTime)
        val nowCalendar: Calendar = Calendar.getInstance()
        val startTime = when {
            // The comparisons are strict and the division is integer division. Exactly 60,000 ms
            // falls to the seconds branch and shows 60, and months count as 30 days and years as
            // 365.
            diff > 365 * 24 * 60 * 60 * 1000L -> {
                (diff / (365 * 24 * 60 * 60 * 1000L)).toString() + "年前使用"
            }
            diff > 30 * 24 * 60 * 60 * 1000L -> {
                (diff / (30 * 24 * 60 * 60 * 1000L)).toString() + "月前使用"
            }
            diff > 24 * 60 * 60 * 1000L -> {
                (diff / (24 * 60 * 60 * 1000L)).toString() + "天前使用"
            }
            diff > 60 * 60 * 1000L -> {
                (diff / (60 * 60 * 1000L)).toString() + " 时前使用"
            }
            diff > 60 * 1000L -> {
                (diff / (60 * 1000L)).toString() + "分钟前使用"
            }
            else -> {
                (diff / 1000L).toString() + "秒前使用"
            }
        }
        requireView().findViewById<TextView>(R.id.tv_time).text = startTime
    }

    private fun fetchDianliang(action: SensorAction) {
        // dianya is a string; a value that is not numeric (a lock that has not reported it yet) counts as
        // 0. A value of 0 or below leaves the icon's current visibility untouched.
        if ((action.dianya.toFloatOrNull() ?: 0f) > 0) {
            val dianWrapper = requireView().findViewById<ImageView>(R.id.img_dianliang)
            dianWrapper.visibility = View.VISIBLE
            // The checks run in order: above 3.1 gives ample; (2.5, 2.7] gives ample20; (2.7, 2.9]
            // gives ample50; (2.9, 3.1] gives ample75. Anything above 0 and up to 2.5 gives short.
            // For example, "2.8" gives ample50.
            if (action.dianya.toFloat() > 3.1) {
                requireView().findViewById<ImageView>(R.id.img_dianliang)
                    .setImageResource(R.drawable.icon_electricity_ample)
            } else if (action.dianya.toFloat() > 2.5 && action.dianya.toFloat() <= 2.7) {
                requireView().findViewById<ImageView>(R.id.img_dianliang)
                    .setImageResource(R.drawable.icon_electricity_ample20)
            } else if (action.dianya.toFloat() > 2.7 && action.dianya.toFloat() <= 2.9) {
                requireView().findViewById<ImageView>(R.id.img_dianliang)
                    .setImageResource(R.drawable.icon_electricity_ample50)
            } else if (action.dianya.toFloat() > 2.9 && action.dianya.toFloat() <= 3.1) {
                requireView().findViewById<ImageView>(R.id.img_dianliang)
                    .setImageResource(R.drawable.icon_electricity_ample75)
            } else {
                requireView().findViewById<ImageView>(R.id.img_dianliang)
                    .setImageResource(R.drawable.icon_electricity_short)
            }
        }
    }


    /**
     * 输入密码开锁
     */
    private fun needAccountToLogin() {
        val dialog = NumPasswordDialog()
        // The negative listener receives the entered PIN as `it`. The dialog is dismissed and the
        // passwordOpen request is then launched in the dialog's own scope.
        dialog.setNegativeListener {
            dialog.dismiss()
            dialog.safeLaunch {
                // Errors are only printed and a result is only logged, so the screen shows nothing
                // either way.
                viewModel.passwordOpen(it, mDevice).catch { cause ->
                    cause.printStackTrace()
                }.collect { response ->
                    Log.d("NewSmartLockFragment", "passwordOpen success=${response.success}")
                }
            } // safeLaunch end


        } // setNegativeListener end
        dialog.show(childFragmentManager, "register")
    }

    /**
     * 一键开锁
     */
    private fun showOneKeyOpenDialog() {
        // The arguments are, in order, title, message, cancel label and confirm label.
        val dialog = CommonDialog(
            getString(R.string.smart_lock_one_key_open_title),
            getString(R.string.smart_lock_one_key_open_content),
            getString(R.string.common_cancel),
            getString(R.string.common_sure2)
        )
        dialog.setPositiveListener {
            // Confirm starts oneKeyOpen in the dialog's scope. This listener does not dismiss the
            // dialog.
            dialog.safeLaunch {
                viewModel.oneKeyOpen(mDevice).catch { cause ->
                    cause.printStackTrace()
                }.collect { response ->
                    Log.d("NewSmartLockFragment", "oneKeyOpen success=${response.success}")
                }
            } // safeLaunch end
        }

        dialog.setNegativeListener {
            dialog.dismiss()
        }


        dialog.show(childFragmentManager, "onekey")
    }

}
