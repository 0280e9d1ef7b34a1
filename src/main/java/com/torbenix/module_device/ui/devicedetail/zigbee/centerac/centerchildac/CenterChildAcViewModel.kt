/*
 * Sends switch, mode, fan-speed and temperature commands for a central AC unit through its home's
 * local Zigbee gateway. Each suspend method finds the gateway from the device's homeId and calls
 * updatefetchCenterACSwitch with the shared acAction. It then passes the gateway's zigbeeMac and
 * both the old and new Device to the repository.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.centerac.centerchildac

import androidx.lifecycle.viewModelScope
import com.torbenix.module_device.repo.ACRepo
import com.torbenix.module_device.repo.ControlCenterACWindSpeedRequest
import com.torbenix.module_device.repo.ControlCenterAcSwitchRequest
// DeviceRepo's own members of these names build another AC's frame from pushInfoExpand, which units lack
import com.torbenix.module_device.repo.controlCenterACMode as centralAcMode
import com.torbenix.module_device.repo.controlCenterACTemp as centralAcTemp
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction

class CenterChildAcViewModel : DeviceDetailViewModel() {

    val acRepo: ACRepo = ACRepo.INSTANCE
    var acAction: ACAction = ACAction()

    suspend fun controlACSwitch(device: Device,open:Boolean,oldDevice: Device) {
        val homeId = device.homeId
        // A null homeId, a missing local gateway or a null zigbeeMac throws NullPointerException
        // before any command is sent, and the other three methods behave the same way.
        val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId!!)!!

        // This call comes before the command in all four methods, and each one uses the same
        // acAction instance.
        deviceRepo.updatefetchCenterACSwitch(device.id,acAction)
        // Switch and wind speed go through request objects invoked with viewModelScope, while mode
        // and temperature call repository extension functions directly.
        ControlCenterAcSwitchRequest(deviceRepo, gateway.zigbeeMac!!, oldDevice, device, open)(viewModelScope)
    }
    suspend fun controlACMode(device: Device,mode: Int,oldDevice: Device) {
        val homeId = device.homeId
        val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId!!)!!

        deviceRepo.updatefetchCenterACSwitch(device.id,acAction)
        deviceRepo.centralAcMode(gateway.zigbeeMac!!,oldDevice,device,mode)
    }
    suspend fun controlACWindSpeed(device: Device,speed: Int,oldDevice: Device) {
        val homeId = device.homeId
        val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId!!)!!

        deviceRepo.updatefetchCenterACSwitch(device.id,acAction)
        ControlCenterACWindSpeedRequest(deviceRepo, speed, gateway.zigbeeMac!!, oldDevice, device)(viewModelScope)
    }
    suspend fun controlACTemp(device: Device,temp: Int,oldDevice: Device) {
        val homeId = device.homeId
        val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId!!)!!

        deviceRepo.updatefetchCenterACSwitch(device.id,acAction)
        deviceRepo.centralAcTemp(gateway.zigbeeMac!!,oldDevice,device,temp)
    }
}
