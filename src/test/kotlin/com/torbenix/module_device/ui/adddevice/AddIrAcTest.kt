/*
 * Drives the infrared air-conditioner add flow under Robolectric. It first seeds a logged-in home,
 * a gateway, an IR host and a room, then walks through SelectIrHostActivity, SelectAcBrandActivity
 * and SaveDeviceActivity. Each screen is built from the Intent the previous one started, so the
 * taps must happen in this order. Along the way it checks the frames the cloud recorded while a
 * code was tested. At the end it checks the saved AC both in the cloud and in the local Room
 * database.
 */
package com.torbenix.module_device.ui.adddevice

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.example.penn.jz_core.command.device.AcCommand
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.adddevice.addir.selectacbrand.SelectAcBrandActivity
import com.torbenix.module_device.ui.adddevice.addir.selectirhost.SelectIrHostActivity
import com.torbenix.module_device.ui.adddevice.savedevice.SaveDeviceActivity
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.LampHome.Companion.io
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
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.adddevice.addir"])
class AddIrAcTest {

    /**
     * Destroys the ARouter singleton after each test so routing state from one test is not carried
     * into the next.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    /** IR host, brand, second code tried (config + switch-on frames through cmdSend), saved into a room with that code. */
    @Test
    fun acIsAddedOnItsHostWithTheTestedCode() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000201")
        // The new home is stored as the current home in SPUtil, and the host and room lists opened
        // below are expected to belong to it.
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "红外的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-ir", "网关", zigbeeMac = "00124B0002010001"))
        // copy() gives the local repo its own Gateway object, separate from the one the cloud
        // holds.
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()) }
        // The host is seeded both in the cloud and in Room, and the host list below must show
        // exactly this one row.
        val host = Device("ir-host", "红外宝", zigbeeMac = "00124B0002010002", gatewayId = gw.id, homeId = homeId, type = 7)
        cloud.addDevice(host.copy())
        io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(host) }
        val room = io { RoomRepo.INSTANCE.addRoom(homeId, "卧室", "") }.dataObject!!

        // as SelectDeviceActivity opens it for an infrared product
        val ac = SeriesDevice("infraredAc", "空调", "", "https://img.example/ir_ac.png", "", "空调", "")
        // The product travels in the "ir_add" extra, as it does when the host screen is opened for
        // an infrared product.
        val hosts = Robolectric.buildActivity(SelectIrHostActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SelectIrHostActivity::class.java).putExtra("ir_add", ac)).setup().get()
        val hostList = hosts.findViewById<RecyclerView>(R.id.rv_ir_host_device)
        CloudSession.waitFor("the IR host") { hostList.adapter!!.itemCount == 1 }
        tap(hostList.row(0))

        // nextStartedActivity removes the Intent from the shadow's queue, so each started screen
        // can be taken only once.
        val brands = Robolectric.buildActivity(SelectAcBrandActivity::class.java, shadowOf(hosts).nextStartedActivity).setup().get()
        tap(brands.findViewById<RecyclerView>(R.id.rv_ac_brands).row(1)) // 美的: codes 4,5
        // Next moves from the brand's first code (4) to its second (5), so the test that follows
        // sends code 5.
        brands.tap(R.id.tv_next_code)
        brands.tap(R.id.tv_test_code)
        val acCmd = AcCommand.getInstance()
        // The expected frames are built with the same AcCommand calls: model config for code 5
        // first, then switch-on. Each is prefixed with the gateway MAC and a space, the form in
        // which cloud.frames records them.
        val sent = listOf(acCmd.getConfigAcModelCmd(gw.zigbeeMac, host.zigbeeMac, 5), acCmd.getAcSwitchCmd(gw.zigbeeMac, host.zigbeeMac, true))
            .map { "${gw.zigbeeMac} $it" }
        // The test waits for exactly two frames, and the list comparison that follows also checks
        // their order.
        CloudSession.waitFor("the code test frames") { cloud.frames.size == 2 }
        assertEquals(sent, cloud.frames.toList())
        brands.tap(R.id.tv_code_ok)

        val saving = Robolectric.buildActivity(SaveDeviceActivity::class.java, shadowOf(brands).nextStartedActivity).setup().get()
        CloudSession.waitFor("the home's rooms") { saving.findViewById<RecyclerView>(R.id.rv_room).adapter!!.itemCount == 1 }
        saving.tap(R.id.tv_save)
        CloudSession.waitFor("the saved AC") { saving.isFinishing }
        // single() fails if the cloud holds no type-4 device or more than one, so exactly one AC
        // must have been saved.
        val saved = cloud.devices.single { it.type == 4 }
        // The AC reuses the host's zigbeeMac, points to the host through deviceId, and stores the
        // tested code as the string "5".
        assertEquals(listOf("空调", "5", host.zigbeeMac, host.id, room.id), listOf(saved.name, saved.model, saved.zigbeeMac, saved.deviceId, saved.roomId))
        // The local Room row must carry the same room as the cloud copy.
        assertEquals(room.id, io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().getDeviceNotFlow(saved.id) }.roomId)
    }
}
