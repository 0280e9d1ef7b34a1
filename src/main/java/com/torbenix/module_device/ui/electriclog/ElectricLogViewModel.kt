/*
 * Holds the plug being viewed and passes it, with a time, to DeviceLogRepo for its electricity and
 * energy logs.
 */
package com.torbenix.module_device.ui.electriclog

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.entity.TodayElectricityDate
import com.torbenix.module_device.repo.DeviceLogRepo
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.net.BaseResponse

class ElectricLogViewModel : ViewModel() {
    private val logRepo = DeviceLogRepo.INSTANCE

    /** The plug whose energy is shown (extra "electirc_device"). */
    lateinit var device: Device

    /**
     * device must be assigned before either call, or the lateinit access throws.
     */
    suspend fun fetchElectricLog(time: Long): BaseResponse<TodayElectricityDate> = logRepo.fetchElectricLog(device, time)

    suspend fun fetchEnergylog(time: Long): BaseResponse<TodayElectricityDate> = logRepo.fetchEnergylog(device, time)
}
