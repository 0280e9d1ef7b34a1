/*
 * Checks that a spoken command handed over through VoiceAppStandIn switches on a stored lamp by
 * its name. A LampHome with one lamp at switchState 02 is seeded, speech is set up on a bare
 * FragmentActivity with a fresh IndexViewModel, and the test waits until the lamp's local row
 * reads 01.
 */
package com.torbenix.kshome.ui.util

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.VoiceAppStandIn
import com.torbenix.kshome.EJoyApplication
import com.torbenix.kshome.ui.index.IndexViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = EJoyApplication::class, instrumentedPackages = ["com.torbenix.kshome"])
class VoiceCommandTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun openingADeviceByNameFromTheVoiceAppTurnsItOn() {
        val home = LampHome("13900000003", "00124B00VOICE1")
        val lamp = home.add(Device("voice-lamp", "客厅灯", "0FAA", "0D", "04", zigbeeMac = "00124B00VOICE2", switchState = "02", type = 1))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // initSpeech runs before say(), and the command text contains the lamp's name 客厅灯 as added
        // above.
        moJingUtil().initSpeech(activity, IndexViewModel())

        VoiceAppStandIn.say(activity, "打开客厅灯")
        CloudSession.waitFor("the lamp on") { home.local(lamp.id).switchState == "01" }
    }
}
