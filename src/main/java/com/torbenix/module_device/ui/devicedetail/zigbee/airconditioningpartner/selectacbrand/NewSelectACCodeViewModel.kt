/*
 * Wraps DeviceRepo calls in cold flows that run only when collected. Matching a model number and
 * switching the air-conditioning partner on are chained in one flow. Temperature and property
 * updates each emit a single repo result.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.selectacbrand

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.flow

class NewSelectACCodeViewModel : ViewModel() {

    val deviceRepo = DeviceRepo.INSTANCE

    suspend fun compareModelNumber(
        device: Device,
        code: Int
    ) = flow {
        val response = deviceRepo.compareModelNumber(
            device = device,
            code = code
        )
        // Only switch the partner on once the model number matched
        if (!response.success) {
            // Ends the flow without emitting, so collectors only see completion and never learn
            // the failed response.
            return@flow
        }
        emit(deviceRepo.airConditioningPartnerSwitch(device, true))
    }

    suspend fun setAcTempSendRequest(device: Device) = flow {
        emit(deviceRepo.airConditioningPartnerAdditionAndSubtraction(device, "27"))
    }

    suspend fun setUpdateProperty(device: Device, acCode: Int, brand: String) = flow {
        emit(
            deviceRepo.updateProperty(
                device = device,
                acCode = acCode,
                brand = brand
            )
        )
    }
}
