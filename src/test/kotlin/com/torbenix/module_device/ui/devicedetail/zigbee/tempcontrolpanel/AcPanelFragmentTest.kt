/*
 * Drives the thermostat panel pages two ways. The first test builds the home by hand, storing the
 * gateway and panel on the cloud and locally. It starts MqttBroker, subscribes to the gateway's
 * topic, then hosts AcPanelFragment in a bare activity and checks that its power key turns it on.
 * The second test opens a heat panel through LampHome and DetailScreen and checks the frame for a
 * one-degree rise.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.tempcontrolpanel

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
import com.torbenix.testing.LampHome
import com.example.penn.jz_core.command.device.HeaterCommand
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

// The thermostat panel's page as DeviceDetailActivity shows it (its pager page): on/off goes to the cloud stand-in
// as a gateway frame and comes back as the device's MQTT report.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail"])
class AcPanelFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Runs Room and repo calls on an IO thread while blocking the test until they return.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun switchesThePanelOnThroughTheGateway() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000111")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "温控的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-panel", "网关", zigbeeMac = "00124B0000610001"))
        val panel = Device("panel1", "空调面板", "0FAC", "02", "02", zigbeeMac = "00124B0000610101", gatewayId = gw.id,
            homeId = homeId, switchState = "02")
        // The cloud, the database and the fragment each get their own copy(), so a change one of
        // them makes to its object does not show in the others'.
        cloud.addDevice(panel.copy())
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); dao.insert(panel.copy()) }
        MqttBroker.start()
        // Subscribes to the gateway's MAC as the topic before anything is tapped, so the report
        // that follows the command can reach this client.
        MqttManager.getInstance().subscribeTopic(gw.zigbeeMac!!)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AcPanelFragment.newInstance(panel.copy())).commitNow()
        val state = activity.findViewById<TextView>(R.id.tv_device_state)
        // The stored switchState "02" must read "已关闭" before anything is sent.
        assertEquals("已关闭", state.text.toString())

        tap(activity.findViewById(R.id.tv_device_switch))
        waitFor("the panel's on report") { state.text.toString() == "已开启" }
        // The cloud's own record must also read "01", not just the page.
        assertEquals("01", cloud.device("panel1")!!.switchState)
    }

    /** Heat panel (0FAC0302), opened as the device card opens it: "+" raises its set temperature through the gateway. */
    @Test
    fun heatPanelSetsItsTemperatureThroughTheGateway() {
        val home = LampHome("13811001106", "00124B0011060001")
        // Starts with switchState "01" and a stored setTemperature of "22", so one tap on "+"
        // should send 22 + 1 = 23 and show "23℃".
        val panel = home.add(Device("hp1", "地暖面板", "0FAC", "03", "02", zigbeeMac = "00124B0011060002", switchState = "01",
            actions = """{"setTemperature":"22"}"""))
        val page = DetailScreen.open(panel).page<HeatPanelFragment>()
        tap(page.findViewById(R.id.tv_temp_up))
        val gw = home.gateway.zigbeeMac!!
        // The expected frame is built by HeaterCommand from the gateway MAC, the panel MAC and 23,
        // then prefixed by the gateway MAC and a space.
        waitFor("the temperature frame") { home.cloud.frames.contains("$gw " + HeaterCommand.getInstance().getHeaterTempCmd(gw, panel.zigbeeMac, 23)) }
        waitFor("23℃ shown") { page.findViewById<TextView>(R.id.tv_temp_value).text.toString() == "23℃" }
    }
}
