package com.torbenix.module_home.ui.shareduserlist.listall

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.viewModelClass

/** A list of a home's mini-program users with one [status] (0 enabled, 1 disabled); [number] is that tab. */
abstract class BaseShardUserFragment<VM : ViewModel>(val homeId: String, val status: Int) : BaseViewModelFragment<VM>() {

    val number: Int get() = status

    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(viewModelClass(javaClass, BaseShardUserFragment::class.java) as Class<VM>)
    }
}
