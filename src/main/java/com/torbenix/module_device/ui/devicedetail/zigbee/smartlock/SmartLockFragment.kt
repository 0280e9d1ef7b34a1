/*
 * Shows a smart lock's detail screen: today's date and weekday, a list of recent open records, and
 * buttons to open the lock remotely or see the full log. initChildData starts collecting the view
 * model's record stream, then asks the view model to load records for this device. The remote-open
 * button picks a confirm-only dialog or a password dialog by product type. Either dialog passes
 * the open request to the view model.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.smartlock

import android.content.Intent
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.dialog.SmartLockPasswordOpenDialog
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicelog.DeviceLogActivity
import com.torbenix.service_device.db.entity.Device

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch

class SmartLockFragment(device: Device) :
    ZigbeeDeviceDetailFragment<SmartLockViewModel>(device) {

    private val recordRVAdapter = SmartLockRecordRVAdapter()

    companion object {
        fun newInstance(device: Device): SmartLockFragment {
            return SmartLockFragment(device)
        }
    }

    override fun getChildLayoutId(): Int {
        return R.layout.fragment_smart_lock
    }

    override fun initChildView() {
        requireView().findViewById<RecyclerView>(R.id.rv_open_record).run {
            layoutManager = LinearLayoutManager(this@SmartLockFragment.context)
            adapter = recordRVAdapter
        }

        requireView().findViewById<CardView>(R.id.cv_remote_open).isSelected = true

        // Date and weekday are read once, when the view is set up, so they stay the same if the
        // screen stays open past midnight.
        val timeFormat = SimpleDateFormat("yyyy.MM.dd")
        val date = timeFormat.format(Date(System.currentTimeMillis()))
        requireView().findViewById<TextView>(R.id.tv_date).text = date

        val dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        // Maps Calendar's day constants to Chinese weekday names. The empty fallback covers values
        // outside SUNDAY to SATURDAY.
        val week = when (dayOfWeek) {
            Calendar.SUNDAY -> "星期日"
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            else -> ""
        }
        requireView().findViewById<TextView>(R.id.tv_week).text = week
    }

    override fun initChildData() {
        safeLaunch {
            launch {
                viewModel.record.collect {
                    // Each emission replaces the whole list, so a failed result leaves it empty
                    // instead of keeping older rows.
                    recordRVAdapter.clear()
                    if (it.success) {
                        recordRVAdapter.addAll(it.dataObject!!)
                    }
                    recordRVAdapter.notifyDataSetChanged()
                }
            }
            viewModel.getLockOpenRecord(device = mDevice)
        }
    }

    override fun bindChildListener() {
        requireView().findViewById<CardView>(R.id.cv_remote_open).setOnClickListener {
            // Product type "02" opens after a single confirmation. Every other type asks for a
            // password first.
            if (mDevice.productType == "02") {
                showOneKeyOpenDialog()
            } else {
                showPasswordOpenDialog()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_open_record_more)
            .setOnClickListener {
                startActivity(Intent(context, DeviceLogActivity::class.java).apply {
                    // The log screen receives the whole device under the device_log extra.
                    putExtra("device_log", mDevice)
                })
            }
    }

    private fun showOneKeyOpenDialog() {
        CommonDialog(
            getString(R.string.smart_lock_one_key_open_title),
            getString(R.string.smart_lock_one_key_open_content),
            getString(R.string.common_cancel),
            getString(R.string.common_sure2)
        ).also {
            it.setPositiveListener {
                // Sends the open request for this device without a password.
                viewModel.lockOpen(mDevice)
            }
            it.setNegativeListener { it.dismiss() }
        }.show(childFragmentManager, "onekey")
    }

    private fun showPasswordOpenDialog() {
        SmartLockPasswordOpenDialog().also {
            // The password typed into the dialog is sent along with the device.
            it.setPositiveListener { password ->
                viewModel.lockOpen(device = mDevice, password = password)
            }
            it.setNegativeListener { it.dismiss() }
        }.show(childFragmentManager, "password_open")
    }

}
