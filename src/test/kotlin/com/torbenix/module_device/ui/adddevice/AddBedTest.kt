/*
 * Adds a smart bed through WifiAddBedActivity and follows it into the device tab. A user, a home
 * and one room are created through the repos and the home is made current. The add screen is
 * started with a SeriesDevice extra; the serial and name are typed, the set-room switch is turned
 * on and start is tapped. Once the screen finishes, the test checks the cloud record and the local
 * row, then lets SelectDeviceActivity store its catalogue under selectDevice and checks that
 * NewDeviceFragment lists the bed under WiFi设备.
 */
package com.torbenix.module_device.ui.adddevice

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kyleduo.switchbutton.SwitchButton
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.NewDeviceTypeEntity
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addwifi.addbed.WifiAddBedActivity
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_device.ui.device.newdevice.NewDeviceFragment
import com.torbenix.module_device.ui.device.newdevice.NewDeviceLeftRVAdapter
import com.torbenix.module_device.ui.device.newdevice.NewDeviceRightRVAdapter
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.type
import com.torbenix.testing.LampHome.Companion.io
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
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.adddevice.addwifi"])
class AddBedTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** A bed added by its typed serial is bound to the home through the cloud, in the chosen room, kept locally, and listed in the device tab. */
    @Test
    fun bedIsAddedBySerialIntoARoom() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000211")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "床的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        // The single room is the one the bed should end up in; the !! fails the test if the room
        // call returned no data.
        val room = io { RoomRepo.INSTANCE.addRoom(homeId, "主卧", "") }.dataObject!!

        // as SelectDeviceActivity opens it for a smart bed product
        val bed = SeriesDevice("smartBed", "智能床", "", "https://img.example/bed01.png", "", "智能床", "")
        // The screen gets the product under wifi_add; one row in its room list shows that it has
        // loaded the home's rooms.
        val screen = Robolectric.buildActivity(WifiAddBedActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WifiAddBedActivity::class.java).putExtra("wifi_add", bed)).setup().get()
        CloudSession.waitFor("the home's rooms") { screen.findViewById<RecyclerView>(R.id.rv_room).adapter!!.itemCount == 1 }
        screen.type(R.id.et_device_mac, "BED2026000123")
        screen.type(R.id.et_device_name, "主卧的床")
        // Checked directly on the widget, not tapped.
        screen.findViewById<SwitchButton>(R.id.sb_set_room).isChecked = true
        screen.tap(R.id.tv_start)

        // The screen finishing marks the end of saving; only then are the records read.
        CloudSession.waitFor("the bed saved") { screen.isFinishing }
        val saved = cloud.devices.single { it.deviceSerial == "BED2026000123" }
        // The saved product key bed01 matches the product image's file name, and the type is 2.
        assertEquals(listOf("主卧的床", homeId, room.id, "bed01", 2), listOf(saved.name, saved.homeId, saved.roomId, saved.productKey, saved.type))
        // The local row under the cloud's id carries the typed name.
        assertEquals("主卧的床", io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().getDeviceNotFlow(saved.id) }.name)

        // the device tab lists it under its kind, from the catalogue the add screen keeps
        Robolectric.buildActivity(SelectDeviceActivity::class.java).setup()
        // SelectDeviceActivity is only built and set up; the test waits until it has stored a
        // non-empty selectDevice list.
        CloudSession.waitFor("the catalogue kept") {
            SPUtil.getDataList(RuntimeEnvironment.getApplication(), "selectDevice", NewDeviceTypeEntity::class.java).isNotEmpty()
        }
        val tab = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // NewDeviceFragment is hosted in a bare AppCompatActivity's content view; commitNow
        // attaches it at once, so its lists can be looked up straight away.
        tab.supportFragmentManager.beginTransaction().add(android.R.id.content, NewDeviceFragment.newInstance()).commitNow()
        val kinds = tab.findViewById<RecyclerView>(R.id.rv_start_recycle)
        // Selects the WiFi设备 kind by tapping the ll_layout inside its row of the left list.
        tap(kinds.row((kinds.adapter as NewDeviceLeftRVAdapter).items.indexOfFirst { it.typeName == "WiFi设备" }).findViewById(R.id.ll_layout))
        val grid = tab.findViewById<RecyclerView>(R.id.rv_end_recycle)
        // The right grid's adapter may not be set yet, so the as? and null-safe chain keep polling
        // instead of throwing.
        CloudSession.waitFor("the bed in its kind") { (grid.adapter as? NewDeviceRightRVAdapter)?.items?.map { it.name } == listOf("主卧的床") }
    }
}
