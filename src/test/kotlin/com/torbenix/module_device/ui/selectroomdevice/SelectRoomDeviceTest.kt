/*
 * Drives SelectRoomDeviceActivity, which moves home devices into a room. The test stores a home, a
 * gateway and one lamp in both the cloud and the local database, giving the lamp no roomId. It
 * opens the screen with a room id and name, ticks the only row and taps the bar's right action. It
 * then waits until the cloud and then the local row both carry that room id. The local check reads
 * the row again through the DAO on the IO dispatcher on each poll.
 */
package com.torbenix.module_device.ui.selectroomdevice

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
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
class SelectRoomDeviceTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Blocks the test thread on an IO coroutine; every DAO and repository call in the test goes
     * through it.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The room grid's add tile: tick a home device and save; it moves into the room on the server and locally. */
    @Test
    fun pickedDeviceMovesIntoTheRoom() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000131")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "房间的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-r", "网关", zigbeeMac = "00124B0001310001"))
        // No roomId is passed, so only the move can set it to room-1.
        val lamp = Device("l1", "吊灯", zigbeeMac = "00124B0001310002", gatewayId = gw.id, homeId = homeId)
        cloud.deviceCloud.addDevice(lamp.copy())
        // The gateway is saved locally as well as in the cloud, together with the lamp's local
        // row.
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(lamp) }

        // The extra keys "roomID" and "roomName" must match the keys the activity reads, including
        // their case.
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectRoomDeviceActivity::class.java)
            .putExtra("roomID", "room-1").putExtra("roomName", "卧室")
        val screen = Robolectric.buildActivity(SelectRoomDeviceActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_devices)
        // ?: 0 keeps the wait polling while the adapter is not yet set.
        CloudSession.waitFor("the home's devices") { (list.adapter?.itemCount ?: 0) == 1 }
        // The row must be ticked before the save, or there is nothing to move.
        tap(list.row(0))
        tap(screen.findViewById(R.id.tv_bar_right))
        CloudSession.waitFor("the move") { cloud.deviceCloud.device("l1")?.roomId == "room-1" }
        // The cloud is checked first; the local row is expected to follow it. The DAO is queried
        // again on every poll.
        CloudSession.waitFor("the local row") {
            io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().getDeviceNotFlow("l1") }.roomId == "room-1"
        }
    }
}
