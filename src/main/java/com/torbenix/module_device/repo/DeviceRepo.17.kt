package com.torbenix.module_device.repo

import android.util.Log
import androidx.room.withTransaction
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.IRCodeBtn
import com.torbenix.service_device.deviceaction.ACAction
import com.example.penn.jz_core.command.device.AcCommandType
import com.example.penn.jz_core.command.device.ClothesHangerCommand
import com.example.penn.jz_core.command.device.CommandType
import com.example.penn.jz_core.command.device.HomeMinderAcCommand
import com.example.penn.jz_core.command.device.HomeMinderCommand
import com.example.penn.jz_core.command.gateway.GatewayCommand
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.app.AppHelper
import pers.dpal.common.net.BaseResponse

class DeviceRepo {
    /**
     * Database and API handles are taken once per repository instance. Every method below reuses
     * them.
     */
    private val db = DeviceDatabase.getInstance(AppHelper.getContext())
    private val deviceDao = db.deviceDao()

    private val deviceApi: DeviceApiService = DeviceRetrofitClient.apiService




    /**
     * The clothes-hanger commands take the gateway's zigbeeMac both inside the command and as the
     * send target. A gateway without zigbeeMac throws at send time, after the command has been
     * built.
     */
    suspend fun controlClothesHangerLight(
        gateway: Gateway,
        device: Device,
        switchState: Int,
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val clothesHangerLightCmd = ClothesHangerCommand.getInstance().getClothesHangerLightCmd(
            gateway.zigbeeMac,
            device.zigbeeMac,
            switchState,
        )
        return@withContext deviceApi.cmdSend(gateway.zigbeeMac!!, clothesHangerLightCmd)
    }

    suspend fun controlClothesHangerMode(
        gateway: Gateway,
        device: Device,
        mode: Int,
        switchState: Int,
        time: Int,
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val clothesHangerModeCmd = ClothesHangerCommand.getInstance().getClothesHangerModeCmd(
            gateway.zigbeeMac,
            device.zigbeeMac,
            mode,
            switchState,
            time,
        )
        return@withContext deviceApi.cmdSend(gateway.zigbeeMac!!, clothesHangerModeCmd)
    }

    suspend fun controlClothesHangerCloseMode(
        gateway: Gateway,
        device: Device,
        mode: Int,
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val clothesHangerCloseModeCmd = ClothesHangerCommand.getInstance().getClothesHangerCloseModeCmd(
            gateway.zigbeeMac,
            device.zigbeeMac,
            mode,
        )
        return@withContext deviceApi.cmdSend(gateway.zigbeeMac!!, clothesHangerCloseModeCmd)
    }

    suspend fun sendIRCode(gatewayMac: String, device: Device, code:String) : BaseResponse<String> = withContext(Dispatchers.IO) {

        // All three device fields are required. A null productKey, deviceName or deviceMac throws
        // before the command is built or sent.
        val deviceImitateKey: Map<String, Any> = mapOf<String, Any>(
            "product_key" to device.productKey!!,
            "device_name" to device.deviceName!!,
            "device_mac" to device.deviceMac!!,
            "imitate_key" to code,
        )

        val cmd = GatewayCommand.getSingleInstance()
            .getCmd(
                GatewayCommand.Command_Device_Imitate_Key_Cmd_Code,
                deviceImitateKey,
            )

        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun studyIRCode(
        gatewayMac: String,
        device: Device,
        studyNumber : String
    ) : BaseResponse<String> = withContext(Dispatchers.IO) {
        // The literal arguments "1", "1", "2" are passed unchanged to getControlSetIrCmd. Only
        // studyNumber varies per call.
        val cmd = HomeMinderCommand.getInstance().getControlSetIrCmd(
            device.zigbeeMac,
            "1",
            "1",
            "2",
            studyNumber,
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    // IR码
    fun fetchLocalIRCodeBtns(deviceId: String): Flow<List<IRCodeBtn>> {
        val irCodeBtnDao = db.irCodeBtnDao()
        return irCodeBtnDao.getIRCodeBtns(deviceId)
    }

    suspend fun fetchIRCodeBtns(deviceId: String) : BaseResponse<List<IRCodeBtn>> = withContext(Dispatchers.IO){
        // 拉远程
        val result = deviceApi.fetchIRCodeBtns(deviceId)
        // Only a non-null data list is cached. On a failed or empty response, rows already stored
        // for the device stay as they were. Existing rows are not cleared first, so buttons
        // removed on the server remain locally.
        result.data?.let {
            val irCodeBtnDao = db.irCodeBtnDao()
            // Rows are inserted one at a time outside a transaction. If one insert throws, the
            // earlier ones stay and the error reaches the caller instead of the response.
            it.forEach {ircodebtn->
                irCodeBtnDao.insert(ircodebtn)
            }
        }
        return@withContext result
    }

    suspend fun addIRCodeBtn(irHostId:String, deviceId:String, name:String, orderNumber:String) : BaseResponse<IRCodeBtn> = withContext(Dispatchers.IO) {
        val result = deviceApi.addIRCodeBtn( irHostId , deviceId , name , orderNumber)
        // The new button is stored locally only when the server returns it, so the local cache
        // never holds a button the server did not accept.
        result.data?.let { ircodeBtn->
            val irCodeBtnDao = db.irCodeBtnDao()
            irCodeBtnDao.insert(ircodeBtn)
        }
        return@withContext result
    }

    suspend fun addCenterChildAc(deviceId: String, acInfo:String) : BaseResponse<Boolean> = withContext(Dispatchers.IO) {
            return@withContext  deviceApi.addCenterChildAc(deviceId, acInfo)
    }

    suspend fun fetchCenterChildAcs(deviceId: String) : BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        return@withContext  deviceApi.fetchCenterChildAcs(deviceId)
    }

    /**
     * Deletes every locally stored child device of deviceId inside one Room transaction, so either
     * all of them are removed or none are. It never calls the server, and a null or empty child
     * list leaves the database untouched.
     */
    suspend fun deletefetchCenterChildAcs(deviceId: String) {

        // The child list is read before the transaction opens. A child inserted between this read
        // and the deletes is not removed.
        val list = deviceDao.getChildDevicesNotFlow(deviceId)

        // withTransaction runs the block with a transaction-bound dispatcher, so this method needs
        // no explicit Dispatchers.IO. Wrapping the loop means a failing delete rolls back the
        // earlier ones.
        db.withTransaction {
            if (list != null) {
                if(list.isNotEmpty()){
                    list.forEach {device->
                        Log.d("deleteDevice: ", 12.toString())
                            deviceDao.delete(device)

                    }
                }
            }
        }
    }

    /**
     * Overwrites the stored state of deviceId with the ACAction serialized to JSON by Gson. The
     * local database changes, but nothing is sent to the gateway.
     */
    suspend fun updatefetchCenterACSwitch(deviceId: String, acAction: ACAction) {

        return withContext(Dispatchers.IO) {
            deviceDao.updateByDeviceId(deviceId,Gson().toJson(acAction))
        }
    }

    /**
     * Unlike controlCenterAcSwitch, this path uses the IR command on device.zigbeeMac with a
     * caller-supplied centerAcCode and sends the literal "on" or "off".
     */
    suspend fun setCenterACSwitch(gateway: String, device: Device, centerAcCode: String, isOpen: Boolean) : BaseResponse<String> = withContext(Dispatchers.IO) {
        val cmd = HomeMinderCommand.getInstance().getControlIrCmd(
            device.zigbeeMac,
            centerAcCode,
            if (isOpen) "on" else "off",
        )
        val response = deviceApi.cmdSend(gateway, cmd)
        return@withContext response
    }

    /**
     * The olddevice/device pair supplies the two zigbeeMac and deviceTag values for
     * getControlAcCmd. Both must carry pushInfoExpand, or the call throws a NullPointerException
     * before any command is sent. The same rule applies to the mode, temperature and wind-speed
     * variants below.
     */
    suspend fun controlCenterAcSwitch(
        gatewayMac: String,
        olddevice: Device,
        device: Device,
        switchState: Boolean
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val cmd = HomeMinderAcCommand.getInstance().getControlAcCmd(
            olddevice.zigbeeMac,
            olddevice.pushInfoExpand!!.deviceTag,
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            AcCommandType.Axupwr.name,
            if(switchState) "1" else "0"
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun controlCenterACMode(
        gatewayMac: String,
        olddevice: Device,
        device: Device,
        mode: Int
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val cmd = HomeMinderAcCommand.getInstance().getControlAcCmd(
            olddevice.zigbeeMac,
            olddevice.pushInfoExpand!!.deviceTag,
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            AcCommandType.Axumod.name,
            mode.toString()
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun controlCenterACTemp(
        gatewayMac: String,
        olddevice: Device,
        device: Device,
        temp: Int
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val cmd = HomeMinderAcCommand.getInstance().getControlAcCmd(
            olddevice.zigbeeMac,
            olddevice.pushInfoExpand!!.deviceTag,
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            AcCommandType.Axutemp.name,
            temp.toString()
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun controlCenterACWindSpeed(
        gatewayMac: String,
        olddevice: Device,
        device: Device,
        speed: Int
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val cmd = HomeMinderAcCommand.getInstance().getControlAcCmd(
            olddevice.zigbeeMac,
            olddevice.pushInfoExpand!!.deviceTag,
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            AcCommandType.Axuwdspd.name,
            speed.toString()
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun setCenterACSpeed(gateway: String, device: Device, centerAcCode: String, airSpeed: String) : BaseResponse<String> = withContext(Dispatchers.IO) {
        val cmd = HomeMinderCommand.getInstance().getControlIrCmd(
            device.zigbeeMac,
            centerAcCode,
            airSpeed,
        )
        val response = deviceApi.cmdSend(gateway, cmd)
        return@withContext response
    }

    suspend fun setCenterACTemp(gateway: String, device: Device, centerAcCode: String, temp: String) : BaseResponse<String> = withContext(Dispatchers.IO) {
        val cmd = HomeMinderCommand.getInstance().getControlIrCmd(
            device.zigbeeMac,
            centerAcCode,
            temp,
        )
        val response = deviceApi.cmdSend(gateway, cmd)
        return@withContext response
    }

    suspend fun setCenterACMode(gateway: String, device: Device, centerAcCode: String, mode: String) : BaseResponse<String> = withContext(Dispatchers.IO) {
        val cmd = HomeMinderCommand.getInstance().getControlIrCmd(
            device.zigbeeMac,
            centerAcCode,
            mode,
        )
        val response = deviceApi.cmdSend(gateway, cmd)
        return@withContext response
    }

    suspend fun controlLightTime(
        gatewayMac: String,
        device: Device,
        time: String
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        // A light without pushInfoExpand throws here. time is passed through unvalidated as the
        // countdown value.
        val cmd = HomeMinderCommand.getInstance().getControlLightCmd(
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            CommandType.countdown.name,
            time
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }
}
