package com.torbenix.testing

import android.content.Intent
import android.view.View
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.DeviceDetailActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.waitFor
import org.robolectric.Robolectric

/** A device's detail screen opened as the device cards and lists open it, and the pages it builds. */
object DetailScreen {

    fun open(device: Device): DeviceDetailActivity =
        Robolectric.buildActivity(DeviceDetailActivity::class.java, Intent().putExtra("device", device)).setup().get()

    /** The view of the screen's page of type [F] (the one showing [deviceId] when given), once it is built. */
    inline fun <reified F : BaseDeviceDetailFragment<*>> DeviceDetailActivity.page(deviceId: String? = null): View =
        page(F::class.java, deviceId)

    fun DeviceDetailActivity.page(type: Class<*>, deviceId: String?): View {
        val find = { fragments.firstOrNull { type.isInstance(it) && (deviceId == null || it.mDevice.id == deviceId) } }
        waitFor("the page ${type.simpleName}") { find()?.view != null }
        return find()!!.requireView()
    }
}
