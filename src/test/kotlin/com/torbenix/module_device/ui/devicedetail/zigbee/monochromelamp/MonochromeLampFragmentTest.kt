/*
 * Covers three tabs of a monochrome lamp's page, each on a fresh home and lamp made by open. open
 * seeds the lamp switched on with brightness 50 and duration 2, then hosts the page. tab switches
 * pages by tapping a child of the tab layout, and drag turns a list of points into one touch
 * gesture. The dimming test checks that the label follows the bar after a drag. The gear test
 * checks that a tapped row is saved into the local property and shown. The delay test checks that
 * a dial turn is sent and that the page then shows it waiting.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.angcyo.tablayout.DslTabLayout
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.delayed.MonochromeDelayedFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.dimming.MonochromeDimmingFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.gear.MonochromeGeatFragment
import com.torbenix.module_device.widget.RectProgress
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.row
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
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp"])
class MonochromeLampFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * mac is a prefix without its last two digits. Appending "01" gives the id passed to LampHome
     * and "02" the lamp's zigbeeMac, while the device id becomes "ml-" plus the prefix. For
     * example, "00124B00006300" gives the id "ml-00124B00006300", which gearIsSentAndKept looks
     * up.
     */
    private fun open(phone: String, mac: String): Pair<LampHome, MonochromeLampFragment> {
        val home = LampHome(phone, mac + "01")
        val lamp = home.add(Device("ml-$mac", "单色灯", "0FAA", "0D", "03", zigbeeMac = mac + "02", switchState = "01",
            actions = """{"switchState":"01","setBrightness":"50"}""", property = """{"duration":"2"}"""))
        return home to LampHome.host(MonochromeLampFragment.newInstance(lamp))
    }

    /**
     * Tabs are picked by child index in the DslTabLayout, so the index must follow the order in
     * which the tabs are laid out.
     */
    private fun MonochromeLampFragment.tab(index: Int) {
        tap(requireView().findViewById<DslTabLayout>(R.id.tl_monochrome_lamp).getChildAt(index))
    }

    /**
     * The first point is sent as DOWN, the last as UP and any between as MOVE. With a single point
     * the first branch wins, so only DOWN is sent and no UP follows.
     */
    private fun View.drag(vararg points: Pair<Float, Float>) = points.forEachIndexed { i, (x, y) ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    @Test
    fun dimmingSendsTheBrightness() {
        val (_, lamp) = open("13800000062", "00124B00006200")
        val page = lamp.childFragmentManager.fragments.filterIsInstance<MonochromeDimmingFragment>().single().requireView()
        val bar = page.findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
        // Two identical points make a press and a release at 70% of the bar's height, with no move
        // between them.
        bar.drag(10f to bar.height * 0.7f, 10f to bar.height * 0.7f)
        waitFor("the brightness command answered") { ShadowToast.getTextOfLatestToast() == "指令已下发" }
        // The expected label is built from the bar's own progress, so the check holds for whatever
        // value the touch produces.
        assertEquals("亮度${bar.progress}%", page.findViewById<TextView>(R.id.tv_monochrome_light).text)
    }

    @Test
    fun gearIsSentAndKept() {
        val (home, lamp) = open("13800000063", "00124B00006300")
        // Index 3 opens the gear page, the MonochromeGeatFragment found next.
        lamp.tab(3)
        val page = lamp.childFragmentManager.fragments.filterIsInstance<MonochromeGeatFragment>().single().requireView()
        // Row 4 must set gear 4, saved as duration "4" in the lamp's local property, which started
        // at "2".
        tap(page.findViewById<RecyclerView>(R.id.scene_recycle).row(4))
        waitFor("gear 4 kept") { home.local("ml-00124B00006300").property?.contains("\"duration\":\"4\"") == true }
        assertEquals("4", page.findViewById<TextView>(R.id.number).text)
    }

    @Test
    fun delayOffIsSent() {
        val (_, lamp) = open("13800000064", "00124B00006400")
        lamp.tab(1)
        val page = lamp.childFragmentManager.fragments.filterIsInstance<MonochromeDelayedFragment>().single().requireView()
        // The timer must read 00:00:00 before any delay is sent.
        waitFor("no delay running") { page.findViewById<TextView>(R.id.tv_time).text == "00:00:00" }
        // a quarter turn of the dial: 15 minutes
        val dial = page.findViewById<View>(R.id.csv_time)
        // The drag goes from the top centre of the dial to its right middle. The end point is
        // repeated, so the MOVE and the UP land on the same spot.
        dial.drag(dial.width / 2f to 0f, dial.width.toFloat() to dial.height / 2f, dial.width.toFloat() to dial.height / 2f)
        // The button text is checked before sending, so a failure here points at the dial rather
        // than the send.
        assertEquals("点击发送", page.findViewById<TextView>(R.id.tv_delayed).text)
        tap(page.findViewById(R.id.delayed_click))
        waitFor("the delay command answered") { ShadowToast.getTextOfLatestToast() == "发送成功" }
        // After the success toast, the same label changes to 等待中.
        assertEquals("等待中", page.findViewById<TextView>(R.id.tv_delayed).text)
    }
}
