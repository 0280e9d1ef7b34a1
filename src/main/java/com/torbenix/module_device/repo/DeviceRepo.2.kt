package com.torbenix.module_device.repo

import android.util.Log
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.IRCodeBtn
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.util.AESUtils

class DeviceRepo {


    private lateinit var deviceApi: DeviceApiService

    /**
     * easyRequest wraps the raw API call; the Request function only forwards to deviceApi.
     */
    private suspend fun CoroutineScope.deviceClearJointControl(zigbeeMac: String) =
        easyRequest { deviceClearJointControlRequest(zigbeeMac) }

    private suspend fun deviceClearJointControlRequest(zigbeeMac: String): Any {
        return deviceApi.deviceClearJointControlRequest(zigbeeMac)
    }

    private suspend fun CoroutineScope.dsmsmartLockPasswordOpen(device:Device,password:String) =
        easyRequest { dsmsmartLockPasswordOpenRequest(device,password) }

    private suspend fun dsmsmartLockPasswordOpenRequest(device:Device, password: String): Any? {
        var entity= JcSwitchEntity()
        entity.setDeviceId(device.id)
        entity.setPurpose("CONTROL")
        var controls=ControlParamBean()
        var actions=Actions()
        // The password is AES-encrypted with AESUtils before it is put into the request.
        actions.setPsd(AESUtils.encrypt(password))
        controls.setActions(actions)
        controls.setControlType("RemoteTurnOnRequest")
        entity.setControlParam(controls)
        return deviceApi.cmdDeviceDeal(entity)
    }

    /**
     * 获取中央空调联动关系
     */
    private suspend fun CoroutineScope.fetchCenterAcJointControl(startDeviceId: String) =
        easyRequest {
            deviceApi.getfeathCenterAcJointControl(
                startDeviceId
            )
        }


    private suspend fun CoroutineScope.fetchDeviceSwitchCmd(
        device: Device,
        gatewayMac: String?,
        state: Any
    ) =
        easyRequest { fetchDeviceSwitchCmdRequest(device, gatewayMac, state) }

    private suspend fun fetchDeviceSwitchCmdRequest(
        device: Device,
        gatewayMac: String?,
        state: Any
    ): Any? {
        val map = HashMap<String, Any>()

        var irCode: String = ""

        var irCodeBtns: List<IRCodeBtn> =
            db.irCodeBtnDao().getNoFlowIRCodeBtns(device.id)

        for (code: IRCodeBtn in irCodeBtns) {
            Log.d("fetchDeviceSwitchCmd: ", code.toString())
            // Any number of buttons may match; because the loop runs through the whole list, the
            // last button whose orderNumber is "1" supplies the code. If none match, irCode stays
            // empty.
            if (code.orderNumber.equals("1")) {
                irCode = code.code.toString()
            }
        }
        // Only a device with no ZigBee MAC of its own and type above 3 borrows one. This changes
        // the passed-in Device itself, so the caller sees the new MAC afterwards.
        if (device.zigbeeMac.isNullOrEmpty() && device.type > 3) {
            // Borrow the ZigBee MAC of the IR study device this device belongs to
            val irStudyDevice = device.deviceId?.let { deviceDao.getIRStudyDevice(it) }
            // If no IR study device is found, or deviceId is null, zigbeeMac stays empty and the
            // command is still built and sent.
            if (irStudyDevice != null) {
                device.zigbeeMac = irStudyDevice.zigbeeMac
            }
        }
        Log.d("fetchDeviceSwitchCmd: ", device.toString())
        // getControlModel fills map, which is what gets sent; the returned string goes unused.
        var str: String =
            DeviceUtil.getControlModel(map, device, gatewayMac, state, irCode)
        Log.d("fetchDeviceSwitchCmd: ", map.toString())

        return deviceApi.cmdDeal(map)
    }

}
