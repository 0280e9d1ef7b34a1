package com.torbenix.module_device.ui.devicedetail.zigbee.curtain

import android.widget.SeekBar
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.wifi.curtain.WiFiCurtainFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages): the repo singletons keep the cloud address they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.curtain"])
class CurtainDetailTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Lets go of [bar] at [percent], as a finger ends a drag. */
    private fun release(bar: SeekBar, percent: Int) {
        bar.progress = percent
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    /** Zigbee curtain (0FAA0E02): open, stop and close come back as the gateway's reports; a position as its report too. */
    @Test
    fun zigbeeCurtainOpensStopsClosesAndMovesToAPosition() {
        val home = LampHome("13800000801", "00124B0000800001")
        val curtain = home.add(Device("zc1", "客厅窗帘", "0FAA", "0E", "02", zigbeeMac = "00124B0000800002", switchState = "02"))
        val page = DetailScreen.open(curtain).page<CurtainFragment>()

        for ((button, state) in listOf(R.id.cv_open to "01", R.id.cv_stop to "04", R.id.cv_close to "02")) {
            tap(page.findViewById(button))
            waitFor("the report $state") { home.local("zc1").switchState == state }
            assertEquals(state, home.cloud.device("zc1")!!.switchState)
        }

        release(page.findViewById(R.id.pb_curtain), 40)
        waitFor("the position report") { home.local("zc1").actions?.contains("\"position\":\"28\"") == true }
        assertEquals("开合度40%", page.findViewById<TextView>(R.id.tv_kaihedu).text.toString())
    }

    /** WiFi curtain: open and close drive it fully open and shut, the bar to a position. */
    @Test
    fun wifiCurtainOpensClosesAndMovesToAPosition() {
        val home = LampHome("13800000802", "00124B0000800011")
        val curtain = home.add(Device("wc1", "WiFi窗帘", deviceType = "WifiCurtain", type = 2, wifiMac = "A4CF12000802",
            property = "{}", switchState = "02"))
        val page = DetailScreen.open(curtain).page<WiFiCurtainFragment>()
        fun position() = home.cloud.device("wc1")!!.actions

        tap(page.findViewById(R.id.tv_button_left))
        waitFor("fully open") { position() == """{"position":"64"}""" }
        tap(page.findViewById(R.id.tv_button_right))
        waitFor("shut") { position() == """{"position":"00"}""" }
        release(page.findViewById(R.id.sb_device_percent), 30)
        waitFor("at 30 %") { position() == """{"position":"1E"}""" }
    }
}
