/*
 * Stores a central AC unit in Room with a known state and starts NewCenterChildAcActivity with the
 * controller id "ca" and unit id "ca-1" as extras. It then checks what the screen shows before
 * sending two commands. The controller is added only to the cloud and the unit only to Room. Each
 * command is confirmed by the screen's toast, and the speed change is also confirmed in the unit's
 * stored actions.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac

import android.content.Intent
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
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac"])
class NewCenterChildAcActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** A central AC unit: the screen shows its reported state and sends speed and mode under the controller's id. */
    @Test
    fun childUnitShowsStateAndSendsSpeedAndMode() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000711")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "空调的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-ca", "网关", zigbeeMac = "00124B0000710001"))
        cloud.addDevice(Device("ca", "中央空调", "0FAD", "02", "07", zigbeeMac = "00124B0000710002", gatewayId = gw.id, homeId = homeId))
        // The unit starts with switchState "01", mode "01", speed "02" and 26 degrees. The later
        // checks expect mode "01" to read "制冷" and the low-speed key to store speed "04".
        val action = CenterAcAction(acAddress = "0101", switchState = "01", mode = "01", speed = "02", setTemperature = "26")
        val unit = Device("ca-1", "客厅空调", "0FAD", "02", "07", gatewayId = gw.id, homeId = homeId, actions = Gson().toJson(action))
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        io { dao.insert(unit) }

        // Uses the same two extras, ZhudeviceId and deviceId, that the controller page puts on its
        // intent when a unit is tapped.
        val screen = Robolectric.buildActivity(NewCenterChildAcActivity::class.java,
            Intent().putExtra("ZhudeviceId", "ca").putExtra("deviceId", "ca-1")).setup().get()
        // viewModel.switch becomes true once the stored switchState "01" has been loaded, so the
        // text checks below see loaded values.
        waitFor("the unit's state") { screen.viewModel.switch }
        assertEquals("26", screen.findViewById<android.widget.TextView>(R.id.tv_temperature).text.toString())
        assertEquals("制冷", screen.findViewById<android.widget.TextView>(R.id.tv_mode).text.toString())

        screen.tap(R.id.tv_lowspeed)
        waitFor("the speed command") { ShadowToast.getTextOfLatestToast() == "指令已下发" }
        waitFor("the local speed") { Gson().fromJson(io { dao.getDeviceNotFlow("ca-1") }.actions, CenterAcAction::class.java).speed == "04" }

        // Clears the recorded toast so the next wait cannot be satisfied by the speed command's
        // toast, which has the same text.
        ShadowToast.reset()
        screen.tap(R.id.ll_heating)
        waitFor("the mode command") { ShadowToast.getTextOfLatestToast() == "指令已下发" }
        assertEquals("制热", screen.findViewById<android.widget.TextView>(R.id.tv_mode).text.toString())
    }
}
