package com.torbenix.module_device.ui.devicedetail

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.activity_device_detail.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil

/**
 * Builds the Zigbee device's pages: one page per module of the same Zigbee device (same zigbeeMac),
 * kept to the modules of the same kind ([DeviceDetailActivity.init0FAA8A09]), one tab per page named
 * after its module, the opened device's page selected, then the bar colours for the device.
 */
suspend fun initZigbeeDevicePages(activity: DeviceDetailActivity, device: Device) {
    val devices = activity.viewModel.fetchLocalDevices(device).toMutableList()
    if (device.productType != null && devices.all { it.productType != null }) {
        activity.init0FAA8A09(device, devices)
    }
    if (devices.none { it.id == device.id }) {
        devices.clear()
        devices.add(device)
    }
    activity.fragments.clear()
    devices.forEach { activity.fragments.add(activity.getDeviceDetailFragment(it)) }
    activity.vpAdapter!!.notifyDataSetChanged()
    if (devices.size > 1) {
        activity.tl_device.visibility = View.VISIBLE
        devices.forEach { item ->
            activity.tl_device.addView(TextView(activity).apply {
                setPadding(DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(12f), 0)
                gravity = Gravity.CENTER
                text = item.name
                activity.safeLaunch {
                    activity.viewModel.observeDevice(item.id).catch { }.collect { text = it.name }
                }
            })
        }
        ViewPager2Delegate(activity.vp2_device_detail, activity.tl_device)
    }
    val index = devices.indexOfFirst { it.id == device.id }
    activity.vp2_device_detail.setCurrentItem(index, false)
    activity.tl_device.setCurrentItem(index)
    activity.getDeviceDetailColor(device)
}
