/*
 * Exercises the home tab in one test that goes step by step, each step starting from the state the
 * previous one left. A LampHome with one room and lamp, plus a second home shared with the
 * signed-in user, is seeded in the cloud before IndexFragment is hosted. The test checks the home
 * name, the tab list (two fixed tabs followed by the rooms), the room's device grid and the stored
 * shared-home flag. It then pulls to refresh after a cloud-only device is added, picks the shared
 * home through ChangeHomeActivity and feeds its result back, and finally cycles the display mode
 * stored under user_home_room_display.
 */
package com.torbenix.kshome.ui.index

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torbenix.host.cloud.CloudStandIn
import com.torbenix.kshome.EJoyApplication
import com.torbenix.kshome.R
import com.torbenix.module_device.ui.roomdevicelist.newroomdevicelist.NewRoomDeviceListFragment
import com.torbenix.module_home.ui.changehome.ChangeHomeActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.SPUtil
import java.time.Duration

/** The home tab: the current home, its rooms' device grids, pull to refresh, switching home, the room display modes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = EJoyApplication::class, instrumentedPackages = ["com.torbenix.kshome"])
class HomeTabTest {

    /**
     * Destroys the ARouter instance after the test so the next one builds its router anew.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun homeRoomsGridsRefreshSwitchHomeAndDisplayModes() {
        val lamps = LampHome("13900000021", "00124B0002100001")
        val cloud = CloudSession.cloud
        // A room in the lamp home, and a home owned by another account with one room of its own.
        val livingRoom = CloudStandIn.Room("room-a", lamps.homeId, "客厅", "", 1, 1)
        val friends = CloudStandIn.Home("home-b", "朋友家", "someone-else", "home_01", 1, 1)
        cloud.rooms += listOf(livingRoom, CloudStandIn.Room("room-b", friends.id, "卧室", "", 1, 1))
        cloud.homes += friends
        // The share ties the second home to the signed-in user's id, looked up by account, so it
        // can be picked later as a shared home.
        cloud.shares += CloudStandIn.Share("share-b", friends.id, cloud.users.single { it.account == "13900000021" }.id)
        val lamp = """{"switchState":"02","setBrightness":"80","setColorTemperature":"40"}""" // as a lamp reports
        lamps.add(Device("lamp-a", "台灯", "0FAA", "0D", "02", zigbeeMac = "00124B0002100A01", roomId = livingRoom.id, switchState = "02", actions = lamp))
        // Starts in mode 1, so the first tab list has one tab per room.
        SPUtil.putInt("user_home_room_display", 1)

        val index = LampHome.host(IndexFragment.newInstance())
        val view = index.requireView()
        // The names in the index's tab adapter, in order.
        fun tabs() = index.indexRVAdapter.items.map { it.name }
        // Names in the device grid of the single NewRoomDeviceListFragment child, with empty names
        // dropped; it returns an empty list while the fragment, its view or its adapter is
        // missing, and also when more than one such fragment is attached, so it can be polled
        // early.
        fun grid() = index.childFragmentManager.fragments.filterIsInstance<NewRoomDeviceListFragment>().singleOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.rv_room_device)?.adapter.let { it as BaseRVAdapter<*, *>? }
            ?.items?.map { (it as Device).name }?.filter { it.isNotEmpty() } ?: emptyList()
        waitFor("the current home") { view.findViewById<TextView>(R.id.tv_home).text.toString() == "灯的家" }
        waitFor("a tab per room") { tabs() == listOf("常用", "场景", "客厅") }
        waitFor("the room's device grid") { grid() == listOf("台灯") }
        // The current home is the user's own, so the flag must have been stored as false; the
        // default of true makes the check fail if nothing was stored.
        assertFalse(SPUtil.getBoolean("id_shared_home", true))

        // pull to refresh fetches what the cloud has now
        lamps.cloud.addDevice(Device("lamp-b", "落地灯", "0FAA", "0D", "02", zigbeeMac = "00124B0002100A02",
            gatewayId = lamps.gateway.id, homeId = lamps.homeId, roomId = livingRoom.id, switchState = "02", actions = lamp))
        // The second lamp exists only in the cloud, so the grid can show it only after the refresh
        // fetches again.
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the pull's animation
        // Compared as a set, so the order of the two lamps in the grid does not matter.
        waitFor("the new device after the refresh") { grid().toSet() == setOf("台灯", "落地灯") }

        // switch to the shared home
        tap(view.findViewById<View>(R.id.tv_linear))
        // Drains started intents up to the ChangeHomeActivity one; that same intent builds the
        // picker and later carries its result back.
        val asked = generateSequence { shadowOf(index.requireActivity()).nextStartedActivity }
            .first { it.component?.className == ChangeHomeActivity::class.java.name }
        val change = Robolectric.buildActivity(ChangeHomeActivity::class.java, asked).setup().get()
        val homes = change.findViewById<RecyclerView>(R.id.rv_home)
        // Adapter position of the second home, or -1 until the list has loaded.
        fun row() = change.rvAdapter.items.indexOfFirst { it.home?.name == "朋友家" }
        waitFor("the homes to pick from") { row() >= 0 }
        tap(homes.row(row()))
        // Tapping the row must finish the picker with RESULT_OK; Robolectric does not forward that
        // result by itself, so receiveResult hands it to the index's activity, with no data.
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        shadowOf(index.requireActivity()).receiveResult(asked, Activity.RESULT_OK, null)
        waitFor("the shared home") { view.findViewById<TextView>(R.id.tv_home).text.toString() == "朋友家" }
        waitFor("its rooms") { tabs() == listOf("常用", "场景", "卧室") }
        // After the switch the stored flag is true, the reverse of the check made on the own home.
        assertTrue(SPUtil.getBoolean("id_shared_home", false))

        // the display modes: by room (1), by home (2), all rooms on one page (0)
        tap(view.findViewById<View>(R.id.img_room_display))
        // After the first tap there is one tab per home, own home first; the second tap leads to a
        // single rooms tab and stores mode 0.
        waitFor("a tab per home") { tabs() == listOf("常用", "场景", "灯的家", "朋友家") }
        tap(view.findViewById<View>(R.id.img_room_display))
        waitFor("one rooms page") { tabs() == listOf("常用", "场景", "房间") }
        assertEquals(0, SPUtil.getInt("user_home_room_display"))
    }
}
