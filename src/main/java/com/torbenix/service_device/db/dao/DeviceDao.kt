/*
 * Reads and writes the Device table through Room in three forms: blocking calls for one-off reads
 * and writes, Flow queries that emit a fresh list after each write to the table, and suspend
 * offset queries that feed paging. Many list methods are thin wrappers. A device kind is a
 * companion list of od codes that the wrapper binds into one of a few generic queries (home order,
 * time order, each with or without a name filter), so every kind shares the same SQL. WiFi and IR
 * lists work the same way with a model string or a pair of type numbers. The DAO gets the
 * RoomDatabase through its constructor, which Room supplies, and uses it only to give
 * DevicePagingSource the invalidation tracker. That tracker lets a write to Device make the pager
 * build a new source through the DAO's factory methods.
 */
package com.torbenix.service_device.db.dao

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.InvalidationTracker
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Update
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow

/**
 * Device rows. `type`: 1 Zigbee (listed by gatewayId), 2 WiFi, 4/5/6/8 IR, 7 IR host, 71 central-AC child
 * (listed by homeId). "OrderHome" lists follow the home's own order (`sortInt`, as the room lists write it),
 * "OrderTime" lists put the latest switched first (`switchTime`); "LikeName" filters the name by a part.
 * The device-tab kinds are sets of `od` codes (companion), passed to the queries as parameters.
 */
@Dao
abstract class DeviceDao(private val db: RoomDatabase) {

    /**
     * Room rejects these blocking calls on the main thread unless the builder allows it, and
     * DeviceDatabase's builder does not, so call them from a background thread. REPLACE turns a
     * clash on the primary key into a delete of the old row and an insert of the new one, and all
     * devices of one call go in one transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg devices: Device)

    /**
     * Rows are matched by primary key only; a device with no row is skipped without error.
     */
    @Delete
    abstract fun delete(vararg devices: Device)

    /**
     * Matches by primary key and writes every column from the passed object, so a stale copy
     * undoes the single-column updates below; it never inserts a missing row.
     */
    @Update
    abstract fun updateSceneWithoutDeal(vararg devices: Device)

    /**
     * Removes every row with this mac whatever its type; deleteZigbee below keeps rows of other
     * types.
     */
    @Query("DELETE FROM Device WHERE zigbeeMac = :zigbeeMac")
    abstract fun deleteByZigbeeMac(zigbeeMac: String)

    @Query("DELETE FROM Device WHERE zigbeeMac = :zigbeeMac AND type = 1")
    abstract fun deleteZigbee(zigbeeMac: String)

    /**
     * Only the home's WiFi rows go; Zigbee and IR rows of the same home stay.
     */
    @Query("DELETE FROM Device WHERE homeId = :homeId AND type = 2")
    abstract fun clearWifiDevices(homeId: String)

    /**
     * Changes only the actions column of the row with this id; a later insert or update of an
     * older Device object writes its own actions back over it.
     */
    @Query("UPDATE Device SET actions = :actions WHERE id = :deviceId")
    abstract fun updateByDeviceId(deviceId: String, actions: String)

    @Query("UPDATE Device SET property = :property WHERE id = :deviceId")
    abstract fun updateLocalProperty(deviceId: String, property: String)

    /**
     * switchState is later compared as text: getOpenSwitchDevices wants "01" and offDevices wants
     * "02", so the exact string written here decides which list a device lands in.
     */
    @Query("UPDATE Device SET switchState = :switchState WHERE id = :deviceId")
    abstract fun updateBySwitchState(deviceId: String, switchState: String)

    // ---- pages (offset pages of the room list and of a gateway's Zigbee devices) ----
    @Query("SELECT * FROM Device WHERE roomId = :roomId ORDER BY sortInt LIMIT :limit OFFSET :offset")
    abstract suspend fun getRoomDevicesPage(roomId: String, limit: Int, offset: Int): List<Device>

    /**
     * Room runs suspend queries off the calling thread; DevicePagingSource.load supplies the limit
     * and offset.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND type = 1 LIMIT :limit OFFSET :offset")
    abstract suspend fun getLocalZigbeeDevicesPage(gatewayId: String, limit: Int, offset: Int): List<Device>

    /**
     * Builds a new source on each call; once a write invalidates it, the Pager calls its factory
     * again, so pass this call as the factory rather than one source object.
     */
    fun getRoomDevicesPagingSource(roomId: String): PagingSource<Int, Device> =
        DevicePagingSource(db) { limit, offset -> getRoomDevicesPage(roomId, limit, offset) }

    /**
     * Same pattern for a gateway's Zigbee rows; the lambda captures gatewayId for every page it
     * loads.
     */
    fun getLocalZigbeeDevices(gatewayId: String): PagingSource<Int, Device> =
        DevicePagingSource(db) { limit, offset -> getLocalZigbeeDevicesPage(gatewayId, limit, offset) }

    // ---- single devices ----
    @Query("SELECT * FROM Device WHERE id = :deviceId LIMIT 1")
    abstract fun getDevice(deviceId: String): Flow<Device>

    /**
     * Same query as getDevice; both emit again on any write to the Device table, not only to this
     * row.
     */
    @Query("SELECT * FROM Device WHERE id = :deviceId LIMIT 1")
    abstract fun getDevice1(deviceId: String): Flow<Device>

    /**
     * Looks up by deviceMac, not id; if several rows share the mac, LIMIT 1 keeps one.
     */
    @Query("SELECT * FROM Device WHERE deviceMac = :deviceMac LIMIT 1")
    abstract fun getDeviceByMac(deviceMac: String): Flow<Device>

    /**
     * Blocking read by id for code that needs the row once rather than a stream.
     */
    @Query("SELECT * FROM Device WHERE id = :deviceId LIMIT 1")
    abstract fun getDeviceNotFlow(deviceId: String): Device

    /**
     * Also matches gatewayId, so an id stored under another gateway gives no row.
     */
    @Query("SELECT * FROM Device WHERE id = :deviceId AND gatewayId = :gatewayId LIMIT 1")
    abstract fun getDeviceNotFLow(deviceId: String, gatewayId: String): Device

    /**
     * No type filter, unlike getIRStudyDevice, so this returns whatever row has the id.
     */
    @Query("SELECT * FROM Device WHERE id = :deviceId LIMIT 1")
    abstract fun getIRDevice(deviceId: String): Device

    /** The IR host (type 7) an IR device learns through. */
    @Query("SELECT * FROM Device WHERE id = :deviceId AND type = 7 LIMIT 1")
    abstract fun getIRStudyDevice(deviceId: String): Device?

    @Query("SELECT * FROM Device WHERE wifiMac = :wifiMac AND type = 2 LIMIT 1")
    abstract fun getWiFiDevices(wifiMac: String?): Device?

    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND roomId = :roomId ORDER BY sortInt LIMIT 1")
    abstract fun getGatewayHomeRoomDevice(gatewayId: String, roomId: String): Flow<Device>

    // ---- by mac ----
    @Query("SELECT * FROM Device WHERE zigbeeMac = :zigbeeMac AND gatewayId = :gatewayId")
    abstract fun getZigbeeDevices(zigbeeMac: String, gatewayId: String): List<Device>

    /**
     * A zigbeeMac can have several rows under one gateway, hence a list; this one adds sortInt
     * order, which getZigbeeDevices above does not request.
     */
    @Query("SELECT * FROM Device WHERE zigbeeMac = :zigbeeMac AND gatewayId = :gatewayId ORDER BY sortInt")
    abstract fun newgetZigbeeDevices(zigbeeMac: String, gatewayId: String): List<Device>

    /**
     * The Flow form re-runs whenever Device is written, so it follows changes to these rows.
     */
    @Query("SELECT * FROM Device WHERE zigbeeMac = :zigbeeMac AND gatewayId = :gatewayId")
    abstract fun getZigbeeDevicesFlow(zigbeeMac: String, gatewayId: String): Flow<List<Device>>

    /**
     * productType must match exactly, case included, as = uses SQLite's default binary collation.
     */
    @Query("SELECT * FROM Device WHERE zigbeeMac = :zigbeeMac AND gatewayId = :gatewayId AND productType = :productType")
    abstract fun getZigbeeDevicesOrProductType(zigbeeMac: String, gatewayId: String, productType: String): List<Device>

    /** Children of a central AC (od 0FAD0207) at one AC address. */
    @Query("SELECT * FROM Device WHERE deviceId = :deviceId AND centralAcCode = :acAddress AND type = :type")
    abstract fun getfetchLocalDevice0FAD0207(deviceId: String, acAddress: String, type: Int): List<Device>

    /**
     * Null when no row has this mac and type; with several matches, LIMIT 1 keeps one.
     */
    @Query("SELECT * FROM Device WHERE deviceMac = :deviceMac AND type = :type LIMIT 1")
    abstract fun getfetchLocalDevice0FAD0207Mac(deviceMac: String, type: Int): Device?

    // ---- central-AC children (their deviceId is the parent's id) ----
    @Query("SELECT * FROM Device WHERE deviceId = :deviceId ORDER BY sortInt")
    abstract fun getChildDevices(deviceId: String): Flow<List<Device>>

    /**
     * Blocking form of getChildDevices, without ordering.
     */
    @Query("SELECT * FROM Device WHERE deviceId = :deviceId")
    abstract fun getChildDevicesNotFlow(deviceId: String): List<Device>

    /**
     * Returns the parent, matched by its own id, together with its children, matched by deviceId.
     * They are sorted by sortInt as one list, so the parent's place depends on its own sortInt.
     */
    @Query("SELECT * FROM Device WHERE id = :deviceId OR deviceId = :deviceId ORDER BY sortInt")
    abstract fun getDeviceAll(deviceId: String): Flow<List<Device>>

    /**
     * Children of one type only, chosen by the caller's type argument.
     */
    @Query("SELECT * FROM Device WHERE deviceId = :deviceId AND type = :type ORDER BY sortInt")
    abstract fun getDeviceNewCenterAc(deviceId: String, type: Int): Flow<List<Device>>

    // ---- by home / gateway ----
    @Query("SELECT * FROM Device WHERE homeId = :homeId")
    abstract fun getDeviceNotFlowHomeId(homeId: String): List<Device>

    /**
     * Wider than getIRDevices: it also takes IR hosts (7) and central-AC children (71).
     */
    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (4, 5, 6, 7, 8, 71)")
    abstract fun getDeviceNotFlowHomeIdIr(homeId: String): List<Device>

    /**
     * Blocking and unordered; getGatewayDevices below gives the same filter with sortInt order as
     * a Flow.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND type = 1")
    abstract fun getDeviceNotFlowGatewayIdZigbee(gatewayId: String): List<Device>

    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND type = 1 ORDER BY sortInt")
    abstract fun getGatewayDevices(gatewayId: String): Flow<List<Device>>

    /**
     * LIKE '%' || name || '%' matches the part anywhere: "amp" finds "Lamp 2" and an empty name
     * finds every row. A % or _ in the name acts as a wildcard, and only ASCII letters compare
     * case-insensitively.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND type = 1 AND name LIKE '%' || :name || '%' ORDER BY sortInt")
    abstract fun getGatewayDevicesLikeName(gatewayId: String, name: String): Flow<List<Device>>

    /**
     * DESC puts the latest switchTime first; SQLite sorts NULL below any value, so rows with no
     * switchTime come last.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND type = 1 ORDER BY switchTime DESC")
    abstract fun getGatewayDevicesOrderTime(gatewayId: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND type = 1 AND name LIKE '%' || :name || '%' ORDER BY switchTime DESC")
    abstract fun getGatewayDevicesOrderTimeAndLikeName(gatewayId: String, name: String): Flow<List<Device>>

    /**
     * Both NULL and an empty string count as no room.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND type = 1 AND (roomId IS NULL OR roomId = '') ORDER BY sortInt")
    abstract fun getGatewayDevicesNotRoom(gatewayId: String): Flow<List<Device>>

    /** Devices left on: switchState "01". */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND switchState = '01' ORDER BY switchTime DESC")
    abstract fun getOpenSwitchDevices(gatewayId: String?): Flow<List<Device>>

    /**
     * Only rows whose switchState is exactly "02" and whose od is in the passed set.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND switchState = '02' AND od IN (:ods)")
    abstract fun offDevices(gatewayId: String, ods: List<String>): MutableList<Device>

    /**
     * Room expands :ods into one bound parameter per code, so LIGHT binds five; an empty list
     * gives IN (), which matches no row. A null gatewayId binds NULL, and = NULL is never true, so
     * the result is empty.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND od IN (:ods) ORDER BY sortInt")
    abstract fun kindList(gatewayId: String?, ods: List<String>): MutableList<Device>

    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND od IN (:ods) ORDER BY switchTime DESC")
    abstract fun kindListOrderTime(gatewayId: String?, ods: List<String>): MutableList<Device>

    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND roomId = :roomId AND od IN (:ods) ORDER BY sortInt")
    abstract fun kindListInRoom(gatewayId: String, roomId: String, ods: List<String>): MutableList<Device>

    /**
     * The Flow forms emit a new list after every write to Device, even a write to another
     * gateway's rows.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND od IN (:ods) ORDER BY sortInt")
    abstract fun kindOrderHome(gatewayId: String?, ods: List<String>): Flow<MutableList<Device>>

    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND od IN (:ods) ORDER BY switchTime DESC")
    abstract fun kindOrderTime(gatewayId: String?, ods: List<String>): Flow<MutableList<Device>>

    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND od IN (:ods) AND name LIKE '%' || :name || '%' ORDER BY sortInt")
    abstract fun kindOrderHomeLike(gatewayId: String?, name: String?, ods: List<String>): Flow<MutableList<Device>>

    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND od IN (:ods) AND name LIKE '%' || :name || '%' ORDER BY switchTime DESC")
    abstract fun kindOrderTimeLike(gatewayId: String?, name: String?, ods: List<String>): Flow<MutableList<Device>>

    /**
     * Each kind gets four wrappers over the same four queries, differing only in the companion
     * list passed; a new kind needs a list in the companion and four lines here.
     */
    fun getGatewayDevicesSwitchOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, SWITCH)
    fun getGatewayDevicesSwitchOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, SWITCH)
    fun getGatewayDevicesSwitchOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, SWITCH)
    fun getGatewayDevicesSwitchOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, SWITCH)
    fun getGatewayDevicesSocketOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, SOCKET)
    fun getGatewayDevicesSocketOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, SOCKET)
    fun getGatewayDevicesSocketOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, SOCKET)
    fun getGatewayDevicesSocketOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, SOCKET)
    fun getGatewayDevicesSceneSwitchOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, SCENE_SWITCH)
    fun getGatewayDevicesSceneSwitchOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, SCENE_SWITCH)
    fun getGatewayDevicesSceneSwitchOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, SCENE_SWITCH)
    fun getGatewayDevicesSceneSwitchOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, SCENE_SWITCH)
    fun getGatewayDevicesCurtainOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, CURTAIN)
    fun getGatewayDevicesCurtainOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, CURTAIN)
    fun getGatewayDevicesCurtainOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, CURTAIN)
    fun getGatewayDevicesCurtainOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, CURTAIN)
    fun getGatewayDevicesPusherOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, PUSHER)
    fun getGatewayDevicesPusherOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, PUSHER)
    fun getGatewayDevicesPusherOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, PUSHER)
    fun getGatewayDevicesPusherOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, PUSHER)
    fun getGatewayDevicesLightOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, LIGHT)
    fun getGatewayDevicesLightOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, LIGHT)
    fun getGatewayDevicesLightOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, LIGHT)
    fun getGatewayDevicesLightOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, LIGHT)
    fun getGatewayDevicesSecurityOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, SECURITY)
    fun getGatewayDevicesSecurityOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, SECURITY)
    fun getGatewayDevicesSecurityOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, SECURITY)
    fun getGatewayDevicesSecurityOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, SECURITY)
    fun getGatewayDevicesDoorlockOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, DOORLOCK)
    fun getGatewayDevicesDoorlockOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, DOORLOCK)
    fun getGatewayDevicesDoorlockOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, DOORLOCK)
    fun getGatewayDevicesDoorlockOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, DOORLOCK)
    fun getGatewayDevicesLifeOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, LIFE)
    fun getGatewayDevicesLifeOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, LIFE)
    fun getGatewayDevicesLifeOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, LIFE)
    fun getGatewayDevicesLifeOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, LIFE)
    fun getGatewayDevicesCentralconditionerOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, CENTRAL_AC)
    fun getGatewayDevicesCentralconditionerOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, CENTRAL_AC)
    fun getGatewayDevicesCentralconditionerOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, CENTRAL_AC)
    fun getGatewayDevicesCentralconditionerOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, CENTRAL_AC)
    fun getGatewayDevicesRelayOrderHome(gatewayId: String?): Flow<MutableList<Device>> = kindOrderHome(gatewayId, RELAY)
    fun getGatewayDevicesRelayOrderTime(gatewayId: String?): Flow<MutableList<Device>> = kindOrderTime(gatewayId, RELAY)
    fun getGatewayDevicesRelayOrderHomeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderHomeLike(gatewayId, name, RELAY)
    fun getGatewayDevicesRelayOrderTimeAndLikeName(gatewayId: String?, name: String?): Flow<MutableList<Device>> = kindOrderTimeLike(gatewayId, name, RELAY)

    /**
     * Blocking lists work the same way: the kind list decides the rows, kindList orders by sortInt
     * and kindListOrderTime by switchTime.
     */
    fun getGatewayDevicesLight(gatewayId: String): List<Device> = kindList(gatewayId, LIGHT)
    fun getGatewayDevicesLightOrderTimeOrVoice(gatewayId: String): List<Device> = kindListOrderTime(gatewayId, LIGHT)
    fun getGatewayDevicesCurtainOrderTimeOrVoice(gatewayId: String?): List<Device> = kindListOrderTime(gatewayId, CURTAIN)
    fun getAllCurtainsDevice(gatewayId: String): MutableList<Device> = kindList(gatewayId, CURTAIN)
    fun getAllDeviceCurtains(gatewayId: String): List<Device> = kindList(gatewayId, CURTAIN)
    /**
     * Binds LIGHT, so it returns the same rows as getAllLamps.
     */
    fun getAllDevices(gatewayId: String): List<Device> = kindList(gatewayId, LIGHT)
    fun getAllLamps(gatewayId: String): List<Device> = kindList(gatewayId, LIGHT)
    fun getAllDevicesTemper(gatewayId: String): List<Device> = kindList(gatewayId, COLOR_TEMP_LAMP)
    fun getAllDevicesLamp(gatewayId: String): List<Device> = kindList(gatewayId, COLOR_LAMP)
    /**
     * LIGHT rows of one room of the gateway, in sortInt order.
     */
    fun getAllHomeDevices(gatewayId: String, roomId: String): MutableList<Device> = kindListInRoom(gatewayId, roomId, LIGHT)
    fun getOffDevices(gatewayId: String): MutableList<Device> = offDevices(gatewayId, LIGHT)
    fun getSwitchDevice(gatewayId: String): List<Device> = kindList(gatewayId, SWITCH)
    fun getSecurityDevice(gatewayId: String): List<Device> = kindList(gatewayId, SECURITY)
    /**
     * The two lists are joined before binding: 13 SECURITY codes plus 3 DOORLOCK codes give 16
     * parameters; getLogDevice below binds the same set.
     */
    fun getNewSecurityDevice(gatewayId: String): List<Device> = kindList(gatewayId, SECURITY + DOORLOCK)
    fun getLogDevice(gatewayId: String): List<Device> = kindList(gatewayId, SECURITY + DOORLOCK)
    fun getGatewayZigbeeAcairDevices(gatewayId: String): List<Device> = kindList(gatewayId, AC_PARTNER)
    fun getGatewayZigbeeCenterAcairDevices(gatewayId: String): List<Device> = kindList(gatewayId, CENTRAL_AC)
    fun getGatewayZigbeeFitIntelligenceAirDevices(gatewayId: String): List<Device> = kindList(gatewayId, AC_BUTLER)

    /** Switch panels of the gateway whose odIndex is "0FAA", other than [id]. */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND odIndex = '0FAA' AND id != :id AND od IN (:ods) ORDER BY sortInt")
    abstract fun switchesExcept(gatewayId: String, id: String, ods: List<String>): List<Device>
    /**
     * A row must pass both filters, odIndex '0FAA' in the query and an od in SWITCH, and the row
     * with this id is left out.
     */
    fun get0FAASwitchDevice(gatewayId: String, id: String): List<Device> = switchesExcept(gatewayId, id, SWITCH)

    /**
     * Filters on odIndex alone; no od set is applied.
     */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND odIndex = '0FAB' ORDER BY sortInt")
    abstract fun get0FABSwitchDevice(gatewayId: String): List<Device>

    // ---- by name (voice) ----
    @Query("SELECT * FROM Device WHERE name = :name")
    abstract fun getDeviceByName(name: String): List<Device>

    /**
     * Exact, case-sensitive name match inside one room; getDeviceByName above searches all rooms.
     */
    @Query("SELECT * FROM Device WHERE name = :name AND roomId = :roomId")
    abstract fun getDeviceByNameAndRoomId(name: String, roomId: String): List<Device>

    /**
     * Not limited to a home or gateway: matches names across the whole table.
     */
    @Query("SELECT * FROM Device WHERE name LIKE '%' || :name || '%' ORDER BY sortInt")
    abstract fun getDevicesByName(name: String): Flow<List<Device>>

    // ---- by room ----
    @Query("SELECT * FROM Device WHERE roomId = :roomId ORDER BY sortInt")
    abstract fun getRoomDevicesFlow(roomId: String): Flow<List<Device>>

    /** The gateway's devices that sit in a room, room by room. */
    @Query("SELECT * FROM Device WHERE gatewayId = :gatewayId AND roomId IS NOT NULL AND roomId != '' ORDER BY roomId, sortInt")
    abstract fun getRoomHomeDevicesFlow(gatewayId: String): Flow<List<Device>>

    /**
     * The parameter order is name before roomId; both are Strings, so swapped arguments still
     * compile.
     */
    @Query("SELECT * FROM Device WHERE roomId = :roomId AND name LIKE '%' || :name || '%' ORDER BY sortInt")
    abstract fun getRoomDevicesByName(name: String, roomId: String): Flow<List<Device>>

    /**
     * Blocking count; 0 for a room with no rows or an unknown roomId.
     */
    @Query("SELECT COUNT(*) FROM Device WHERE roomId = :roomId")
    abstract fun getRoomDevicesCounts(roomId: String): Int

    // ---- WiFi (type 2, by home; `model` is the product code such as "WifiCurtain", "smartBed") ----
    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 ORDER BY sortInt")
    abstract fun getWifiDevices(homeId: String): Flow<List<Device>>

    /**
     * Same query and order as getWifiDevices.
     */
    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 ORDER BY sortInt")
    abstract fun getGatewayWifiDevices(homeId: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 ORDER BY sortInt")
    abstract fun getWifiDevicesOrderHome(homeId: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 ORDER BY switchTime DESC")
    abstract fun getWifiDevicesOrderTime(homeId: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 AND name LIKE '%' || :name || '%' ORDER BY sortInt")
    abstract fun getWifiDevicesOrderHomeAndLikeName(homeId: String, name: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 AND name LIKE '%' || :name || '%' ORDER BY switchTime DESC")
    abstract fun getWifiDevicesOrderTimeAndLikeName(homeId: String, name: String): Flow<List<Device>>

    /**
     * model must match exactly, so the caller's product code picks the WiFi kind.
     */
    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 AND model = :model ORDER BY sortInt")
    abstract fun wifiModelOrderHome(homeId: String, model: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 AND model = :model ORDER BY switchTime DESC")
    abstract fun wifiModelOrderTime(homeId: String, model: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 AND model = :model AND name LIKE '%' || :name || '%' ORDER BY sortInt")
    abstract fun wifiModelOrderHomeLike(homeId: String, name: String, model: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type = 2 AND model = :model AND name LIKE '%' || :name || '%' ORDER BY switchTime DESC")
    abstract fun wifiModelOrderTimeLike(homeId: String, name: String, model: String): Flow<List<Device>>

    /**
     * The curtain and bed wrappers run the same queries; only the model argument the caller passes
     * decides which devices come back.
     */
    fun getWifiDevicesCurtainOrderHome(homeId: String, model: String) = wifiModelOrderHome(homeId, model)
    fun getWifiDevicesCurtainOrderTime(homeId: String, model: String) = wifiModelOrderTime(homeId, model)
    fun getWifiDevicesCurtainOrderHomeAndLikeName(homeId: String, name: String, model: String) = wifiModelOrderHomeLike(homeId, name, model)
    fun getWifiDevicesCurtainOrderTimeAndLikeName(homeId: String, name: String, model: String) = wifiModelOrderTimeLike(homeId, name, model)
    fun getWifiDevicesBedOrderHome(homeId: String, model: String) = wifiModelOrderHome(homeId, model)
    fun getWifiDevicesBedOrderTime(homeId: String, model: String) = wifiModelOrderTime(homeId, model)
    fun getWifiDevicesBedOrderHomeAndLikeName(homeId: String, name: String, model: String) = wifiModelOrderHomeLike(homeId, name, model)
    fun getWifiDevicesBedOrderTimeAndLikeName(homeId: String, name: String, model: String) = wifiModelOrderTimeLike(homeId, name, model)

    // ---- IR (by home): 4 AC, 5 TV, 6 fan, 8 set-top box; 7 IR host; 71 central-AC child ----
    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (4, 5, 6, 8) ORDER BY sortInt")
    abstract fun getIRDevices(homeId: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (4, 5, 6, 8) ORDER BY sortInt")
    abstract fun getIRDevicesOrderHome(homeId: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (4, 5, 6, 8) ORDER BY switchTime DESC")
    abstract fun getIRDevicesOrderTime(homeId: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (4, 5, 6, 8) AND name LIKE '%' || :name || '%' ORDER BY sortInt")
    abstract fun getIRDevicesOrderHomeAndLikeName(homeId: String, name: String): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (4, 5, 6, 8) AND name LIKE '%' || :name || '%' ORDER BY switchTime DESC")
    abstract fun getIRDevicesOrderTimeAndLikeName(homeId: String, name: String): Flow<List<Device>>

    /** IR devices and central-AC children: the ones a voice panel or AC list can drive. */
    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (4, 5, 6, 8, 71) ORDER BY sortInt")
    abstract fun getIRDevicesorType(homeId: String): Flow<List<Device>>

    /**
     * Same rows and order as getIRDevices.
     */
    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (4, 5, 6, 8) ORDER BY sortInt")
    abstract fun getIRSceneDevices(homeId: String): Flow<List<Device>>

    /**
     * A host matches by home or by gateway, so one tied to either shows up; a host matching both
     * still appears once.
     */
    @Query("SELECT * FROM Device WHERE type = 7 AND (homeId = :homeId OR gatewayId = :gatewayId) ORDER BY sortInt")
    abstract fun getIRHostDevices(homeId: String, gatewayId: String): List<Device>

    /** The home's WiFi IR hosts (deviceType "RM"). */
    @Query("SELECT * FROM Device WHERE type = 7 AND homeId = :homeId AND deviceType = 'RM' ORDER BY sortInt")
    abstract fun getBlIRHostDevices(homeId: String): List<Device>

    /**
     * type2 defaults to type1, so one type binds IN (t, t). For example,
     * getIRDevicesTypeOrderHome(home, 4) gives only type 4, while (home, 4, 71) gives both.
     */
    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (:type1, :type2) ORDER BY sortInt")
    abstract fun getIRDevicesTypeOrderHome(homeId: String, type1: Int, type2: Int = type1): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (:type1, :type2) ORDER BY switchTime DESC")
    abstract fun getIRDevicesTypeOrderTime(homeId: String, type1: Int, type2: Int = type1): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (:type1, :type2) AND name LIKE '%' || :name || '%' ORDER BY sortInt")
    abstract fun getIRDevicesTypeOrderHomeAndLikeName(homeId: String, name: String, type1: Int, type2: Int = type1): Flow<List<Device>>

    @Query("SELECT * FROM Device WHERE homeId = :homeId AND type IN (:type1, :type2) AND name LIKE '%' || :name || '%' ORDER BY switchTime DESC")
    abstract fun getIRDevicesTypeOrderTimeAndLikeName(homeId: String, name: String, type1: Int, type2: Int = type1): Flow<List<Device>>

    /**
     * The od sets behind the kind queries; order inside a list does not change which rows match.
     */
    companion object {
        val SWITCH = listOf("0FAA0502", "0FAA0504", "0FAA0602", "0FAA0604", "0FAA0702", "0FAA0704", "0FAA0804", "0FAB0602")
        val SOCKET = listOf("0FAA0510", "0FAA0511", "0FC80102", "0FC80302", "0FC80402", "0FC80403")
        val SCENE_SWITCH = listOf("0FAA8A02", "0FAA8A03", "0FAA8A04", "0FAA8A05", "0FAA8A06", "0FAA8A07", "0FAA8A08", "0FAA8A09", "0FAA8A0A", "0FAA8A10", "0FAA8A11")
        val CURTAIN = listOf("0FAA0202", "0FAA0203", "0FAA0213", "0FAA0E02", "0FE60209", "0FE60210")
        val PUSHER = listOf("0FAA0211", "0FE60211")
        val COLOR_LAMP = listOf("0FAA0B02", "0FAA0B03")
        val COLOR_TEMP_LAMP = listOf("0FAA0D02", "0FAA0D03", "0FAA0D04")
        // Two plus three codes, five in all; it must stay below COLOR_LAMP and COLOR_TEMP_LAMP, as
        // companion vals initialize top to bottom and one read before its line is still null.
        val LIGHT = COLOR_LAMP + COLOR_TEMP_LAMP
        val SECURITY = listOf("0FAA0902", "0FAA8102", "0FAA8103", "0FAA8104", "0FAA8105", "0FAA8106", "0FB40102", "0FBE0102", "0FBE0402", "0FBE0502", "0FBE0702", "0FBE0802", "0FBEA002")
        val DOORLOCK = listOf("0FBE0202", "0FBE0203", "0FBF0202")
        val AC_PARTNER = listOf("0FAC0502", "0FAC0503")
        val AC_BUTLER = listOf("0FE60202")
        // Six own codes plus AC_PARTNER (2) and AC_BUTLER (1) make nine; the same ordering rule as
        // LIGHT applies.
        val LIFE = listOf("0FAA0C02", "0FAC0202", "0FAC0302", "0FE60203", "0FE60206", "0FE60207") + AC_PARTNER + AC_BUTLER
        val CENTRAL_AC = listOf("0FAD0207")
        val RELAY = listOf("0FAB0202")
    }
}

/**
 * Pages of devices read by offset: a page's key is the offset of its first row, or for a prepend,
 * the offset just past its last row. A change to the Device table invalidates it, as Room's own
 * paging sources are, so the pager loads the list again.
 */
class DevicePagingSource(db: RoomDatabase, private val page: suspend (limit: Int, offset: Int) -> List<Device>) : PagingSource<Int, Device>() {
    /**
     * Watches the Device table by name; Room calls onInvalidated after a write to it, and
     * invalidate() makes the Pager drop this source and ask its factory for a new one.
     */
    private val observer = object : InvalidationTracker.Observer("Device") {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }

    init {
        db.invalidationTracker.addObserver(observer)
        // addObserver holds the observer until it is removed, so once the source is invalid the
        // callback unregisters it; otherwise every old source would stay registered with the
        // tracker.
        registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
    }

    /**
     * Append with key 40 and loadSize 20 reads rows 40 to 59, giving prevKey 40 and nextKey 60.
     * Prepend with key 40 reads rows 20 to 39 (start 20, limit 20), giving prevKey 20 and nextKey
     * 40. Prepend with key 10 clamps start to 0 and limit to 10, so prevKey becomes null.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Device> {
        // Null on a refresh with no refresh key, so the list starts at offset 0.
        val offset = params.key ?: 0
        val start = if (params is LoadParams.Prepend) maxOf(0, offset - params.loadSize) else offset
        val limit = if (params is LoadParams.Prepend) offset - start else params.loadSize
        val data = page(limit, start)
        // prevKey null at offset 0 stops prepending; a page shorter than asked sets nextKey null,
        // which Paging takes as the end of the list.
        return LoadResult.Page(data, if (start == 0) null else start,
            if (data.size < limit) null else start + data.size)
    }

    /** After a refresh, loading starts again at the row the list was showing. */
    override fun getRefreshKey(state: PagingState<Int, Device>): Int? = state.anchorPosition
}
