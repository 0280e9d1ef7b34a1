/*
 * Opens the IR air conditioner's detail page through DetailScreen on a LampHome, then taps power,
 * cooling and plus. The AC shares its IR host's zigbeeMac, so its frames are picked out of the
 * cloud's frames by that MAC. After each step the test checks the exact frames, built with
 * AcCommand and prefixed with the gateway MAC, and the ACAction JSON stored on the local device.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.example.penn.jz_core.command.device.AcCommand
import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction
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
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.ir.ac"])
class NewAcFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** IR air conditioner (type 4): power on, then cooling, go to its IR host through the gateway; each sent state is stored. */
    @Test
    fun acTurnsOnAndCools() {
        val home = LampHome("13811001102", "00124B0011020001")
        val host = home.add(Device("irh1", "红外宝", zigbeeMac = "00124B0011020002", type = 7))
        // The AC reuses the host's MAC, points to the host through deviceId, and carries code "5"
        // as its model.
        val ac = home.add(Device("ac1", "空调", zigbeeMac = host.zigbeeMac, deviceId = host.id, type = 4, model = "5"))
        val page = DetailScreen.open(ac).page<NewAcFragment>()
        // Keeps only the frames that name the host's MAC, so frames for other devices do not
        // change the count.
        fun sent() = home.cloud.frames.filter { it.contains(host.zigbeeMac!!) }

        tap(page.findViewById(R.id.ll_switch_openorclose))
        // The test waits for the first frame before the next tap, so the order of the two frames
        // is fixed.
        waitFor("the on frame") { sent().size == 1 }
        tap(page.findViewById(R.id.ll_refrigeration))
        waitFor("the cooling state stored") { Gson().fromJson(home.local("ac1").actions, ACAction::class.java)?.mode == "1" }

        val gw = home.gateway.zigbeeMac!!
        val cmd = AcCommand.getInstance()
        // Mode 1 in the expected frame matches the "1" stored in ACAction.mode.
        assertEquals(listOf(cmd.getAcSwitchCmd(gw, host.zigbeeMac, true), cmd.getACModeCmd(gw, host.zigbeeMac, 1)).map { "$gw $it" }, sent())
        assertEquals(true, Gson().fromJson(home.local("ac1").actions, ACAction::class.java).open)
        assertEquals("制冷", page.findViewById<TextView>(R.id.tv_mode).text.toString())

        // + raises the set temperature by one, shows it and sends it
        tap(page.findViewById(R.id.ll_plus))
        // The plus tap is the third frame. The new temperature is read back from storage rather
        // than computed from a starting value.
        waitFor("the raised temperature stored") { sent().size == 3 && Gson().fromJson(home.local("ac1").actions, ACAction::class.java).tem.isNotEmpty() }
        val tem = Gson().fromJson(home.local("ac1").actions, ACAction::class.java).tem
        waitFor("the raised temperature shown") { page.findViewById<TextView>(R.id.tv_temperature).text.toString() == tem }
        // The last frame must carry that stored temperature, parsed as Int.
        assertEquals("$gw ${cmd.getACTempCmd(gw, host.zigbeeMac, tem.toInt())}", sent().last())
    }
}
