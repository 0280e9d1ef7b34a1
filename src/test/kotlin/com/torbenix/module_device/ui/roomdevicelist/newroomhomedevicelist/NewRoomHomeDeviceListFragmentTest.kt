/*
 * Robolectric tests for the home-wide device list and the room paging source. The first test
 * stores a home and a gateway, a switch in both the cloud and the local database, and a doorbell
 * only locally. It starts the MQTT broker and subscribes to the gateway topic, then adds the
 * fragment and taps the switch's card. It waits first for the cloud's switchState and then for the
 * card's text. The second test uses the local database alone: it takes a paging source for a room,
 * inserts a device into that room, and waits for the source to be invalidated.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kyleduo.switchbutton.SwitchButton
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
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
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

// A sandbox of its own (instrumentedPackages), as in DeviceRepoCloudTest: the repo and MQTT singletons keep their database.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist"])
class NewRoomHomeDeviceListFragmentTest {

    /**
     * Destroys the ARouter instance after each test, so its singleton state does not carry into
     * the next test.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun showsTheHomeDevicesAndTheSwitchTurnsOne() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000071")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "全屋", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-h", "网关", zigbeeMac = "00124B0000710001"))
        val switch = Device("hs1", "客厅开关", "0FC8", "01", "02", zigbeeMac = "00124B0000710002", gatewayId = gw.id,
            homeId = homeId, roomId = "r1", switchState = "02")
        // The doorbell is never added to the cloud; it reaches the list only through the local
        // row.
        val bell = Device("hb1", "门铃", "0FAA", "10", "02", zigbeeMac = "00124B0000710003", gatewayId = gw.id, homeId = homeId, roomId = "r1")
        cloud.addDevice(switch.copy())
        io {
            GatewayRepo.INSTANCE.saveGateway(gw.copy())
            DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(switch, bell)
        }
        MqttBroker.start()
        MqttManager.getInstance().subscribeTopic(gw.zigbeeMac!!)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, NewRoomHomeDeviceListFragment.newInstance(homeId)).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.rv_room_device)
        // Unlike the room grid, this list has no add tile, so two devices mean exactly two items.
        waitFor("both cards") { list.adapter!!.itemCount == 2 }
        // The test sets no sortInt here, so the names are compared as a set and the switch's row
        // is found by its name.
        val names = (0..1).map { list.row(it).findViewById<TextView>(R.id.tv_device_name).text.toString() }
        assertEquals(setOf("客厅开关", "门铃"), names.toSet())

        // The row is found by index, not kept as a view; the later wait looks it up again because
        // rows can be rebound when the list changes.
        val card = list.row(names.indexOf("客厅开关"))
        CloudSession.tap(card.findViewById<SwitchButton>(R.id.sb_switch))
        // The cloud's switchState turns from "02" to "01" only after the command arrives. The card
        // text is checked separately afterwards.
        waitFor("the command at the cloud") { cloud.device("hs1")!!.switchState == "01" }
        waitFor("the card switched on") {
            list.row(names.indexOf("客厅开关")).findViewById<TextView>(R.id.tv_device_state).text == "已开启"
        }
    }

    /** The room's paged device list is loaded again when a device joins the room. */
    @Test
    fun theRoomsPagedListFollowsItsDevices() {
        // The source is taken before the insert, so its invalidation can only come from the
        // insert. It needs no login or cloud, only the local database.
        val source = DeviceRepo.INSTANCE.fetchLocalRoomDevicePagingSource("paged-room")
        io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(Device("paged-lamp", "灯", "0FAA", "0D", "03", roomId = "paged-room")) }
        // Room invalidates a paging source when a table it reads changes, and PagingSource.invalid
        // reports that.
        waitFor("the list marked stale") { source.invalid }
    }
}
