/*
 * Builds a scheduled air-conditioner task for an infrared device and sends it with
 * cmdInfraredDeviceDeal, returning the server response. The task's slot number, start time,
 * interval, repeat and enable values are copied through unchanged. The switch flag and the numeric
 * mode, wind direction and wind speed codes are turned into the string fields of the request.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.ControlReq
import com.torbenix.module_device.entity.blbean.InfraredActions
import com.torbenix.module_device.entity.blbean.InfraredEntity
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.service_device.db.entity.Device

suspend  fun   updateInfraredDevice( deviceApi: DeviceApiService,device: Device, number: Int, startTime:String, taskInterval: Int, repeatTime: Int, taskEnable: Int, onoff:Boolean,model:Int,direction:Int ,speed:Int,degrees:Int
): BaseResponse<String> {
    val infraredEntity = InfraredEntity()
    infraredEntity.deviceId=device.id;
    infraredEntity.purpose="CONTROL"
    val controlReq = ControlReq()
    controlReq.controlType="SetTimedTask"
    var infraredActions=InfraredActions()
    infraredActions.taskIndex=number
    infraredActions.startTime=startTime
    infraredActions.taskInterval=taskInterval
    infraredActions.repeatTime=repeatTime
    infraredActions.taskEnable=taskEnable
    // On sets controlType 6 with acSwitch "ON", and off sets 1 with "OFF".
    if(onoff)
    {

        infraredActions.controlType=6
        infraredActions.acSwitch="ON"
    }else
    {
        infraredActions.controlType=1
        infraredActions.acSwitch="OFF"
    }

    // Codes 0–4 map to modes, so model 2 gives "DEHUMIDIFICATION"; any other value leaves acMode
    // unset.
    when(model)
    {
       0-> infraredActions.acMode="AUTO"
       1-> infraredActions.acMode="COLD"
       2-> infraredActions.acMode="DEHUMIDIFICATION"
       3-> infraredActions.acMode="WIND"
       4-> infraredActions.acMode="HEAT"
    }
    // Only 0 and 1 are mapped; other values leave acWindDirection unset.
    when(direction)
    {
        0-> infraredActions.acWindDirection="AUTO"
        1-> infraredActions.acWindDirection="MANUAL"

    }

    // Speed 3 gives "HIGH"; values outside 0–3 leave acWindSpeed unset.
    when(speed)
    {
        0-> infraredActions.acWindSpeed="AUTO"
        1-> infraredActions.acWindSpeed="LOW"
        2-> infraredActions.acWindSpeed="MID"
        3-> infraredActions.acWindSpeed="HIGH"
    }
    infraredActions.acTemp=degrees
    controlReq.actions=infraredActions
    infraredEntity.controlParam=controlReq
    return deviceApi.cmdInfraredDeviceDeal(infraredEntity)
}
