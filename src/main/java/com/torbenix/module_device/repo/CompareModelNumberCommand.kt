/*
 * Sets a device's model number. The device id, a CONTROL purpose and a SetModelNumber control
 * parameter are assembled into a JcSwitchEntity and sent with deviceApi.cmdDeviceDeal.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import com.example.penn.jz_core.util.DataTypeUtil

public suspend fun DeviceRepo.compareModelNumberCommand(device: Device,code:Int): BaseResponse<String> {
    val jcSwitchEntity = JcSwitchEntity()
    jcSwitchEntity.deviceId=device.id
    jcSwitchEntity.purpose="CONTROL"
    val controlParamBean = ControlParamBean()
    val actions = Actions()
    // The integer code is not sent as is. DataTypeUtil.decimalToHex converts it first, with 4 as
    // its second argument.
    actions.modelNumber= DataTypeUtil.decimalToHex(code,4)
    controlParamBean.controlType="SetModelNumber"
    controlParamBean.actions=actions
    jcSwitchEntity.setControlParam(controlParamBean)
    return deviceApi.cmdDeviceDeal(jcSwitchEntity)
}
