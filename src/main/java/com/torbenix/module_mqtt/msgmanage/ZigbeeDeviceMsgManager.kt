/*
 * Processes incoming MQTT device-report JSON strings one at a time. Each message is parsed, and
 * its gateway's timestamps are refreshed. It is then routed by the concatenated odIndex,
 * deviceType and productType code, either to one of four dedicated handlers or to a generic path
 * that updates the matching local Device records. All work runs on a single-thread dispatcher
 * under a Mutex, so messages are applied in the order addMsg is called and never overlap. Devices
 * are fetched through the ARouter-resolved DeviceService, changed in place and written back with
 * saveDevice.
 */
package com.torbenix.module_mqtt.msgmanage

import android.text.TextUtils
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_mqtt.entity.MqttDeviceMsg
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.ZyMbAction
import com.torbenix.service_device.service.DeviceService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pers.dpal.common.extension.safeLaunch
import java.util.concurrent.Executors
import java.lang.reflect.Type
import java.util.HashMap
import java.util.LinkedList

class ZigbeeDeviceMsgManager {

    companion object {
        /**
         * Created on first access; SYNCHRONIZED makes concurrent first callers get the same
         * instance, so every message shares one dispatcher and one mutex.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ZigbeeDeviceMsgManager() }
    }

    /**
     * DeviceService
     */
    val deviceService: DeviceService =
        ARouter.getInstance().navigation(DeviceService::class.java)

    /**
     * 消息
     */
    val msgQueue: LinkedList<String> = LinkedList()

    /**
     * 网关Mac地址，设备
     */
    val isUpdatingMap = HashMap<String, Device>()

    /**
     * 消息按到达顺序逐条处理
     */
    private val msgDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Held for a whole message, including its suspend DeviceService calls; the single thread alone
     * would let another message's coroutine run whenever one suspends.
     */
    private val msgMutex = Mutex()


    /**
     * Returns at once; processing is asynchronous, so the caller sees neither the outcome of a
     * message nor its failures.
     */
    fun addMsg(msg: String) {
        handleMsg(msg)
    }

    private fun handleMsg(msg: String) {
        // Each message is handled on its own coroutine, one at a time in arrival order.
        CoroutineScope(msgDispatcher).safeLaunch { msgMutex.withLock {

            // Routing below concatenates the three code fields, e.g. odIndex "0FAA", deviceType
            // "0D", productType "02" give "0FAA0D02"; a null field becomes the text "null", so it
            // matches no code.
            val deviceMsg = Gson().fromJson(msg, MqttDeviceMsg::class.java)
            // 本地网关更新
            val gateway: Gateway? = deviceService.fetchLocalGateway(deviceMsg.gatewayMac)
            // Runs before routing, so a message whose gatewayMac matches a local gateway refreshes
            // that gateway even when no device gets updated.
            gateway?.apply {
                nowTime = System.currentTimeMillis() //更新时间
                switchTime = System.currentTimeMillis()
                deviceService.saveGateway(this)
            }

            //场景面板操作需要更新管理内的从库
            if (TextUtils.equals("0FAA8A09", "${deviceMsg.odIndex}${deviceMsg.deviceType}${deviceMsg.productType}")) {
                handle0FAA8A09(deviceMsg)
                return@safeLaunch
            }

            //调温器
            if (TextUtils.equals(
                    "0FAD0207",
                    "${deviceMsg.odIndex}${deviceMsg.deviceType}${deviceMsg.productType}"
                )
            ) {
                handle0FAD0207(deviceMsg)
                return@safeLaunch
            }
            //场景开关
            if (TextUtils.equals(
                    "0FAA8A0A",
                    "${deviceMsg.odIndex}${deviceMsg.deviceType}${deviceMsg.productType}"
                )
            ) {
                handle0FAA8A0A(deviceMsg)
                return@safeLaunch
            }
            //空气检测器
            if ("${deviceMsg.odIndex}${deviceMsg.deviceType}${deviceMsg.productType}".contains("0FAC0502")
            ) {
                handle0FAC0502(deviceMsg)
                return@safeLaunch
            }
            // Reached only when no dedicated handler matched; the generic path needs a device MAC
            // to look up records.
            if (deviceMsg.deviceMac == null) {
                return@safeLaunch
            }
            // The lookup takes both the device MAC and the gateway MAC; an empty result becomes
            // null, so the final save is skipped.
            val tmp =
                deviceService.fetchLocalDeviceByZigbeeOrGatewayMac(
                    deviceMsg.deviceMac,deviceMsg.gatewayMac
                )?.takeIf {
                    it.isNotEmpty()
                }
            // switchTime and lwbz are set before the filters below, so devices skipped by those
            // filters are still saved with these two changes.
            tmp?.forEach { device ->
                device.switchTime = System.currentTimeMillis()
                device.lwbz = 0

                // Any raw message containing the text "version" leaves switch state and actions
                // untouched for every fetched device.
                if (msg.contains("version")) {
                    return@forEach
                }

                // State is applied only to devices whose stored productType equals the reported
                // one.
                if (!TextUtils.equals(device.productType, deviceMsg.productType)) {
                    return@forEach
                }

                // Without a mode, a non-empty switchState is always applied; with mode 8D, the
                // master switch state is left unchanged.
                if (deviceMsg.actions?.mode.isNullOrEmpty()) {
                    if (!TextUtils.isEmpty(deviceMsg.switchState)) {
                        device.switchState = deviceMsg.switchState
                    }
                } else if (!deviceMsg.actions.mode.equals("8D")
                    && !TextUtils.isEmpty(deviceMsg.switchState)
                ) {
                    /**
                     * 非免扰模式 更新总开关状态
                     * */
                    device.switchState = deviceMsg.switchState
                }
                // Mode decides how actions are stored. No mode stores the reported actions whole.
                // A mode other than 8D also stores them whole, except for a 0FAA0D02 report with
                // switchState 02. Mode 8D keeps the stored actions and only marks the mode.
                if (deviceMsg.actions != null) {
                    if (deviceMsg.actions.mode.isNullOrEmpty()) {
                        device.actions = Gson().toJson(deviceMsg.actions)
                    } else if (!deviceMsg.actions.mode.equals("8D")) {
                        //0FAA0D02双色调温
                        if (deviceMsg.odIndex.equals("0FAA")
                            && deviceMsg.deviceType.equals("0D")
                            && deviceMsg.productType.equals("02")
                        ) {
                            // Keeps the previously stored action fields and overwrites only
                            // switchState, so an "02" report does not replace the other stored
                            // values.
                            if (deviceMsg.actions.switchState.equals("02")) {
                                val temp = Gson().fromJson(
                                    device.actions,
                                    DoubleColorTempAction::class.java
                                )
                                temp.switchState = "02"
                                device.actions = Gson().toJson(temp)
                            } else {
                                device.actions = Gson().toJson(deviceMsg.actions)
                            }
                        } else {
                            device.actions =
                                Gson().toJson(deviceMsg.actions)
                        }
                    } else {
                        // The stored actions are read as DoubleColorTempAction here, whatever the
                        // device type, and only the mode field changes.
                        val temp = Gson().fromJson(
                            device.actions,
                            DoubleColorTempAction::class.java
                        )
                        temp.mode = "8D"
                        device.actions = Gson().toJson(temp)
                    }

                    // property is overwritten only when the report carries props; otherwise the
                    // stored property is kept.
                    if (deviceMsg.actions.props != null)
                        device.property = Gson().toJson(deviceMsg.actions.props)
                }
            }

            // No matching devices ends the coroutine without saving; otherwise all fetched devices
            // are saved in one call.
            deviceService.saveDevice(*(tmp?.toTypedArray() ?: return@safeLaunch))
        } }

    }

    //0FAA8A09 场景开关 多个子设备 更新状态
    private suspend fun handle0FAA8A09(deviceMsg: MqttDeviceMsg) {
        val tmp =
            deviceService.fetchLocalDeviceByZigbeeOrGatewayMac(
                deviceMsg.deviceMac, deviceMsg.gatewayMac
            )?.takeIf {
                it.isNotEmpty()
            }
        if (tmp != null) {
            // Precondition: the report carries multiSwitchStates as a JSON string array; the
            // non-null assertion throws if it is absent.
            val sttmp = deviceMsg.actions.multiSwitchStates!!
            val type: Type = object : TypeToken<List<String?>?>() {}.type
            val jsonToList: List<String> = Gson().fromJson(sttmp, type)
            // Index 0 gets no switch state. Device i takes entry i-1, e.g. devices [d0, d1, d2]
            // with ["01","00"] give d1 "01" and d2 "00"; the list needs at least size-1 entries.
            tmp.forEachIndexed { index, i ->
                if (index > 0) {
                    i.switchState = jsonToList[index - 1]
                    val ds = MqttDeviceMsg()
                    ds.switchState = jsonToList[index - 1]
                    // actions is replaced by a fresh MqttDeviceMsg that carries only switchState,
                    // so earlier stored action fields are dropped.
                    i.actions = Gson().toJson(ds)
                }
                i.switchTime = System.currentTimeMillis()
                i.lwbz = 0
            }
            deviceService.saveDevice(*(tmp.toTypedArray()))
        }
    }

    //0FAD0207 调温器
    private suspend fun handle0FAD0207 (deviceMsg: MqttDeviceMsg) {
        Log.d("Mqtt: ","Mqtt1")
        if (deviceMsg.actions == null){
            return
        }
        Log.d("Mqtt: ","${deviceMsg.actions.acAddress}")
        //本体  ： odIndex + deviceType + productType 为 "0FAD0207"
        val ItemA =
            deviceService.fetchLocalDevice0FAD0207Mac(deviceMsg.deviceMac)
        val Item1 =
            deviceService.fetchLocalDevice0FAD0207(ItemA,deviceMsg.actions.acAddress!!)
        Log.d("Mqtt: ","${Item1}")

        Item1?.takeIf {
            it.isNotEmpty()
        }?.forEach { device ->
            device.actions = Gson().toJson(deviceMsg.actions)
            device.switchTime = System.currentTimeMillis()
            device.lwbz = 0
        }?.let {
            deviceService.saveDevice(*Item1.toTypedArray())
            return
        }
    }

    //0FAC0502 空气检测器
    private suspend fun handle0FAC0502 (deviceMsg: MqttDeviceMsg) {
        if (deviceMsg.deviceMac == null) {
            return
        }
        val tmp =
            deviceService.fetchLocalDeviceByMacOrProductType(
                deviceMsg.deviceMac,
                deviceMsg.productType,
                deviceMsg.gatewayMac,
            )?.takeIf {
                it.isNotEmpty()
            }
        // Only devices with a matching productType take the new actions and timestamps, but every
        // fetched device is saved.
        tmp?.forEach { device ->
            if (device.productType.equals(deviceMsg.productType)) {
                device.actions =
                    Gson().toJson(deviceMsg.actions)
                device.switchTime = System.currentTimeMillis()
                device.lwbz = 0
            }
        } ?: return

        deviceService.saveDevice(*(tmp.toTypedArray()))
    }

    //0FAA8A0A 场景开关
    private suspend fun handle0FAA8A0A (deviceMsg: MqttDeviceMsg) {
        if (deviceMsg.deviceMac == null) {
            return
        }
        val tmp =
            deviceService.fetchLocalDeviceByMac(
                deviceMsg.deviceMac
            )?.takeIf {
                it.isNotEmpty()
            }
        if (tmp != null) {
            val sttmp = deviceMsg.actions.multiSwitchStates!!
            val type: Type = object : TypeToken<List<String?>?>() {}.type
            val jsonToList: List<String> = Gson().fromJson(sttmp, type)
            // The scene count comes from the first device's property JSON; a null property parses
            // to null and falls back to a default ZyMbAction.
            val zy = Gson().fromJson(tmp[0].property, ZyMbAction::class.java)?:ZyMbAction()
            tmp.forEachIndexed { index, i ->
                if (zy.sceneCount.toInt()==0){
                    i.switchState = jsonToList[index]
                    val ds = MqttDeviceMsg()
                    ds.switchState = jsonToList[index]
                    i.actions = Gson().toJson(ds)
                }else{
                    if (index > 0) {
                        i.switchState = jsonToList[index - 1]
                        val ds = MqttDeviceMsg()
                        ds.switchState = jsonToList[index - 1]
                        i.actions = Gson().toJson(ds)
                    }
                }
                i.switchTime = System.currentTimeMillis()
                i.lwbz = 0
            }
            // All fetched devices are saved together, including index 0 when it received only new
            // timestamps.
            deviceService.saveDevice(*(tmp.toTypedArray()))
        }
    }
}
