package com.torbenix.module_device.ui.device.newdevice

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.entity.ProductType2
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import pers.dpal.common.util.SPUtil

class NewDeviceViewModel : ViewModel() {

    val deviceRepo = DeviceRepo.INSTANCE

    val gatewayRepo = GatewayRepo.INSTANCE

    /**
     * Builds a cold flow of the home's devices, limited to the product types passed in. A
     * non-empty name selects the name-matching queries; sortType picks the ordering. Nothing runs
     * until the flow is collected, and it re-emits whenever the underlying query flow does.
     */
    fun fetchLocalDevices(
        productType2s: List<ProductType2>,
        sortType: Int,
        name: String
    ): Flow<ArrayList<Device>> {
        return flow {

            // The home id comes from shared preferences. The gateway lookup and the wifi and
            // infrared queries all depend on it.
            val homeId = SPUtil.getString("home_id")
            val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)

            val zigbeeSortedDevice = arrayListOf<Device>()
            val zigbeeDevice = arrayListOf<String>()
            val wifiDevice = arrayListOf<String>()
            val infraredDevices = arrayListOf<String>()
            val gatewayDevices = arrayListOf<String>()

            // These lists were created empty just above, so clearing them changes nothing.
            zigbeeDevice.clear()
            wifiDevice.clear()
            infraredDevices.clear()
            gatewayDevices.clear()

            //筛选全局设备中分类类型
            for (productType2 in productType2s) {
                productType2.seriesTypes.forEach {
                    it.seriesDevice.forEach { device ->
                        when {
                            //排除zigbee的智能床
                            device.code!!.contains("smartBed") -> {
                                wifiDevice.add(device.code)
                            }
                            //排除zigbee的智能窗帘
                            device.code.contains("WifiCurtain") -> {
                                wifiDevice.add(device.code)
                            }
                            //红外转发的设备
                            device.code.contains("infrared") -> {
                                infraredDevices.add(device.code)
                            }
                            //网关设备
                            device.code.contains("gateway") -> {
                                // Gateway codes are collected but never used to choose or filter a
                                // query below.
                                gatewayDevices.add(device.code)
                            }
                            else -> {
                                // Every code not matched above is treated as zigbee. This includes
                                // codes that fit none of the known substrings.
                                zigbeeDevice.add(device.code!!)
                            }
                        }
                    }
                }
            }

            if (name.isNotEmpty()) {
                //筛选并排序
                // sortType 0 keeps the default order, any other value orders by time
                when (sortType) {
                    0 -> {
                        // Only the first non-empty category is queried: when any zigbee code
                        // exists, wifi and infrared devices are never loaded, and wifi devices
                        // exclude infrared ones. The same precedence applies in all four branches.
                        when {
                            zigbeeDevice.isNotEmpty() -> {
                                // With no gateway for the home, an empty id is passed instead of
                                // skipping the query.
                                deviceRepo.fetchGatewayZigbeeDevicesOrderLikeName(gateway?.id ?: "", name)
                                    .catch {

                                    }
                                    .collect {
                                        // The same list instance is emitted each time and is only
                                        // ever appended to. Each new database emission adds its
                                        // matches on top of the earlier ones, so collectors see a
                                        // growing list, and it is the same object they already
                                        // hold.
                                        emit(zigbeeSortedDevice.apply {
                                            addAll(
                                                it.filter { device ->
                                                    device.model in zigbeeDevice
                                                })
                                        })
                                    }
                            }
                            wifiDevice.isNotEmpty() -> {
                                deviceRepo.fetchHomeWifiDevicesOrderHomeAndLikeName(homeId, name)
                                    .catch {
                                    }
                                    .collect {
                                        // Wifi rows are narrowed to the collected wifi codes
                                        // before being appended.
                                        emit(zigbeeSortedDevice.apply {
                                            addAll(
                                                it.filter { device ->
                                                    device.model in wifiDevice
                                                }
                                            )
                                        })
                                    }
                            }
                            infraredDevices.isNotEmpty() -> {
                                deviceRepo.fetchHomeIRDevicesOrderHomeAndLikeName(homeId, name)
                                    .catch {
                                    }
                                    .collect {
                                        emit(zigbeeSortedDevice.apply {
                                            // Infrared rows are added unfiltered, unlike the
                                            // zigbee and wifi branches.
                                            addAll(it)
                                        })
                                    }
                            }
                        }
                    }
                    else -> {
                        when {
                            zigbeeDevice.isNotEmpty() -> {
                                // In the time-ordered branch, the zigbee rows are matched by name
                                // and then narrowed to the collected zigbee codes.
                                deviceRepo.fetchGatewayZigbeeDevicesOrderTimeAndLikeName(
                                    gateway?.id ?: "",
                                    name
                                )
                                    .catch {
                                    }
                                    .collect {
                                        emit(
                                            zigbeeSortedDevice.apply {
                                                addAll(it.filter { device ->
                                                    device.model in zigbeeDevice
                                                })
                                            })
                                    }
                            }
                            wifiDevice.isNotEmpty() -> {
                                // The time-ordered wifi query is filtered by home id and name,
                                // then narrowed to the collected wifi codes.
                                deviceRepo.fetchHomeWifiDevicesOrderTimeAndLikeName(homeId, name)
                                    .catch {
                                    }
                                    .collect {
                                        emit(zigbeeSortedDevice.apply {
                                            addAll(
                                                it.filter { device ->
                                                    device.model in wifiDevice
                                                }
                                            )
                                        })
                                    }
                            }
                            infraredDevices.isNotEmpty() -> {
                                // The time-ordered infrared query is filtered by home id and name,
                                // and its rows are appended as they come.
                                deviceRepo.fetchHomeIRDevicesOrderTimeAndLikeName(homeId, name)
                                    .catch {
                                    }
                                    .collect {
                                        emit(zigbeeSortedDevice.apply {
                                            addAll(it)
                                        })
                                    }
                            }
                        }
                    }
                }
            } else {
                // With an empty name, the queries take no name filter and return all devices of
                // the category for the home or gateway.
                when (sortType) {
                    0 -> {
                        when {
                            zigbeeDevice.isNotEmpty() -> {
                                // Zigbee devices are looked up through the home's gateway rather
                                // than by home id.
                                deviceRepo.fetchGatewayZigbeeDevices(gateway?.id ?: "")
                                    .catch {

                                    }
                                    .collect {
                                        emit(
                                            zigbeeSortedDevice.apply {
                                                addAll(
                                                    it.filter { device ->
                                                        device.model in zigbeeDevice
                                                    }
                                                )
                                            }
                                        )
                                    }
                            }
                            wifiDevice.isNotEmpty() -> {
                                // Without a name, the default-order wifi devices are narrowed to
                                // the collected wifi codes.
                                deviceRepo.fetchHomeWifiDevicesOrderHome(homeId)
                                    .catch {
                                    }
                                    .collect {
                                        emit(zigbeeSortedDevice.apply {
                                            addAll(it.filter { device ->
                                                device.model in wifiDevice
                                            })
                                        })
                                    }
                            }
                            infraredDevices.isNotEmpty() -> {
                                // Infrared rows are fetched by home id and appended unfiltered.
                                deviceRepo.fetchHomeIRDevicesOrderHome(homeId)
                                    .catch {
                                    }
                                    .collect {
                                        emit(zigbeeSortedDevice.apply {
                                            addAll(it)
                                        })
                                    }
                            }
                        }
                    }
                    else -> {
                        when {
                            zigbeeDevice.isNotEmpty() -> {
                                // Without a name, zigbee devices come from the home's gateway,
                                // ordered by time.
                                deviceRepo.fetchGatewayZigbeeDevicesOrderTime(gateway?.id ?: "")
                                    .catch {

                                    }
                                    .collect {
                                        emit(
                                            zigbeeSortedDevice.apply {
                                                addAll(
                                                    it.filter { device ->
                                                        device.model in zigbeeDevice
                                                    })
                                            })
                                    }
                            }
                            wifiDevice.isNotEmpty() -> {
                                // Without a name, the time-ordered wifi devices are narrowed to
                                // the collected wifi codes.
                                deviceRepo.fetchHomeWifiDevicesOrderTime(homeId)
                                    .catch {
                                    }
                                    .collect {
                                        emit(zigbeeSortedDevice.apply {
                                            addAll(it.filter { device ->
                                                device.model in wifiDevice
                                            })
                                        })
                                    }
                            }
                            infraredDevices.isNotEmpty() -> {
                                // Without a name, the time-ordered infrared devices are appended
                                // without filtering.
                                deviceRepo.fetchHomeIRDevicesOrderTime(homeId)
                                    .catch {
                                    }
                                    .collect {
                                        emit(zigbeeSortedDevice.apply {
                                            addAll(it)
                                        })
                                    }
                            }
                        }
                    }
                }
            }
        }
    }

}
