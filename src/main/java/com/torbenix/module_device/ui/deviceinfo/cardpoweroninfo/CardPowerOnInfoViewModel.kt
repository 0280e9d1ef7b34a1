package com.torbenix.module_device.ui.deviceinfo.cardpoweroninfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import pers.dpal.common.net.BaseResponse

class CardPowerOnInfoViewModel : DeviceInfoViewModel() {

    /**
     * The device's gateway from the local database.
     */
    suspend fun getGateway(device: Device): Gateway? {
        return gatewayRepo.fetchLocalGateway(device.gatewayId ?: "")
    }

    /**
     * 卡片取电延时设置: the delay in seconds, as typed in the dialog.
     */
    suspend fun setCardPowerOnDelaySetting(device: Device, laterTime: Int): BaseResponse<String> {
        return deviceRepo.setCardPowerOnDelaySetting(device.id, laterTime)
    }
}
