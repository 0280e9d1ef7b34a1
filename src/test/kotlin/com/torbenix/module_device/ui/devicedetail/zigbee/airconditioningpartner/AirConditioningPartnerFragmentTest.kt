/*
 * Checks AirConditioningPartnerFragment for a Zigbee AC partner that starts switched off. The test
 * seeds login, home, gateway and device, with its action JSON, in the cloud and in Room, and hosts
 * the page in a bare FragmentActivity. A speed tap while off must only raise the refusal toast.
 * After the switch tap, both the stored action and the view model must report on, and the same
 * speed tap must store the new speed and raise a different toast.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.AirConditioningPartnerAction
import com.torbenix.testing.CloudSession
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
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner"])
class AirConditioningPartnerFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Blocks the test thread on Dispatchers.IO until the repo or DAO call returns.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The AC partner page (0FAC0503): off refuses speed; the switch turns it on and the speed then goes out. */
    @Test
    fun partnerSwitchesOnAndSetsSpeed() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000731")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "伴侣的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-p", "网关", zigbeeMac = "00124B0000730001"))
        // The seeded state is off ("02") at speed "02", which the page shows once it loads.
        val off = AirConditioningPartnerAction(switchState = "02", mode = "03", temperature = "26", windSpeed = "02")
        val partner = Device("acp", "空调伴侣", "0FAC", "05", "03", zigbeeMac = "00124B0000730002", gatewayId = gw.id,
            homeId = homeId, actions = Gson().toJson(off))
        cloud.addDevice(partner.copy())
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        io { dao.insert(partner) }
        // Reads the action back from Room, so each check sees what the page stored.
        fun action() = Gson().fromJson(io { dao.getDeviceNotFlow("acp") }.actions, AirConditioningPartnerAction::class.java)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = AirConditioningPartnerFragment.newInstance(partner)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        fun view(id: Int) = page.requireView().findViewById<android.view.View>(id)
        // The test waits for the seeded temperature on screen before tapping, so the page holds
        // the off state.
        waitFor("the reported state") { (view(R.id.tv_temperature) as TextView).text.toString() == "26" }

        CloudSession.tap(view(R.id.tv_highspeed))
        // While off, the speed tap yields the page's refusal toast, and the later checks rely on
        // the state still being off.
        assertEquals("请先将空调设备打开，在进行操作", ShadowToast.getTextOfLatestToast())

        CloudSession.tap(view(R.id.ll_switch_openorclose))
        // Both the stored switchState and the view model must report on before speed is tried
        // again.
        waitFor("the on state") { action().switchState == "01" && page.viewModel.switch }
        CloudSession.tap(view(R.id.tv_highspeed))
        // High speed is stored as "04", and the latest toast must change to the command-sent text.
        waitFor("the high speed") { action().windSpeed == "04" && ShadowToast.getTextOfLatestToast() == "指令已下发" }
    }
}
