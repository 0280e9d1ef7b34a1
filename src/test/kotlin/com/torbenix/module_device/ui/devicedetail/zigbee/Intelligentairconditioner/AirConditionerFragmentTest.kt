/*
 * Checks the timer slots on AirConditionerFragment for a Zigbee smart AC. The test seeds login,
 * home, gateway and device in the cloud and in Room, and hosts the fragment in a bare
 * FragmentActivity. It waits for the slot list to fill, taps the second slot, and reads the Intent
 * that tap started on the host activity.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.timing.TimedtaskActivity
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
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
class AirConditionerFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Blocks the test thread on Dispatchers.IO until the repo or DAO call returns.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The smart AC page (0FE60202): three timer slots; a slot opens its timer screen with its number. */
    @Test
    fun timerSlotOpensTheTimerScreen() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000761")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "智能空调的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-a", "网关", zigbeeMac = "00124B0000760001"))
        // The three code fields join to "0FE60202", the page's product code.
        val ac = Device("sac", "智能空调", "0FE6", "02", "02", zigbeeMac = "00124B0000760002", gatewayId = gw.id, homeId = homeId)
        // The cloud gets its own copy, so the cloud object and the Room object are separate.
        cloud.addDevice(ac.copy())
        io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(ac) }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = AirConditionerFragment.newInstance(ac)
        // commitNow makes requireView usable right after this line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val slots = page.requireView().findViewById<RecyclerView>(R.id.rv_layout)
        CloudSession.waitFor("three slots") { slots.adapter!!.itemCount == 3 }
        // Slot numbers start at one: row index 1 shows "2".
        assertEquals("2", slots.row(1).findViewById<TextView>(R.id.tv_number).text.toString())

        CloudSession.tap(slots.row(1).findViewById(R.id.cl_layout))
        // A fragment's startActivity goes through its host, so the Intent is read from the host's
        // shadow.
        val timer = shadowOf(host).nextStartedActivity
        assertEquals(TimedtaskActivity::class.java.name, timer.component!!.className)
        // The default of 0 makes the check fail if the "number" extra is missing.
        assertEquals(2, timer.getIntExtra("number", 0))
    }
}
