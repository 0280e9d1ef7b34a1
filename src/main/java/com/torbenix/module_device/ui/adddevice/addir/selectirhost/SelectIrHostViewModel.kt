package com.torbenix.module_device.ui.adddevice.addir.selectirhost

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.util.SPUtil

class SelectIrHostViewModel : ViewModel() {
    private val deviceRepo = DeviceRepo.INSTANCE

    /** The IR hosts under the current home's gateway (a central AC's units, type 7 too, carry their code on the AC bus). */
    suspend fun fetchIrHostDevices(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
        return deviceRepo.fetchIRHostDevices(homeId, gateway?.id ?: "").filter { it.centralAcCode == null }
    }

    /** The home's IR hosts that can drive a set-top box. */
    suspend fun fetchBlIrHostDevices(): List<Device> = deviceRepo.fetchBlIRHostDevices(SPUtil.getString(SPUtil.HOME_ID))
}
