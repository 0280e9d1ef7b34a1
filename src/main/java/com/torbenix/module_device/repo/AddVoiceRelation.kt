package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

// 语音虚拟场景绑定的接口
internal suspend fun DeviceRepo.addVoiceRelationDeal(startDevice: Device, endDevice: Device) =
    coroutineScope { easyRequest { addVoiceRelationRequest(startDevice, endDevice) } }
