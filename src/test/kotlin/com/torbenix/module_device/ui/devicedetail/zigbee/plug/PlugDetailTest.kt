/*
 * Opens a plug's page through DetailScreen and checks three paths. The first is the power key's
 * round trip, where Room, the page text and the cloud record must agree. The second is the
 * metering shown before and after a cloud report, and the third is the "more" link starting
 * ElectricLogActivity with the plug.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.plug

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.electriclog.ElectricLogActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.PlugAction
import com.google.gson.Gson
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages): the repo singletons keep the cloud address they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.plug"])
class PlugDetailTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Adds a plug that starts off (switchState "02"); unless a test passes its own actions, the
     * stored actions are PlugAction("1.5", "0", "0", "220"), whose "220" later shows as "220.0" in
     * tv_voltage.
     */
    private fun plug(home: LampHome, id: String, mac: String, actions: String = Gson().toJson(PlugAction("1.5", "0", "0", "220"))) =
        home.add(Device(id, "插座", "0FC8", "01", "02", zigbeeMac = mac, switchState = "02", actions = actions))

    /** A plug just added, with no reading reported yet, turns on and off. */
    @Test
    fun plugTurnsOnAndOff() {
        val home = LampHome("13800000811", "00124B0000810001")
        val page = DetailScreen.open(plug(home, "pl1", "00124B0000810002", "{}")).page<Plug2Fragment>()
        val state = page.findViewById<TextView>(R.id.switch_tv)

        tap(page.findViewById(R.id.cv_switch))
        // Waits on both conditions in one check, since Room and the text may change in either
        // order; it passes only once both have.
        waitFor("the on report") { home.local("pl1").switchState == "01" && state.text == "已开启" }
        assertEquals("01", home.cloud.device("pl1")!!.switchState)
        tap(page.findViewById(R.id.cv_switch))
        waitFor("the off report") { home.local("pl1").switchState == "02" && state.text == "已关闭" }
    }

    /** The plug's metering report shows as its power, voltage, current and energy. */
    @Test
    fun plugShowsItsReportedPower() {
        val home = LampHome("13800000812", "00124B0000810011")
        val page = DetailScreen.open(plug(home, "pl2", "00124B0000810012")).page<Plug2Fragment>()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        // Waits for the stored value first, so the later check is known to see the report's value
        // and not the initial one.
        waitFor("the stored reading") { text(R.id.tv_voltage) == "220.0" }

        // The assertions below pair the reported keys with views: dianliang with tv_electricity,
        // gonglv with tv_power, dianliu with tv_current and dianya with tv_voltage.
        home.cloud.reportOf("pl2", mapOf("dianliang" to "1.62", "gonglv" to "35.5", "dianliu" to "0.16", "dianya" to "221.3"))
        waitFor("the reported power") { text(R.id.tv_power) == "35.5" }
        assertEquals(listOf("1.62", "221.3", "0.16"), listOf(text(R.id.tv_electricity), text(R.id.tv_voltage), text(R.id.tv_current)))
    }

    /** "More" opens the plug's electricity log. */
    @Test
    fun moreOpensTheElectricityLog() {
        val home = LampHome("13800000813", "00124B0000810021")
        val screen = DetailScreen.open(plug(home, "pl3", "00124B0000810022"))
        tap(screen.page<Plug2Fragment>().findViewById(R.id.tv_electricity_log_more))

        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ElectricLogActivity::class.java.name, started.component!!.className)
        assertEquals("pl3", started.getParcelableExtra<Device>("electirc_device")!!.id)
        // Builds the log activity from the captured intent, checking that it starts with that
        // extra and does not finish straight away.
        val log = Robolectric.buildActivity(ElectricLogActivity::class.java, started).setup().get()
        assertEquals(false, log.isFinishing)
    }
}
