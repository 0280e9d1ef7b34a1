/*
 * Backs a central air-conditioner detail screen by wrapping repository calls for reading, syncing
 * and commanding the unit. Each of the two command methods reads the device's stored actions JSON
 * into a CenterAcAction, changes a field, writes the JSON back to local storage, and only then
 * sends the command through the repository.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class NewCenterAcViewModel : DeviceDetailViewModel() {
    fun observeDeviceNewCenterAc(device: Device): Flow<List<Device>> {
        // Errors from the local query are swallowed, so collectors see the flow complete instead
        // of failing.
        return flow {
            deviceRepo.fetchLocalDeviceNewCenterAc(device.id, 71)
                // errors from the local source are ignored
                .catch {  }
                .collect{emit(it)}
        }
    }

    suspend fun synchroCenterAc(mDevice:Device):Flow<BaseResponse<String>>{
        return flow {
            // The flow is cold, so each collection sends one sync request and emits its single
            // response.
            emit(deviceRepo.setSynchroCenterAc(mDevice))
        }
    }

    suspend fun setCenterAcTemperature(mdevice:Device,acAddress:String,
                                       tem:String,device: Device):BaseResponse<String>{
        var action = Gson().fromJson(device.actions, CenterAcAction::class.java)
        // Gson returns null for null or empty JSON, so a blank actions string starts from a
        // default action.
        if (action==null){
            action=CenterAcAction()
        }
        action.acAddress=action.acAddress
        action.errorCode=action.errorCode
        action.indoorTemperature=action.indoorTemperature
        action.mode=action.mode
        action.setTemperature=tem
        action.speed=action.speed
        // Setting a temperature also records the unit as switched on.
        action.switchState="01"
        // The local write happens before the remote call, so it stays even if that call throws.
        deviceRepo.updateByDeviceId(device.id,Gson().toJson(action))
        return deviceRepo.setCenterAcTemperature(mdevice,acAddress,tem)
    }
    suspend fun setSwitchOpenorClose(device: Device,open:Boolean,acAddress: String,mdevice: Device):BaseResponse<String>{
        var action = Gson().fromJson(device.actions, CenterAcAction::class.java)
        if (action==null){
            action=CenterAcAction()
        }
        action.acAddress=action.acAddress
        action.errorCode=action.errorCode
        action.indoorTemperature=action.indoorTemperature
        action.mode=action.mode
        action.setTemperature=action.setTemperature
        action.speed=action.speed
        // For example, open=false stores "00" while keeping the other fields.
        action.switchState= if(open)"01" else "00"
        deviceRepo.updateByDeviceId(device.id,Gson().toJson(action))
        return deviceRepo.setSwitchOpenorClose(device,open,acAddress,mdevice)
    }
}
