package com.torbenix.kshome.ui.commonlyused

import kotlinx.coroutines.flow.catch
import pers.dpal.common.util.SPUtil

suspend fun CommonlyUsedFragment.initHome(){
    // Errors from the local home flow are handled by InitHomeErrorHandler, so the collector only
    // sees successful values; this suspends until the flow completes.
    viewModel.fetchLocalHome(SPUtil.getString(SPUtil.HOME_ID)).catch(InitHomeErrorHandler()).collect(InitHomeCollector(this))
}
