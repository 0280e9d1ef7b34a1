/*
 * Exposes one gateway row of the local DeviceDatabase as a flow, through gatewayDao.
 */
package com.torbenix.module_device.ui.gateway.detail

import androidx.lifecycle.ViewModel
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.app.AppHelper

class NewGatewayDetailViewModel : ViewModel() {

    /**
     * The DAO is taken from the app-wide context, so this view model holds no reference to the
     * screen.
     */
    private val gatewayDao = DeviceDatabase.getInstance(AppHelper.context).gatewayDao()

    /**
     * The stored gateway, re-emitted whenever its row changes.
     */
    fun fetchLocalGateway(id: String): Flow<Gateway?> = gatewayDao.getGatewayFlow(id)
}
