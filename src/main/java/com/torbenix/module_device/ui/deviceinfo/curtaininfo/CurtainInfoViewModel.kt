/*
 * Curtain requests for the info page. The travel setting is a suspend call whose reply is returned
 * directly. The two reverse-direction calls are wrapped as single-value flows, which callers pair
 * with a catch handler and a collector.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class CurtainInfoViewModel : DeviceInfoViewModel() {

    /**
     * 窗帘行程设置: mode is "SetUpStream", "SetDownStream" or "DeleteTrip".
     */
    suspend fun switchStatusCurtain(device: Device, mode: String): BaseResponse<String> {
        return deviceRepo.switchStatus0FAA0E02Curtain(device, mode)
    }

    /**
     * 窗帘反接
     */
    fun reverseCurtain(device: Device): Flow<BaseResponse<String>> = flow {
        // Both the gateway id and the gateway must be present. A missing one throws inside the
        // flow, so the caller's catch handler gets it.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        emit(deviceRepo.controlCurtainReverse(gateway, device))
    }

    /**
     * 智能窗帘反接
     */
    fun reverseIntelligenceCurtain(device: Device): Flow<BaseResponse<String>> = flow {
        emit(deviceRepo.reverseIntelligenceCurtain(device))
    }
}
