/*
 * Checks a clothes hanger's detail page, which starts with switchState "02" and so shows the light
 * as off. A tap on the extra button must bring back an on report that relabels the page and sets
 * the cloud copy to "01". The right button must send the height frame. That frame is built with
 * ClothesHangerCommand itself and prefixed by the gateway MAC, matching how the cloud records
 * frames.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.clotheshanger

import android.widget.TextView
import com.example.penn.jz_core.command.device.ClothesHangerCommand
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
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.clotheshanger"])
class ClothesHangerFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Clothes hanger (0FAA0C02): its light goes on through the gateway and reports back; "下降" lowers it. */
    @Test
    fun hangerLightsUpAndLowers() {
        val home = LampHome("13811001103", "00124B0011030001")
        val hanger = home.add(Device("ch1", "晾衣架", "0FAA", "0C", "02", zigbeeMac = "00124B0011030002", switchState = "02"))
        val page = DetailScreen.open(hanger).page<ClothesHangerFragment>()
        val state = page.findViewById<TextView>(R.id.tv_device_state)
        // The off label is read at once, since it comes from the switchState the device was
        // created with.
        assertEquals("照明已关闭", state.text.toString())

        tap(page.findViewById(R.id.tv_button_extra))
        waitFor("the light's on report") { state.text.toString() == "照明已开启" }
        // The cloud copy must also read "01" after the report, not only the label.
        assertEquals("01", home.cloud.device("ch1")!!.switchState)
        tap(page.findViewById(R.id.tv_button_right))
        val gw = home.gateway.zigbeeMac!!
        // The frame is built with the arguments the page is expected to use and then matched as
        // one whole string.
        val down = "$gw " + ClothesHangerCommand.getInstance().getClothesHangerHeightCmd(gw, hanger.zigbeeMac, 4)
        waitFor("the down frame") { home.cloud.frames.contains(down) }
    }
}
