package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.viewModelClass

/**
 * One room's page of a device picker: holds that room's devices and shares the picker
 * activity's view model, so the selection made on any page is seen by the activity.
 */
abstract class baseSelectDevice<VM : ViewModel>(deviceLists: SelectDeviceRoomEntity) : BaseFragment<VM>() {

    var mdeviceList: SelectDeviceRoomEntity = deviceLists

    lateinit var viewModel: VM

    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(viewModelClass(javaClass, baseSelectDevice::class.java) as Class<VM>)
    }
}
