/*
 * Base for group detail pages. It holds the controlled group in mGroup, which subclasses may
 * replace with fresher copies. It also creates a view model of the class found through
 * viewModelClass.
 */
package com.torbenix.module_scene.ui.group.grouplights

import android.os.Vibrator
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torbenix.service_scene.db.entity.Group
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.viewModelClass
import pers.dpal.common.util.SPUtil

/**
 * 群组详情页基类: holds the group the page controls and its view model, made from the page's type argument.
 */
abstract class BaseGroupDetailFragment<VM : ViewModel>(group: Group) : BaseViewModelFragment<VM>() {

    var mGroup: Group = group

    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        // The provider is this fragment itself, so each page gets its own view model instance.
        viewModel = ViewModelProvider(this).get(viewModelClass(javaClass, BaseGroupDetailFragment::class.java) as Class<VM>)
    }

    //震动
    fun vibrate() {
        // Vibrates for 200 ms only when the is_vibrate preference is set; the default is off.
        if (SPUtil.getBoolean("is_vibrate", false)) {
            ContextCompat.getSystemService(requireContext(), Vibrator::class.java)?.vibrate(200)
        }
    }
}
