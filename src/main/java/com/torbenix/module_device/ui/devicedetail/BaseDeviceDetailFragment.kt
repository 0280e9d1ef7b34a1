/*
 * Base for device pages: keeps the device shown and creates the page's ViewModel by reflection. It
 * also gives subclasses a vibrate call for button taps, gated by a saved setting.
 */
package com.torbenix.module_device.ui.devicedetail

import android.os.Vibrator
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.util.SPUtil
import java.lang.reflect.ParameterizedType

/**
 * 设备详情页基类: holds the device the page shows and its [DeviceDetailViewModel] subclass, made
 * from the first concrete type argument found up the class chain.
 */
abstract class BaseDeviceDetailFragment<VM : DeviceDetailViewModel>(device: Device) : BaseViewModelFragment<VM>() {

    /**
     * A var so subclasses can swap in the latest stored device.
     */
    var mDevice: Device = device

    val device: Device?
        get() = mDevice

    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        // Walks up from the concrete class. At each level it reads the first type argument of the
        // superclass; e.g. for FanFragment that is RemoteControlViewModel. A type variable such as
        // VM is not a Class, so the walk moves one level up.
        var type: Class<*> = javaClass
        while (true) {
            val argument = (type.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
            if (argument is Class<*> && DeviceDetailViewModel::class.java.isAssignableFrom(argument)) {
                // Scoped to this fragment, and the device is copied in so the ViewModel's calls
                // act on it.
                viewModel = ViewModelProvider(this).get(argument as Class<VM>)
                viewModel.mDevice = mDevice
                return
            }
            type = type.superclass
        }
    }

    //震动
    fun vibrate() {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            // 200 ms, only when the saved "is_vibrate" flag is true.
            ContextCompat.getSystemService(requireContext(), Vibrator::class.java)?.vibrate(200)
        }
    }
}
