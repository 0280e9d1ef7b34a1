/*
 * Checks that a card power-on switch's detail page follows its cardState value. A stored "00"
 * shows as not inserted, a reported "01" as inserted, and a later "00" as pulled out. The device
 * is added to a test home, its page is opened, and reports are pushed through the home's cloud.
 * Each step waits on the label text instead of asserting at once.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.cardpoweron

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages): the repo singletons keep the cloud address they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.cardpoweron"])
class CardPowerOnFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Card power-on switch (0FAA8106): the card state it reports shows as inserted, then pulled out. */
    @Test
    fun showsTheReportedCard() {
        val home = LampHome("13811001104", "00124B0011040001")
        val switch = home.add(Device("cp1", "取电开关", "0FAA", "81", "06", zigbeeMac = "00124B0011040002",
            actions = """{"cardState":"00"}"""))
        val card = DetailScreen.open(switch).page<CardPowerOnFragment>().findViewById<TextView>(R.id.tv_switch)
        // The first check reads the state seeded in actions, before any report is sent.
        waitFor("the stored state") { card.text.toString() == "未插入" }

        home.cloud.reportOf("cp1", mapOf("cardState" to "01"))
        waitFor("the card inserted") { card.text.toString() == "已插入" }
        // Sending "00" after "01" shows that the label follows every report and does not stop at
        // the first change.
        home.cloud.reportOf("cp1", mapOf("cardState" to "00"))
        waitFor("the card pulled out") { card.text.toString() == "未插入" }
    }
}
