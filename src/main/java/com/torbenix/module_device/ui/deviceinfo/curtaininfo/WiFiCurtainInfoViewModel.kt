/*
 * Sends WiFi curtain commands through the device repository. The Flow-returning functions are
 * cold: the repository call runs only when the flow is collected and emits one response, so each
 * collection sends the command again. updateSwitch drops the repository result.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse
import java.util.Random

class WiFiCurtainInfoViewModel : DeviceInfoViewModel() {

    /**
     * 布帘WiFi设备方向控制
     *
     */
    fun wiFireverseCurtain(device: Device): Flow<BaseResponse<String>> = flow {
        emit(deviceRepo.wiFicontrolCurtainReverse(device))
    }

    /**
     * 布帘WiFi设备时间
     */
    fun wiFiUpdateCurtain(device: Device): Flow<BaseResponse<String>> = flow {
        // 随机数(生成4位的数字)
        val random = Random()
        // nextInt(9000) gives 0..8999, so a draw of 0 becomes 1000 and a draw of 8999 becomes
        // 9999.
        val intCount = random.nextInt(9000) + 1000 //(1000-9999)
        val time = intCount.toString()

        emit(deviceRepo.wiFiUpdateCurtain(device, time))
    }

    // 更新WiFi设备开关时间
    suspend fun updateSwitch(device: Device, time: String) {
        deviceRepo.wiFiUpdateSwitch(device, time)
    }
}
