/*
 * Puts a central air-conditioning controller and two of its units into the cloud and Room, then
 * hosts NewCenterAcFragment in a bare FragmentActivity. It checks three things in order: the unit
 * count shown, that a unit's power key turns that unit's stored state on, and that tapping a unit
 * starts NewCenterChildAcActivity with both ids. The units are inserted only into Room and linked
 * to the controller through deviceId "cac". Unit ids are read back in the adapter's order, so the
 * test does not depend on u1 coming first.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac.NewCenterChildAcActivity
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class NewCenterAcFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Runs a suspending call on an IO thread and blocks until it returns, which keeps the test
     * body sequential while Room and repo work stays off the main thread.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The central AC page (0FAD0207): its units from Room, a unit's power key, and a unit opens its own screen. */
    @Test
    fun unitGridSwitchesAUnitAndOpensIt() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000771")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "中央空调的家", "home_01") }.dataObject.id
        // The current home id is set in SPUtil before any page opens, so anything that reads the
        // current home sees this one.
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-c7", "网关", zigbeeMac = "00124B0000770001"))
        val parent = Device("cac", "中央空调", "0FAD", "02", "07", zigbeeMac = "00124B0000770002", gatewayId = gw.id, homeId = homeId)
        cloud.addDevice(parent.copy())
        // Both units start with switchState "00", so a tap on the first unit's power key is
        // expected to store "01".
        val off = Gson().toJson(CenterAcAction(acAddress = "0101", switchState = "00", mode = "01", speed = "02", setTemperature = "26"))
        val units = listOf("u1", "u2").map { Device(it, "空调$it", type = 71, deviceId = "cac", homeId = homeId, actions = off) }
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        io { dao.insert(parent, *units.toTypedArray()) }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = NewCenterAcFragment.newInstance(parent)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Uses a wait rather than an assert because the units arrive asynchronously; two inserted
        // units give the text "(当前数量2台)".
        waitFor("two units") { page.requireView().findViewById<TextView>(R.id.tv_device_number).text.toString() == "(当前数量2台)" }
        val grid = page.requireView().findViewById<RecyclerView>(R.id.rv_child_ac)

        val first = page.rvChildAcAdapter.getItem(0)!!.id
        CloudSession.tap(grid.row(0).findViewById(R.id.card_switch))
        // Reads the unit's actions JSON from Room on each poll and parses it back into
        // CenterAcAction, so the check is on what was stored, not on the view.
        waitFor("the unit on") { Gson().fromJson(io { dao.getDeviceNotFlow(first) }.actions, CenterAcAction::class.java).switchState == "01" }

        val second = page.rvChildAcAdapter.getItem(1)!!.id
        CloudSession.tap(grid.row(1).findViewById(R.id.cl_layout))
        // nextStartedActivity hands back the intent the host asked to start; Robolectric does not
        // launch it, so only its target class and extras are checked.
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(NewCenterChildAcActivity::class.java.name, opened.component!!.className)
        assertEquals("cac", opened.getStringExtra("ZhudeviceId"))
        assertEquals(second, opened.getStringExtra("deviceId"))
    }
}
