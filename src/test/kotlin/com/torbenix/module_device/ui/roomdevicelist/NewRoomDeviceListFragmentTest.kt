/*
 * Robolectric tests for the room device grid, run against the test cloud session. Each test stores
 * a home and its devices in the cloud and in the local Room database. It then opens the fragment
 * in a bare FragmentActivity and reads each card's name and state text. The first test also starts
 * the MQTT broker and subscribes to the gateway's topic before opening the grid, so a switch tap
 * can travel to the cloud and its report can reach the card. It then drives the fragment's drag
 * callback and reopens the grid to check the saved order. open is called only after the data is
 * stored, because it waits for the item count to reach the device count plus one.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kyleduo.switchbutton.SwitchButton
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.roomdevicelist.newroomdevicelist.NewRoomDeviceListFragment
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

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.repo"])
class NewRoomDeviceListFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Runs a suspend block on Dispatchers.IO and blocks the test thread until it returns; the
     * repository and DAO calls below go through it.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Reads rows 0 up to itemCount - 2 and leaves out the trailing add tile. With three devices
     * itemCount is 4 and rows 0..2 are read. adapter!! throws if no adapter has been set yet.
     */
    private fun RecyclerView.states() = (0 until adapter!!.itemCount - 1).map {
        row(it).findViewById<TextView>(R.id.tv_device_name).text.toString() to
            row(it).findViewById<TextView>(R.id.tv_device_state).text.toString()
    }

    /**
     * Uses replace on the content container, so a second call on the same host builds a fresh
     * fragment that loads the room again. commitNow attaches it synchronously, so the grid can be
     * looked up right away. devices defaults to 3 to match the first test.
     */
    private fun open(host: FragmentActivity, roomId: String, devices: Int = 3): RecyclerView {
        host.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, NewRoomDeviceListFragment.newInstance(roomId, "客厅")).commitNow()
        val grid = host.findViewById<RecyclerView>(R.id.rv_room_device)
        waitFor("the room's cards") { grid.adapter?.itemCount == devices + 1 } // the devices and the add tile
        return grid
    }

    @Test
    fun gridShowsCardsSwitchesByCloudAndKeepsDraggedOrder() {
        // Only the lamp is registered in the cloud; the curtain and the door contact exist only in
        // the local database.
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000071")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "网格的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-71", "网关", zigbeeMac = "00124B0000710001"))
        val room = "room-71"
        val lamp = Device("r71-lamp", "客厅灯", "0FAA", "05", "02", zigbeeMac = "00124B0000710002", gatewayId = gw.id,
            homeId = homeId, roomId = room, switchState = "02", sortInt = 0)
        // The cloud gets a copy, so the cloud's record and the instance inserted locally are
        // separate objects.
        cloud.addDevice(lamp.copy())
        io {
            GatewayRepo.INSTANCE.saveGateway(gw.copy())
            DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(lamp,
                Device("r71-curtain", "窗帘", "0FAA", "0E", "02", zigbeeMac = "00124B0000710003", gatewayId = gw.id,
                    homeId = homeId, roomId = room, actions = """{"position":"32"}""", sortInt = 1),
                Device("r71-door", "门磁", "0FBE", "01", "02", zigbeeMac = "00124B0000710004", gatewayId = gw.id,
                    homeId = homeId, roomId = room, actions = """{"switchState":"01","dianya":"3.0"}""", sortInt = 2))
        }
        // The broker and the subscription to the gateway's zigbeeMac topic come before the
        // fragment opens, so the lamp's report after the switch tap has a path back to the app.
        MqttBroker.start()
        MqttManager.getInstance().subscribeTopic(gw.zigbeeMac!!)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var grid = open(host, room)
        // Cards are expected in sortInt order 0, 1, 2. The curtain's text comes from its actions
        // JSON and the door's from its switchState inside actions.
        assertEquals(listOf("客厅灯" to "已关闭", "窗帘" to "开合度50%", "门磁" to "已开启"), grid.states())

        grid.row(0).findViewById<SwitchButton>(R.id.sb_switch).performClick()
        // Both conditions must hold together: the command reached the cloud and the card was
        // redrawn from the report.
        waitFor("the lamp's on report") { cloud.device(lamp.id)!!.switchState == "01" && grid.states()[0].second == "已开启" }

        // Long-press the lamp and drag it onto the curtain, as ItemTouchHelper reports it.
        grid.row(0).performLongClick()
        // single() fails if more than one fragment is attached; open's replace keeps it at one.
        val fragment = host.supportFragmentManager.fragments.single() as NewRoomDeviceListFragment
        val (first, second) = (0..1).map { grid.findViewHolderForAdapterPosition(it)!! }
        // onMove reports position 0 dropped on position 1, and clearView ends the drag the way
        // ItemTouchHelper does on release; the wait then expects the curtain first.
        fragment.itemTouchCallback.onMove(grid, first, second)
        fragment.itemTouchCallback.clearView(grid, first)
        waitFor("the saved order") { grid.states().map { it.first } == listOf("窗帘", "客厅灯", "门磁") }

        // Reopening rebuilds the fragment, so the order read now comes from storage, not from the
        // old adapter's list.
        grid = open(host, room)
        assertEquals(listOf("窗帘", "客厅灯", "门磁"), grid.states().map { it.first })
    }

    /** A curtain just paired, with no position reported yet, shows as closed. */
    @Test
    fun aCurtainNotYetReportedShowsClosed() {
        // This home has no gateway and no MQTT setup; the curtain has no actions at all.
        val user = CloudSession.login("13800000072")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "新窗帘的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val curtain = Device("r72-curtain", "窗帘", "0FAA", "0E", "02", zigbeeMac = "00124B0000720003", homeId = homeId, roomId = "room-72")
        CloudSession.cloud.deviceCloud.addDevice(curtain.copy())
        io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(curtain) }

        // devices = 1, so open waits for two items: the curtain and the add tile.
        val grid = open(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), "room-72", devices = 1)
        assertEquals(listOf("窗帘" to "开合度0%"), grid.states())
    }
}
