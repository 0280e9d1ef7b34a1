/*
 * Hosts a control core's fragment through LampHome.host and works on the single
 * SwitchControlCoreSwitchFragment among its children. It taps the switch image twice and, after
 * each tap, checks that Room and the shown text agree, and for the on step the cloud record too.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.switchcotrol.SwitchControlCoreSwitchFragment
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
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages), as in DeviceRepoCloudTest: the repo and MQTT singletons keep their database.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore"])
class SwitchControlCoreFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * A control core added with switchState "02" shows "已关闭", turns on with one tap and off again
     * with the next.
     */
    @Test
    fun switchTurnsOnAndOff() {
        val home = LampHome("13800000066", "00124B0000660001")
        val core = home.add(Device("sc1", "控制芯", "0FAA", "0D", "04", zigbeeMac = "00124B0000660002", switchState = "02"))
        // single() fails the test if the core page holds no switch child or more than one.
        val page = LampHome.host(SwitchControlCoreFragment.newInstance(core))
            .childFragmentManager.fragments.filterIsInstance<SwitchControlCoreSwitchFragment>().single().requireView()
        val state = page.findViewById<TextView>(R.id.tv_switch_state)
        // Checked at once, since the off text comes from the stored switchState "02".
        assertEquals("已关闭", state.text)

        tap(page.findViewById(R.id.iv_switch))
        waitFor("the on report") { home.local("sc1").switchState == "01" && state.text == "已开启" }
        assertEquals("01", home.cloud.device("sc1")!!.switchState)

        tap(page.findViewById(R.id.iv_switch))
        waitFor("the off report") { home.local("sc1").switchState == "02" && state.text == "已关闭" }
    }
}
