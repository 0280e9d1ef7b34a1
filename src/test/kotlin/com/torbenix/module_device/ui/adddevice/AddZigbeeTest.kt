/*
 * Checks the Zigbee add flow. A LampHome seeds a logged-in home with a gateway, a room is added,
 * and AddZigbeeActivity is opened for a catalogue product. The cloud then reports a device joining
 * that gateway, and the add screen must start SaveDeviceActivity. That screen is built from the
 * started Intent, prefilled with the product name, renamed and saved. The result is checked in the
 * local room device flow and in the cloud's device list.
 */
package com.torbenix.module_device.ui.adddevice

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.ui.adddevice.addzigbee.AddZigbeeActivity
import com.torbenix.module_device.ui.adddevice.savedevice.SaveDeviceActivity
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.type
import com.torbenix.testing.LampHome
import com.torbenix.testing.LampHome.Companion.io
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.adddevice"])
class AddZigbeeTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** A lamp in pairing mode joins the home's gateway while the add screen waits; saved into a room, it is in that room. */
    @Test
    fun joinedLampIsSavedIntoARoom() {
        val home = LampHome("13800000191", "00124B0001910001")
        home.gateway.zdrwbz = "Y" // auto-join on, as the add-gateway screens bind a gateway
        val room = io { RoomRepo.INSTANCE.addRoom(home.homeId, "书房", "") }.dataObject!!
        // as SelectDeviceActivity opens it for a catalogue product when the home has a gateway
        val lamp = SeriesDevice("0FAA0D02", "双色温灯", "", "", "", "双色温灯", "")
        // The product travels in the "zigbee_add" extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), AddZigbeeActivity::class.java).putExtra("zigbee_add", lamp)
        val adding = Robolectric.buildActivity(AddZigbeeActivity::class.java, intent).setup().get()

        // joinDevice takes the gateway MAC given to LampHome and a Device whose three code fields
        // join to "0FAA0D02", the catalogue entry's code. assertTrue requires the cloud to accept
        // the join.
        assertTrue(home.cloud.joinDevice("00124B0001910001", Device("", "", "0FAA", "0D", "02", zigbeeMac = "00124B0001910102")))
        // peekNextStartedActivity leaves the Intent queued, so the next line can still take it
        // with nextStartedActivity.
        CloudSession.waitFor("the save screen for the joined lamp") { shadowOf(adding).peekNextStartedActivity() != null }
        val saving = Robolectric.buildActivity(SaveDeviceActivity::class.java, shadowOf(adding).nextStartedActivity).setup().get()
        // The name field starts with the SeriesDevice's second argument.
        assertEquals("双色温灯", saving.findViewById<EditText>(R.id.et_device_name).text.toString())
        // The save button is tapped only after the single room is listed, because the saved device
        // is expected in that room.
        CloudSession.waitFor("the home's rooms") { saving.findViewById<RecyclerView>(R.id.rv_room).adapter!!.itemCount == 1 }

        saving.type(R.id.et_device_name, "书房灯")
        saving.tap(R.id.tv_save)
        // first() takes the room's current device list on each poll, and the check passes once a
        // device carries the typed name.
        CloudSession.waitFor("the lamp in the room") {
            io { DeviceRepo.INSTANCE.fetchLocalRoomDeviceFlow(room.id).first() }.any { it.name == "书房灯" }
        }
        // The cloud copy, found by the joined MAC, must also hold the room id.
        assertEquals(room.id, home.cloud.devices.single { it.zigbeeMac == "00124B0001910102" }.roomId)
    }
}
