/*
 * Fetches candidate trigger devices from the DeviceService resolved through ARouter and drops null
 * entries; mode 0 calls fetchSecurityDevice, and any other mode calls fetchNewSecurityDevice.
 */
package com.torbenix.module_scene.ui.selectautotrigger

import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService

class SelectAutoTriggerViewModel : ViewModel(){

    suspend fun fetchSecurityDevice(autoType:Int):List<Device>{
        val deviceService = ARouter.getInstance().navigation(DeviceService::class.java)
        if (autoType == 0){
            return deviceService.fetchSecurityDevice().filterNotNull()
        }
        else{
            return deviceService.fetchNewSecurityDevice().filterNotNull()
        }
    }


}
