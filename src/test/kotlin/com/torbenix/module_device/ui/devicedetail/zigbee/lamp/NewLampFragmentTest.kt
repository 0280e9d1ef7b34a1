/*
 * Drives a colour lamp's page hosted on its own. The switch must produce an on report that is seen
 * both locally and in the cloud. A preset red colour must be answered with the sent-command toast
 * and a 100% brightness label. A tap low on the brightness bar must then send a new brightness,
 * shown as 39%. The colour controls live in a MatchingFragment child, which is reached through the
 * page's child fragment manager.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp

import android.view.MotionEvent
import android.widget.RadioButton
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.matching.MatchingFragment
import com.torbenix.module_device.widget.RectProgress
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages), as in DeviceRepoCloudTest: the repo and MQTT singletons keep their database.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.lamp"])
class NewLampFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun colourLampTurnsOnTakesAPresetColourAndABrightness() {
        val home = LampHome("13800000061", "00124B0000610001")
        val lamp = home.add(Device("cl1", "彩灯", "0FAA", "0B", "02", zigbeeMac = "00124B0000610002", switchState = "02",
            property = """{"duration":"0"}"""))
        val page = LampHome.host(NewLampFragment.newInstance(lamp))

        tap(page.requireView().findViewById(R.id.iv_lamp_switch))
        waitFor("the lamp's on report") { home.local("cl1").switchState == "01" }
        // The cloud copy must agree with the local one once the report has arrived.
        assertEquals("01", home.cloud.device("cl1")!!.switchState)
        assertEquals("已开启", page.requireView().findViewById<TextView>(R.id.tv_lamp_state).text)

        // single() requires exactly one MatchingFragment among the children, so a missing or
        // second one fails the test.
        val colour = page.childFragmentManager.fragments.filterIsInstance<MatchingFragment>().single().requireView()
        val red = colour.findViewById<RadioButton>(R.id.red)
        // isPressed is true only for the duration of the tap, so the click arrives while the
        // button counts as pressed.
        red.isPressed = true
        tap(red)
        red.isPressed = false
        waitFor("the colour command answered") { ShadowToast.getTextOfLatestToast() == "指令已下发" }
        assertEquals("亮度100%", colour.findViewById<TextView>(R.id.tv_light).text)

        // drag the brightness bar to about 40 %
        ShadowToast.reset()
        val bar = colour.findViewById<RectProgress>(R.id.rp_color)
        // Down and up both land at 60% of the bar's height from its top, and the test expects this
        // to give a progress of 39.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, bar.height * 0.6f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, bar.height * 0.6f, 0))
        waitFor("the brightness command answered") { ShadowToast.getTextOfLatestToast() == "指令已下发" }
        assertEquals(39, bar.progress)
        // The label shows the same value as the bar's progress.
        assertEquals("亮度39%", colour.findViewById<TextView>(R.id.tv_light).text)
    }
}
