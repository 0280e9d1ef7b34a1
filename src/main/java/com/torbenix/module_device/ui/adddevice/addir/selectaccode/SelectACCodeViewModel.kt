/*
 * Sends air-conditioner commands through the gateway that an infrared device belongs to. Each cold
 * flow looks up the local gateway, takes its zigbeeMac and the device's zigbeeMac, and emits one
 * repository reply.
 */
package com.torbenix.module_device.ui.adddevice.addir.selectaccode

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.ACRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class SelectACCodeViewModel : ViewModel() {

    private val acRepo = ACRepo.INSTANCE
    val gatewayRepo = GatewayRepo.INSTANCE

    /**
     * Configures the unit with code and switches it on only if that succeeds; if configuration
     * fails, the flow completes without emitting.
     */
    suspend fun compareACCode(
        device: Device,
        code: Int
    ): Flow<BaseResponse<String>> = flow {
        // A missing gateway id, stored gateway or MAC throws here, when the flow is collected.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        val gwZigbeeMac = gateway!!.zigbeeMac!!
        val irMac = device.zigbeeMac!!

        val t1 = acRepo.configACModel(gwZigbeeMac, irMac, code)
        if (t1.success) {
            val t2 = acRepo.controlAcSwitch(gwZigbeeMac, irMac, true)
            emit(t2)
        }
    }

    suspend fun setACTemp(
        device: Device
    ): Flow<BaseResponse<String>> = flow {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        val gwZigbeeMac = gateway!!.zigbeeMac!!
        val irMac = device.zigbeeMac!!
        // The temperature is fixed at 27, and the reply is emitted whatever its success flag.
        val t = acRepo.controlACTemp(gwZigbeeMac, irMac, 27)
        emit(t)
    }
}
