/*
 * Changes a child central air conditioner's temperature, on/off state, mode and fan speed, and
 * exposes a stream of its stored device record. Each setter runs the same steps in order. It
 * decodes the device's actions JSON into a CenterAcAction, changes one field plus switchState, and
 * writes the re-encoded JSON back through the shared DeviceRepo. It then returns the repository's
 * command response. The temperature, mode and speed setters also set switchState to "01", so
 * adjusting any of them marks the unit as on.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class NewChildAcViewModel:ViewModel() {

    var switch:Boolean=false
    /**
     * Shared repository instance, used both to persist the actions JSON and to send each command.
     */
    val deviceRepo = DeviceRepo.INSTANCE
    var  centerAcAction:CenterAcAction=CenterAcAction()


    //设置温度
    suspend fun setCenterAcTemperature(zhudeviceId:String,acAddress:String,
                                       tem:String,device: Device):BaseResponse<String>{

        // When device.actions is null or empty, Gson returns null, and a default CenterAcAction is
        // used instead.
        val action = Gson().fromJson(
            device.actions,
            CenterAcAction::class.java
        ) ?: CenterAcAction()
        // Only setTemperature and switchState change here; these self-assignments leave the other
        // fields as decoded.
        action.acAddress =action.acAddress
        action.errorCode =action.errorCode
        action.indoorTemperature =action.indoorTemperature
        action.mode =action.mode
        action.setTemperature =tem
        action.speed =action.speed
        action.switchState ="01"

        // The stored actions are rewritten before the command call, so the write happens whatever
        // that call returns.
        deviceRepo.updateByDeviceId(device.id,Gson().toJson(action))
         return deviceRepo.setCenterAcTemperature(zhudeviceId,acAddress,tem)

    }


    //设置开关
   suspend fun setSwitchOpenorClose(device: Device,open:Boolean,acAddress: String,zhudeviceId: String):BaseResponse<String>{

        val action = Gson().fromJson(
            device.actions,
            CenterAcAction::class.java
        ) ?: CenterAcAction()
        action.acAddress = action.acAddress
        action.errorCode = action.errorCode
        action.indoorTemperature = action.indoorTemperature
        action.mode = action.mode
        action.setTemperature = action.setTemperature
        action.speed = action.speed
        // For example, open=true stores "01" and open=false stores "00"; the other fields stay as
        // decoded.
        action.switchState = if (open) "01" else "00"
        deviceRepo.updateByDeviceId(device.id,Gson().toJson(action))
        return deviceRepo.setSwitchOpenorClose(device,open,acAddress,zhudeviceId)


    }

    //设置中央空调模式
   suspend fun setCenterAcMode(device: Device,mode: String,acAddress: String,zhudeviceId: String):BaseResponse<String>{

        val action = Gson().fromJson(
            device.actions,
            CenterAcAction::class.java
        ) ?: CenterAcAction()
        action.acAddress = action.acAddress
        action.errorCode = action.errorCode
        action.indoorTemperature = action.indoorTemperature
        // Besides mode, only switchState changes; it is forced to "01".
        action.mode = mode
        action.setTemperature = action.setTemperature
        action.speed = action.speed
        action.switchState = "01"

        deviceRepo.updateByDeviceId(device.id,Gson().toJson(action))
        return deviceRepo.setCenterAcMode(device,mode,acAddress,zhudeviceId)


    }


    //设置风速
   suspend fun setCenterAcSpeed(device: Device,speed: String,acAddress: String,zhudeviceId: String):BaseResponse<String>{

        val action = Gson().fromJson(
            device.actions,
           CenterAcAction::class.java
        ) ?: CenterAcAction()
        action.acAddress = action.acAddress
        action.errorCode = action.errorCode
        action.indoorTemperature = action.indoorTemperature
        action.mode = action.mode
        action.setTemperature = action.setTemperature
        action.speed = speed
        action.switchState = "01"
        deviceRepo.updateByDeviceId(device.id,Gson().toJson(action))
        return deviceRepo.setCenterAcSpeed(device, speed, acAddress, zhudeviceId)


    }


    /**
     * Re-emits each device from the repository's local stream; the empty catch swallows upstream
     * errors, so the flow then ends quietly.
     */
    fun observeDevice(deviceId: String): Flow<Device> = flow{

        deviceRepo.fetchLocalDevice(deviceId).catch {
        }.collect{
            emit(it!!)

        }

    }

}
