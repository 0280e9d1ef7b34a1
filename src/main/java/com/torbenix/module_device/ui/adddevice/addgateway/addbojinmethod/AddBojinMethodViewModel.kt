package com.torbenix.module_device.ui.adddevice.addgateway.addbojinmethod

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.net.DeviceRetrofitClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class AddBojinMethodViewModel : ViewModel() {

    /**
     * Asks the server for the Zigbee MAC behind a scanned Bojin code.
     */
    fun fetchBojinMac(zigbeeMac: String): Flow<BaseResponse<String>> = flow {
        emit(DeviceRetrofitClient.getApiService().getBojinMac(zigbeeMac))
    }
}
