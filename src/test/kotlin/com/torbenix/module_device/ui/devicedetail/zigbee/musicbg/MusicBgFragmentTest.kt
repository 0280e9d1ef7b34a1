/*
 * Drives the background-music detail page as the device card opens it. It taps the page's middle
 * and right keys and, for each tap, waits until the gateway frame that MusicBackgroundCommand
 * builds shows up among the cloud's frames, checking the playing state in between.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.musicbg

import android.widget.TextView
import com.example.penn.jz_core.command.device.MusicBackgroundCommand
import com.example.penn.jz_core.command.device.MusicBackgroundCommand.DeviceControl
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
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.musicbg"])
class MusicBgFragmentTest {

    /**
     * ARouter is a process-wide singleton, so destroying it after each test keeps routing state
     * from carrying into the next test.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Background music (0FE60203): play, then next song, go to it through the gateway. */
    @Test
    fun playsAndSkips() {
        val home = LampHome("13811001105", "00124B0011050001")
        val music = home.add(Device("mb1", "背景音乐", "0FE6", "02", "03", zigbeeMac = "00124B0011050002"))
        val page = DetailScreen.open(music).page<MusicBgFragment>()
        val gw = home.gateway.zigbeeMac!!
        // Rebuilds the exact text the cloud records for a control: the gateway MAC, one space,
        // then the command MusicBackgroundCommand makes from this gateway, this device's MAC and
        // the given control. A recorded frame therefore matches only if every field agrees.
        fun frame(control: DeviceControl) = "$gw " + MusicBackgroundCommand.getInstance().getControlCmd(gw, music.zigbeeMac, "", control)

        tap(page.findViewById(R.id.tv_button_middle))
        waitFor("the play frame") { home.cloud.frames.contains(frame(DeviceControl.PLAY)) }
        // Checked only after the play frame has arrived, so the text is the state the page shows
        // once play has gone out.
        assertEquals("播放中", page.findViewById<TextView>(R.id.tv_device_state).text.toString())
        tap(page.findViewById(R.id.tv_button_right))
        waitFor("the next-song frame") { home.cloud.frames.contains(frame(DeviceControl.NEXT_MUSIC)) }
    }
}
