/*
 * Picks the password request by code. A code of 2 asks for a visitor password over the given
 * window; any other value asks for a one-time password and ignores the times.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.generatepassword

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.net.BaseResponse

class GeneratePasswordViewModel : ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE

    suspend fun generatePassword(device: Device, code: Int, startTime: String, endTime: String): BaseResponse<String> =
        if (code == 2) deviceRepo.oneInvatationTimePwd(startTime, endTime, device) else deviceRepo.oneTimePwd(device)
}
