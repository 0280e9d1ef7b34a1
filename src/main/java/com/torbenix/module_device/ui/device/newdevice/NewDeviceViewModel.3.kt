package com.torbenix.module_device.ui.device.newdevice

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.util.SPUtil

class NewDeviceViewModel: ViewModel() {
    private val deviceRepo = DeviceRepo.INSTANCE
    private val gatewayRepo = GatewayRepo.INSTANCE

    // Loads the local devices of the current home for the given type.
    // Zigbee types are looked up through the home's gateway; a non-empty name filters by name.
    suspend fun fetchLocalDevices(deviceType: DeviceType, sortType: Int, name: String): Flow<List<Device>> {
        // The home id is read once and used by every branch; Wi-Fi and IR lists query by it
        // directly, while every Zigbee-based list first resolves the home's gateway from it.
        val homeId = SPUtil.getString("home_id")
        return when(deviceType){
            DeviceType.ZIGBEE -> {
                //获取当前homeId下的的网关设备
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                // An empty name means no name filter; any non-empty name, including one that is
                // only spaces, switches to the LikeName query variant.
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        // Any sortType other than 0 selects time order, so 0 is the only value
                        // that gives the default ordering; there is no range check on sortType.
                        deviceRepo.fetchGatewayZigbeeDevicesOrderLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevices(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.WIFI -> {
                // The Wi-Fi and IR branches test name.isEmpty() while the Zigbee branches test
                // isNotEmpty(), so the filtered and unfiltered variants sit in opposite arms; keep
                // this in mind when adding a branch.
                if (name.isEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchHomeWifiDevicesOrderHome(homeId)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeWifiDevicesOrderTime(homeId)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchHomeWifiDevicesOrderHomeAndLikeName(homeId, name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeWifiDevicesOrderTimeAndLikeName(homeId, name)
                    }
                }
            }
            DeviceType.IR -> {
                if (name.isEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchHomeIRDevicesOrderHome(homeId)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesOrderTime(homeId)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchHomeIRDevicesOrderHomeAndLikeName(homeId, name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesOrderTimeAndLikeName(homeId, name)
                    }
                }
            }
            // The gateway type ignores both sortType and name and always returns the gateway's
            // Zigbee devices in the default order, the same query as the fallback branch.
            DeviceType.GATEWAY -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                deviceRepo.fetchGatewayZigbeeDevices(gateway?.id ?: "")
            }
            // Every Zigbee subtype branch repeats the same shape: resolve the home's gateway, then
            // pick one of four queries by whether a name is given and whether sortType is 0.
            DeviceType.ZIGBEE_SWITCH -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesSwitchOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesSwitchOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesSwitchOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesSwitchOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_SOCKET -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesSocketOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesSocketOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesSocketOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesSocketOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_SCENE_SWITCH -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesSceneSwitchOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesSceneSwitchOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesSceneSwitchOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesSceneSwitchOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_CURTAIN -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesCurtainOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesCurtainOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesCurtainOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesCurtainOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_PUSHER -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesPusherOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesPusherOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesPusherOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesPusherOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_LIGHT -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesLightOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesLightOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesLightOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesLightOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_SECURITY -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesSecurityOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesSecurityOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesSecurityOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesSecurityOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_DOORLOCK -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesDoorlockOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesDoorlockOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesDoorlockOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesDoorlockOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_LIFE -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesLifeOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesLifeOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesLifeOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesLifeOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_CENTRALCONDITIONER -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesCentralconditionerOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesCentralconditionerOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesCentralconditionerOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesCentralconditionerOrderTime(gateway?.id ?: "")
                    }
                }
            }
            DeviceType.ZIGBEE_RELAY -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesRelayOrderHomeAndLikeName(gateway?.id ?: "", name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesRelayOrderTimeAndLikeName(gateway?.id ?: "", name)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchGatewayZigbeeDevicesRelayOrderHome(gateway?.id ?: "")
                    } else {
                        //按时间排序
                        deviceRepo.fetchGatewayZigbeeDevicesRelayOrderTime(gateway?.id ?: "")
                    }
                }
            }
            // The Wi-Fi curtain and bed types are looked up by home id, like plain Wi-Fi, with no
            // gateway lookup.
            DeviceType.WIFI_CURTAIN -> {
                if (name.isEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchHomeWifiDevicesCurtainOrderHome(homeId)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeWifiDevicesCurtainOrderTime(homeId)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchHomeWifiDevicesCurtainOrderHomeAndLikeName(homeId, name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeWifiDevicesCurtainOrderTimeAndLikeName(homeId, name)
                    }
                }
            }
            DeviceType.WIFI_BED -> {
                if (name.isEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchHomeWifiDevicesBedOrderHome(homeId)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeWifiDevicesBedOrderTime(homeId)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchHomeWifiDevicesBedOrderHomeAndLikeName(homeId, name)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeWifiDevicesBedOrderTimeAndLikeName(homeId, name)
                    }
                }
            }
            DeviceType.IR_CONDITIONER -> {
                if (name.isEmpty()){
                    if (sortType == 0){
                        // The air conditioner type passes two IR type values, 4 and 71, while the
                        // other IR subtypes pass a single value, so the repo's type-filtered
                        // queries accept a variable number of type values.
                        deviceRepo.fetchHomeIRDevicesTypeOrderHome(homeId, 4, 71)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTime(homeId, 4, 71)
                    }
                } else {
                    if (sortType == 0){
                        // The name comes before the type values here, matching the LikeName
                        // overloads, which take the home id, then the name, then the types.
                        deviceRepo.fetchHomeIRDevicesTypeOrderHomeAndLikeName(homeId, name, 4, 71)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTimeAndLikeName(homeId, name, 4, 71)
                    }
                }
            }
            DeviceType.IR_TELEVISION -> {
                if (name.isEmpty()){
                    if (sortType == 0){
                        // The television type is filtered by the single IR type value 5.
                        deviceRepo.fetchHomeIRDevicesTypeOrderHome(homeId, 5)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTime(homeId, 5)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchHomeIRDevicesTypeOrderHomeAndLikeName(homeId, name, 5)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTimeAndLikeName(homeId, name, 5)
                    }
                }
            }
            DeviceType.IR_ELECTRICFAN -> {
                if (name.isEmpty()){
                    if (sortType == 0){
                        // The electric fan type is filtered by the single IR type value 6.
                        deviceRepo.fetchHomeIRDevicesTypeOrderHome(homeId, 6)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTime(homeId, 6)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchHomeIRDevicesTypeOrderHomeAndLikeName(homeId, name, 6)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTimeAndLikeName(homeId, name, 6)
                    }
                }
            }
            DeviceType.IR_SETTOPBOX -> {
                if (name.isEmpty()){
                    if (sortType == 0){
                        // The set-top box type is filtered by the single IR type value 8.
                        deviceRepo.fetchHomeIRDevicesTypeOrderHome(homeId, 8)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTime(homeId, 8)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchHomeIRDevicesTypeOrderHomeAndLikeName(homeId, name, 8)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTimeAndLikeName(homeId, name, 8)
                    }
                }
            }
            else -> {
                // Any device type not listed above falls back to the full gateway Zigbee list in
                // the default order, ignoring sortType and name, so a new DeviceType value added
                // to the enum gets this list until it has its own branch.
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                deviceRepo.fetchGatewayZigbeeDevices(gateway?.id ?: "")
            }
        }
    }
}
