/*
 * Streams the locally stored devices and gateways of the home whose id is read from SPUtil, and
 * parses a device catalogue from a bundled JSON asset. Both fetchLocalDevices overloads turn a
 * device category, a name filter and a sort flag into one of DeviceRepo's query flows. The
 * list-based overload first sorts catalogue codes into wifi, infrared, gateway and zigbee groups,
 * then filters the query results by model. Zigbee queries are keyed by the id of the home's
 * gateway, looked up through GatewayRepo, while wifi and infrared queries are keyed by the home
 * id. fetchDeviceList calls getDevicesJson first and then hands the text to Gson.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.content.Context
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbenix.module_device.entity.DeviceSmartTypeEntity
import com.torbenix.module_device.entity.ProductType2
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import pers.dpal.common.util.SPUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Holds no mutable state of its own; each method reads the home id afresh, either when it is
 * called or when its flow is collected, so a changed id reaches only flows built or collected
 * after the change.
 */
class NewDeviceViewModel : ViewModel() {

    /**
     * Source of every device query flow below; each method picks one of its query methods from the
     * category, the sort flag and the name.
     */
    val deviceRepo = DeviceRepo.INSTANCE

    /**
     * Resolves the home's gateway, whose id keys every zigbee query, and lists gateways for
     * fetchLocalGateway.
     */
    val gatewayRepo = GatewayRepo.INSTANCE

    /**
     * Returns a cold flow: nothing runs until it is collected, and each collection re-reads the
     * home id, re-resolves the gateway and rebuilds the code lists. The catalogue in productType2s
     * only decides which single query runs and which models pass the filter. When the zigbee, wifi
     * and infrared lists all stay empty, for example with an empty productType2s or one holding
     * only gateway codes, the flow completes without emitting anything.
     */
    fun fetchLocalDevices(
        productType2s: List<ProductType2>,
        sortType: Int,
        name: String
    ): Flow<ArrayList<Device>> {
        // Every emit below runs in this builder's own coroutine, because the inner collect calls
        // do not switch context; emitting from another coroutine would break the flow's rules.
        return flow {

            // Read at collection time; this same value keys the wifi and infrared queries below.
            val homeId = SPUtil.getString("home_id")
            // A null gateway is turned into an empty id in each zigbee query below instead of
            // skipping the zigbee branch.
            val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)

            val zigbeeSortedDevice = arrayListOf<Device>()
            // Each of these lists collects catalogue codes; every code lands in exactly one list,
            // chosen by the first substring that matches in the when below.
            val zigbeeDevice = arrayListOf<String>()
            val wifiDevice = arrayListOf<String>()
            val infraredDevices = arrayListOf<String>()
            val gatewayDevices = arrayListOf<String>()

            zigbeeDevice.clear()
            wifiDevice.clear()
            infraredDevices.clear()
            gatewayDevices.clear()

            //筛选全局设备中分类类型
            for (productType2 in productType2s) {
                // Walks every device of every series in every product type; codes are only
                // gathered here, and no query runs until the walk has finished.
                productType2.seriesTypes.forEach {
                    // The checks below run top to bottom with case-sensitive contains, so the
                    // order decides ties; the !! makes a device with a null code throw
                    // NullPointerException, which no catch in this flow handles.
                    it.seriesDevice.forEach { device ->
                        when {
                            //排除zigbee的智能床
                            device.code!!.contains("smartBed") -> {
                                // A code such as "smartBedGateway" stops here because the bed test
                                // comes first, so it never reaches the gateway list.
                                wifiDevice.add(device.code)
                            }
                            //排除zigbee的智能窗帘
                            device.code.contains("WifiCurtain") -> {
                                // Curtain codes containing "WifiCurtain" join the same list as
                                // beds, so the wifi model filter below admits both kinds.
                                wifiDevice.add(device.code)
                            }
                            //红外转发的设备
                            device.code.contains("infrared") -> {
                                // Infrared codes only decide whether the infrared query runs; that
                                // query's rows are never filtered by these codes.
                                infraredDevices.add(device.code)
                            }
                            //网关设备
                            device.code.contains("gateway") -> {
                                // Keeping gateway codes apart means they never widen the zigbee
                                // model filter.
                                gatewayDevices.add(device.code)
                            }
                            else -> {
                                // Anything matching none of the substrings counts as zigbee; for
                                // example, codes ["lightA", "smartBed1"] give zigbee ["lightA"]
                                // and wifi ["smartBed1"].
                                zigbeeDevice.add(device.code!!)
                            }
                        }
                    }
                }
            }

            // The name is tested before the sort flag: a non-empty name selects the LikeName query
            // variants, and an empty one selects the unfiltered variants in the else branch.
            if (name.isNotEmpty()) {
                //筛选并排序
                // sortType 0 keeps the default order, any other value orders by time
                when (sortType) {
                    0 -> {
                        // Only the first non-empty list chooses a query, in the order zigbee, then
                        // wifi, then infrared. With codes in both the zigbee and the wifi list,
                        // only zigbee devices are ever emitted.
                        when {
                            zigbeeDevice.isNotEmpty() -> {
                                // Each empty catch swallows upstream query errors, so a failing
                                // query ends this flow quietly with nothing more emitted.
                                // Exceptions thrown downstream of emit are not caught here, since
                                // catch only covers the flow upstream of it.
                                deviceRepo.fetchGatewayZigbeeDevicesOrderLikeName(gateway?.id ?: "", name)
                                    .catch {

                                    }
                                    .collect {
                                        // Each database emission builds a new list holding only
                                        // its current matches.
                                        emit(arrayListOf<Device>().apply {
                                            // Example: with zigbeeDevice = ["lightA"], rows whose
                                            // models are "lightA", "lightB" and "lightA" produce a
                                            // two-item list; filter keeps the query's row order.
                                            addAll(
                                                it.filter { device ->
                                                    device.model in zigbeeDevice
                                                })
                                        })
                                    }
                            }
                            // Reached only when the zigbee list is empty; wifi rows are keyed by
                            // home id, so no gateway is involved.
                            wifiDevice.isNotEmpty() -> {
                                deviceRepo.fetchHomeWifiDevicesOrderHomeAndLikeName(homeId, name)
                                    .catch {
                                    }
                                    .collect {
                                        // Filtering by wifiDevice keeps only bed and curtain
                                        // models, dropping any other wifi rows of the home.
                                        emit(arrayListOf<Device>().apply {
                                            addAll(
                                                it.filter { device ->
                                                    device.model in wifiDevice
                                                }
                                            )
                                        })
                                    }
                            }
                            // Reached only when both the zigbee and wifi lists are empty.
                            infraredDevices.isNotEmpty() -> {
                                deviceRepo.fetchHomeIRDevicesOrderHomeAndLikeName(homeId, name)
                                    .catch {
                                    }
                                    .collect {
                                        emit(arrayListOf<Device>().apply {
                                            // Unlike the zigbee and wifi branches, every row of
                                            // the infrared query is copied into the emitted list
                                            // unchanged.
                                            addAll(it)
                                        })
                                    }
                            }
                        }
                    }
                    else -> {
                        // Same zigbee, wifi, infrared priority as the default-order branch; only
                        // the queries switch to their time-ordered variants.
                        when {
                            zigbeeDevice.isNotEmpty() -> {
                                // The time order of the query survives the model filter, because
                                // filter keeps elements in their original order.
                                deviceRepo.fetchGatewayZigbeeDevicesOrderTimeAndLikeName(
                                    gateway?.id ?: "",
                                    name
                                )
                                    .catch {
                                    }
                                    .collect {
                                        emit(
                                            arrayListOf<Device>().apply {
                                                addAll(it.filter { device ->
                                                    device.model in zigbeeDevice
                                                })
                                            })
                                    }
                            }
                            wifiDevice.isNotEmpty() -> {
                                // Time-ordered wifi rows within the home, narrowed by name before
                                // the bed and curtain model filter runs here.
                                deviceRepo.fetchHomeWifiDevicesOrderTimeAndLikeName(homeId, name)
                                    .catch {
                                    }
                                    .collect {
                                        emit(arrayListOf<Device>().apply {
                                            addAll(
                                                it.filter { device ->
                                                    device.model in wifiDevice
                                                }
                                            )
                                        })
                                    }
                            }
                            infraredDevices.isNotEmpty() -> {
                                // Infrared rows come through unfiltered, so the catalogue's
                                // infrared codes only gate whether this query runs.
                                deviceRepo.fetchHomeIRDevicesOrderTimeAndLikeName(homeId, name)
                                    .catch {
                                    }
                                    .collect {
                                        emit(arrayListOf<Device>().apply {
                                            addAll(it)
                                        })
                                    }
                            }
                        }
                    }
                }
            } else {
                // Without a name, the queries take no name argument; the priority among the three
                // lists is unchanged.
                when (sortType) {
                    0 -> {
                        when {
                            zigbeeDevice.isNotEmpty() -> {
                                // Lists every zigbee device of the resolved gateway, then keeps
                                // only the catalogue's zigbee models.
                                deviceRepo.fetchGatewayZigbeeDevices(gateway?.id ?: "")
                                    .catch {

                                    }
                                    .collect {
                                        emit(
                                            arrayListOf<Device>().apply {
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
                                // Home-keyed wifi query in default order; only bed and curtain
                                // models pass the filter.
                                deviceRepo.fetchHomeWifiDevicesOrderHome(homeId)
                                    .catch {
                                    }
                                    .collect {
                                        emit(arrayListOf<Device>().apply {
                                            addAll(it.filter { device ->
                                                device.model in wifiDevice
                                            })
                                        })
                                    }
                            }
                            infraredDevices.isNotEmpty() -> {
                                // Infrared devices of the home in default order, emitted whole on
                                // each repository emission.
                                deviceRepo.fetchHomeIRDevicesOrderHome(homeId)
                                    .catch {
                                    }
                                    .collect {
                                        emit(arrayListOf<Device>().apply {
                                            addAll(it)
                                        })
                                    }
                            }
                        }
                    }
                    else -> {
                        when {
                            zigbeeDevice.isNotEmpty() -> {
                                // Time-ordered variant of the unnamed zigbee query, filtered by
                                // the same zigbee model list.
                                deviceRepo.fetchGatewayZigbeeDevicesOrderTime(gateway?.id ?: "")
                                    .catch {

                                    }
                                    .collect {
                                        emit(
                                            arrayListOf<Device>().apply {
                                                addAll(
                                                    it.filter { device ->
                                                        device.model in zigbeeDevice
                                                    })
                                            })
                                    }
                            }
                            wifiDevice.isNotEmpty() -> {
                                // Time-ordered wifi rows of the home, filtered by the wifi model
                                // list.
                                deviceRepo.fetchHomeWifiDevicesOrderTime(homeId)
                                    .catch {
                                    }
                                    .collect {
                                        emit(arrayListOf<Device>().apply {
                                            addAll(it.filter { device ->
                                                device.model in wifiDevice
                                            })
                                        })
                                    }
                            }
                            infraredDevices.isNotEmpty() -> {
                                // Last branch of the unnamed time-ordered case; if all three lists
                                // are empty no query runs and the flow simply completes.
                                deviceRepo.fetchHomeIRDevicesOrderTime(homeId)
                                    .catch {
                                    }
                                    .collect {
                                        emit(arrayListOf<Device>().apply {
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

    /**
     * 通过Json获取device的列表
     */
    fun fetchDeviceList(context: Context): List<DeviceSmartTypeEntity> {
        // The asset is read on the calling thread before parsing begins, so a caller on the main
        // thread blocks for the whole read.
        val json = getDevicesJson(context) ?: ""
        // The anonymous TypeToken keeps the generic element type at runtime, so Gson builds
        // DeviceSmartTypeEntity objects rather than generic maps.
        return Gson().fromJson<List<DeviceSmartTypeEntity>>(json,
            object : TypeToken<List<DeviceSmartTypeEntity>>() {}.type)
    }

    /**
     * Concatenates the lines of devicesSmart.json from the app assets into one string, dropping
     * line breaks, which JSON does not need between tokens. On an IOException the stack trace is
     * printed and whatever text was read before the failure is returned.
     */
    private fun getDevicesJson(mContext : Context): String? {
        // Only a per-line buffer; the result is built up in sb.
        var json = ""
        val sb = StringBuilder()
        val assetManager = mContext.assets
        try {
            val br = BufferedReader(InputStreamReader(assetManager.open("devicesSmart.json")))

            // The also block stores each line in json before the null test, so the loop appends
            // every line exactly once and stops when readLine returns null at the end of the
            // stream.
            while (br.readLine()?.also { json = it } != null) {
                sb.append(json)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * 获取本地网关信息
     * */
    fun fetchLocalGateway(name: String) :Flow<List<Gateway>> = flow {
        // The home id is read when the flow is collected. An empty name lists every gateway of the
        // home, while any other name uses the repository's name-filtered overload. In both
        // branches an upstream error is printed and ends the flow, and each list the repository
        // emits is passed on unchanged.
        if (name.isEmpty()){
            val homeId = SPUtil.getString(SPUtil.HOME_ID)
            //查询新的网关信息
            gatewayRepo.fetchLocalHomeGatewayList(homeId)
                .catch { it.printStackTrace() }
                .collect {
                    emit(it)
                }
        }else{
            val homeId = SPUtil.getString(SPUtil.HOME_ID)
            // Same home id lookup as the branch above, narrowed by the given name.
            gatewayRepo.fetchLocalHomeGatewayList(homeId, name)
                .catch { it.printStackTrace() }
                .collect {
                    emit(it)
                }
        }
    }


    // Loads the local devices of the current home for the given type.
    // Zigbee types are looked up through the home's gateway; a non-empty name filters by name.
    suspend fun fetchLocalDevices(deviceType: DeviceType, sortType: Int, name: String): Flow<List<Device>> {
        // Read once when this suspend function runs, not when the returned flow is collected, so
        // that flow keeps querying this home even if the stored id changes later.
        val homeId = SPUtil.getString("home_id")
        // The repository flow is returned directly, with no model filtering and no catch, so query
        // errors reach whoever collects it.
        return when(deviceType){
            // Plain ZIGBEE checks the name before the sort flag; sortType 0 picks default order
            // and any other value picks time order, a rule every branch below that reads sortType
            // follows.
            DeviceType.ZIGBEE -> {
                //获取当前homeId下的的网关设备
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                if (name.isNotEmpty()){
                    if (sortType == 0){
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
            // Wifi and infrared branches test name.isEmpty() first, while zigbee branches test
            // isNotEmpty(); the mapping from inputs to queries is the same, only with the branches
            // written in swapped order.
            DeviceType.WIFI -> {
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
            // Home-keyed infrared queries, covering every infrared device of the home regardless
            // of kind.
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
            // GATEWAY ignores both sortType and name and returns all zigbee devices of the home's
            // gateway in default order.
            DeviceType.GATEWAY -> {
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                deviceRepo.fetchGatewayZigbeeDevices(gateway?.id ?: "")
            }
            // Each ZIGBEE_ subtype repeats the ZIGBEE pattern with its own query family, and every
            // one of them is keyed by the gateway id rather than the home id.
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
            // Zigbee curtains are looked up through the gateway, unlike WIFI_CURTAIN below, which
            // uses home-keyed queries.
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
            // Door locks follow the same four-way choice of name filter and sort order as the
            // other zigbee subtypes.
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
            // Last zigbee subtype with its own branch; any subtype missing from this when falls
            // through to the else branch at the end.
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
            // Wifi subtypes need no gateway lookup; their queries are keyed by the home id alone.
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
            // Same empty-name-first layout as WIFI_CURTAIN, using the bed query family.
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
            // Every infrared subtype shares one query family and differs only in the numbers
            // passed after the home id and name; this branch is the only one passing two numbers.
            DeviceType.IR_CONDITIONER -> {
                if (name.isEmpty()){
                    if (sortType == 0){
                        deviceRepo.fetchHomeIRDevicesTypeOrderHome(homeId, 4, 71)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTime(homeId, 4, 71)
                    }
                } else {
                    if (sortType == 0){
                        deviceRepo.fetchHomeIRDevicesTypeOrderHomeAndLikeName(homeId, name, 4, 71)
                    } else {
                        //按时间排序
                        deviceRepo.fetchHomeIRDevicesTypeOrderTimeAndLikeName(homeId, name, 4, 71)
                    }
                }
            }
            // Same calls as IR_CONDITIONER, with a single numeric argument in place of two.
            DeviceType.IR_TELEVISION -> {
                if (name.isEmpty()){
                    if (sortType == 0){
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
            // Last infrared subtype; its four calls differ from the television and fan branches
            // only in the number passed.
            DeviceType.IR_SETTOPBOX -> {
                if (name.isEmpty()){
                    if (sortType == 0){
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
                // Any DeviceType without its own branch behaves like GATEWAY: all zigbee devices
                // of the home's gateway in default order, with name and sortType ignored.
                val gateway = gatewayRepo.fetchLocalHomeGateway2(homeId)
                deviceRepo.fetchGatewayZigbeeDevices(gateway?.id ?: "")
            }
        }
    }
}
