package pers.dpal.common.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Activity with a ViewModel of the class given as type argument, created before initView.
 */
abstract class BaseViewModelActivity<T : ViewModel> : BaseActivity<T>() {

    lateinit var viewModel: T

    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(viewModelClass(javaClass, BaseViewModelActivity::class.java) as Class<T>)
    }
}
