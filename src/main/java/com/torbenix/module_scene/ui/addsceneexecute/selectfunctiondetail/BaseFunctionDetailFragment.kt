package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.viewModelClass

/**
 * A device's settings page inside the function-detail screens: it shares the screen's view model
 * and, on save, builds the action (or, for a central AC's children, the actions) of its [device].
 */
abstract class BaseFunctionDetailFragment<VM : ViewModel>(val device: Device) : BaseFragment<VM>() {

    lateinit var viewModel: VM

    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(viewModelClass(javaClass, BaseFunctionDetailFragment::class.java) as Class<VM>)
    }

    open suspend fun getExecutes(): SmartExecuteDevice? = null

    open suspend fun getExecutesList(): ArrayList<SmartExecuteDevice>? = null
}
