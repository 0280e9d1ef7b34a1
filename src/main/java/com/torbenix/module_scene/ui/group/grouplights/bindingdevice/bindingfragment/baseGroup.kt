package com.torbenix.module_scene.ui.group.grouplights.bindingdevice.bindingfragment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torbenix.service_device.db.entity.DeviceRoomEntity
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.viewModelClass

/**
 * One room's page of the group bind/unbind screens: holds that room's devices and shares the screen's view
 * model, so the ticks made on any page are counted by the screen.
 */
abstract class baseGroup<VM : ViewModel>(deviceList: DeviceRoomEntity) : BaseFragment<VM>() {

    var mdeviceList: DeviceRoomEntity = deviceList

    lateinit var viewModel: VM

    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(viewModelClass(javaClass, baseGroup::class.java) as Class<VM>)
    }
}
