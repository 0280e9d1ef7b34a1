package com.torbenix.kshome.ui.commonlyused

import kotlinx.coroutines.flow.catch
import pers.dpal.common.util.SPUtil

suspend fun CommonlyUsedFragmentInitHome.initHome(){
    // Errors from the local home flow are handled by homeErrorHandler, so the collector only
    // sees successful values; this suspends until the flow completes.
    fragment.viewModel.fetchLocalHome(SPUtil.getString(SPUtil.HOME_ID)).catch(homeErrorHandler()).collect(HomeCollector(this))
}
