/*
 * Checks DeviceDao's list queries on an in-memory DeviceDatabase. Four Zigbee devices made by
 * zigbee() and one WiFi bed are inserted, and each query is checked by the ids it returns in
 * order. The cases cover filtering by gateway, room, home, model and name part, and ordering by
 * sortInt or by switchTime. Each test instance gets its own database, which reset() closes along
 * with ARouter.
 */
package com.torbenix.service_device.db

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DeviceDaoTest {

    /**
     * Main-thread queries are allowed because the test calls the DAO directly from its runBlocking
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DeviceDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.deviceDao()

    @After
    fun reset() {
        db.close()
        ARouter.getInstance().destroy()
    }

    /**
     * Splits the od code by position: "0FAA0D02" gives "0FAA", "0D" and "02". Every device it
     * makes is on gateway gw1 in home h1.
     */
    private fun zigbee(id: String, name: String, od: String, room: String, sort: Int, time: Long, state: String) =
        Device(id, name, od.take(4), od.substring(4, 6), od.substring(6), gatewayId = "gw1", homeId = "h1", roomId = room,
            sortInt = sort, switchTime = time, switchState = state)

    @Test
    fun deviceListsFilterAndOrderAsNamed() = runBlocking {
        // "d" is moved to gw2, so the gateway queries leave it out while room r1's queries still
        // include it.
        dao.insert(
            zigbee("a", "客厅灯", "0FAA0D02", "r1", 2, 100L, "01"),
            zigbee("b", "卧室灯", "0FAA0B02", "r2", 1, 300L, "02"),
            zigbee("c", "客厅窗帘", "0FAA0202", "r1", 3, 200L, "01"),
            zigbee("d", "别家灯", "0FAA0D02", "r1", 0, 900L, "01").copy(gatewayId = "gw2"),
            Device("w", "床", type = 2, homeId = "h1", model = "smartBed", switchTime = 50L),
        )
        val ids = { list: List<Device> -> list.map { it.id } }
        // the gateway's lights: home order (sortInt) vs. latest switched first; by name part
        assertEquals(listOf("b", "a"), ids(dao.getGatewayDevicesLightOrderHome("gw1").first()))
        // The same pair by time: b switched at 300 and a at 100, so the latest comes first.
        assertEquals(listOf("b", "a"), ids(dao.getGatewayDevicesLightOrderTime("gw1").first()))
        // c's name also contains 客厅, but c is left out by the same filter that keeps it out of the
        // two lists above.
        assertEquals(listOf("a"), ids(dao.getGatewayDevicesLightOrderHomeAndLikeName("gw1", "客厅").first()))
        assertEquals(listOf("c"), ids(dao.getGatewayDevicesCurtainOrderHome("gw1").first()))
        // all Zigbee devices of the gateway, ordered by time
        assertEquals(listOf("b", "c", "a"), ids(dao.getGatewayDevicesOrderTime("gw1").first()))
        // switched-on devices of the gateway only
        assertEquals(listOf("c", "a"), ids(dao.getOpenSwitchDevices("gw1").first()))
        // by room, in home order, and the room's count
        assertEquals(listOf("d", "a", "c"), ids(dao.getRoomDevicesFlow("r1").first()))
        assertEquals(3, dao.getRoomDevicesCounts("r1"))
        // WiFi devices of the home by product model
        assertEquals(listOf("w"), ids(dao.getWifiDevicesBedOrderHome("h1", "smartBed").first()))
        // No device has the WifiCurtain model, so this list is empty.
        assertEquals(emptyList<String>(), ids(dao.getWifiDevicesCurtainOrderHome("h1", "WifiCurtain").first()))
        // a local state update reaches the row
        dao.updateByDeviceId("a", "{\"switchState\":\"02\"}")
        assertEquals("{\"switchState\":\"02\"}", dao.getDeviceNotFlow("a").actions)
    }
}
