/*
 * Exercises NewDeviceFragment hosted in a bare AppCompatActivity. The catalogue is written to
 * SPUtil under "selectDevice", and a gateway and four devices are written locally. The fragment's
 * left list of kinds then decides what the right grid shows. The test checks the first kind's
 * devices in home order, the count label, an updated row, filtering by name, the order toggle and
 * switching kinds. It also checks that the gateway kind hides the device grid and shows a separate
 * gateway grid. Each step waits on adapter items, as the lists fill after the calls that cause
 * them.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.NewDeviceTypeEntity
import com.torbenix.module_device.entity.ProductType2
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.entity.SeriesType
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

// A sandbox of its own (instrumentedPackages): the repo singletons keep their database.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.device.newdevice"])
class NewDeviceFragmentTest {

    /**
     * Destroys the ARouter singleton so that the next test starts without this test's routing
     * state.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Runs a suspend block on Dispatchers.IO and blocks the test thread until it returns, so the
     * writes finish before the screen is built.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** A catalogue kind as SelectDeviceActivity stores it from product/get ("selectDevice"). */
    private fun kind(id: String, name: String, vararg codes: String) = NewDeviceTypeEntity(id, arrayListOf(
        ProductType2("$id-1", id, arrayListOf(SeriesType("$id-1-1", "$id-1", codes.map {
            // Each code becomes one SeriesDevice with a null name. Child ids extend the parent id
            // with "-1", so kind("2", …) nests "2-1" and "2-1-1". The id must parse with toInt().
            SeriesDevice(it, null, "", "", "", it, "")
        }, name, 1)), name, 1)), name, false, id.toInt())

    @Test
    fun listsDevicesByCategoryFiltersByNameSortsAndShowsGateways() {
        // "home-tab" matches the homeId given to the gateway and to every device below.
        SPUtil.putString(SPUtil.HOME_ID, "home-tab")
        // The list order fixes the kinds' rows: lighting at 0, switches at 1 and gateways at 2.
        SPUtil.setDataList(RuntimeEnvironment.getApplication(), "selectDevice", listOf(
            kind("2", "照明", "0FAA0D02"), kind("3", "开关", "0FAA0604"), kind("5", "网关", "bojin_gateway")))
        val gw = Gateway("gw-tab", "客厅网关", homeId = "home-tab", zigbeeMac = "00124B0000610001")
        // Splits an eight-character model into the code fields, so "0FAA0D02" gives "0FAA", "0D"
        // and "02". sortInt sets home order, and switchTime sets the order reached by the toggle.
        fun dev(id: String, name: String, model: String, sort: Int, time: Long) = Device(id, name, model.take(4),
            model.substring(4, 6), model.substring(6), gatewayId = gw.id, homeId = "home-tab", model = model,
            roomName = "客厅", sortInt = sort, switchTime = time)
        io {
            GatewayRepo.INSTANCE.saveGateway(gw)
            DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(
                dev("d1", "客厅灯", "0FAA0D02", 1, 300L), dev("d2", "卧室灯", "0FAA0D02", 2, 100L),
                dev("d3", "书房灯", "0FAA0D02", 3, 200L), dev("d4", "门口开关", "0FAA0604", 4, 400L))
        }

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NewDeviceFragment.newInstance()).commitNow()
        val grid = host.findViewById<RecyclerView>(R.id.rv_end_recycle)
        fun names(list: RecyclerView) = when (val a = list.adapter) {
            is NewDeviceRightRVAdapter -> a.items.map { it.name }
            is NewDeviceRightGateWayRVAdapter -> a.items.map { it.name }
            else -> emptyList()
        }
        // the first kind (lighting), in home order
        waitFor("the lamps") { names(grid) == listOf("客厅灯", "卧室灯", "书房灯") }
        // The count label shows the three lamps in parentheses.
        assertEquals("(3)", host.findViewById<TextView>(R.id.tv_device_number).text.toString())
        // a changed row is shown in place, not listed again beside the earlier rows
        io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(dev("d1", "客厅吊灯", "0FAA0D02", 1, 300L)) }
        // d1 is inserted again with a new name. The grid must then still hold three rows, with the
        // renamed one in its old first place.
        waitFor("the renamed lamp") { "客厅吊灯" in names(grid) }
        assertEquals(listOf("客厅吊灯", "卧室灯", "书房灯"), names(grid))

        // Only "卧室灯" contains the typed text, so one of the three lamps remains.
        host.findViewById<EditText>(R.id.et_device_name).setText("卧室")
        waitFor("the lamps named 卧室") { names(grid) == listOf("卧室灯") }
        // Clearing the field brings back all three lamps.
        host.findViewById<EditText>(R.id.et_device_name).setText("")
        waitFor("all lamps again") { grid.adapter!!.itemCount == 3 }

        // The other order goes by switchTime, highest first: 300, 200, 100 gives d1, d3, d2.
        tap(host.findViewById<View>(R.id.ll_type))
        waitFor("the lamps latest first") { names(grid) == listOf("客厅吊灯", "书房灯", "卧室灯") }

        // another kind, then the gateways
        val kinds = host.findViewById<RecyclerView>(R.id.rv_start_recycle)
        // Row 1 is the switch kind, and only d4 has model "0FAA0604".
        tap(kinds.row(1).findViewById(R.id.ll_layout))
        waitFor("the switches") { names(grid) == listOf("门口开关") }
        // Row 2 is the gateway kind, whose items come from the saved gateway rather than from
        // devices.
        tap(kinds.row(2).findViewById(R.id.ll_layout))
        val gateways = host.findViewById<RecyclerView>(R.id.rv_gateway_recycle)
        waitFor("the gateway grid") { gateways.visibility == View.VISIBLE && names(gateways) == listOf("客厅网关") }
        // The device grid is GONE while the gateway grid is shown.
        assertEquals(View.GONE, grid.visibility)
    }
}
