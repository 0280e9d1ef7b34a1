/*
 * Forwards a gateway id to deviceApi.allCloseDevice and returns its untyped response.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse

internal suspend fun DeviceRepo.allCloseDeviceRequest(gatewayId:String) : BaseResponse<Any> {
  return  deviceApi.allCloseDevice(gatewayId)
}
