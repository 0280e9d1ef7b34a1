/*
 * Returns a catch handler for the home flow that toasts the error message and emits nothing.
 */
package com.torbenix.kshome.ui.commonlyused

import com.torbenix.service_home.db.entity.Home
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.util.ToastUtils

internal fun CommonlyUsedFragmentInitHome.homeErrorHandler(): suspend FlowCollector<Home?>.(Throwable) -> Unit {
    return {
        ToastUtils.showToast(it.message)
    }
}
