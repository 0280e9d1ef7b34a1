/*
 * Runs one camera's alarm features end to end against the camera cloud held by CameraHome. The
 * verify code is fetched first, then AlarmListViewModel lists a day of alarms. One alarm is marked
 * read and another deleted, and the list is fetched again. AlarmSoundActivity then saves a sound
 * choice, which is checked on the cloud's copy of the camera.
 */
package com.torbenix.module_oblatix

import android.content.Intent
import android.widget.RadioGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_oblatix.ui.alarmlist.AlarmListViewModel
import com.torbenix.module_oblatix.ui.alarmsound.AlarmSoundActivity
import com.torbenix.testing.CameraHome
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.AESUtils
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_oblatix"])
class AlarmTest {

    @After
    fun reset() {
        ARouter.getInstance().destroy()
    }

    /** A camera's alarms are listed (with its verify code from the server), one marked read, one deleted; the alarm sound set. */
    @Test
    fun alarmsListedMarkedReadDeletedAndSoundSet() {
        val home = CameraHome("13900000341")
        val camera = home.shown(home.openList()).first()
        // The server keeps the verify code encrypted with AESUtils. fetchVideoCode brings it back
        // into camera.code, which the alarm calls below use.
        home.cameras.verifyCodes[camera.deviceSerial] = AESUtils.encrypt("ABCDEF")
        val vm = AlarmListViewModel()
        val alarms = runBlocking {
            camera.code = vm.fetchVideoCode(camera).first().dataObject
            // The alarm window runs from one day ago to now.
            val begin = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
            // A lambda, so the same query can run before and after the changes.
            val list = { vm.getAlarmList(camera, 0, 10, begin, Calendar.getInstance()) }
            val first = list().first()
            assertEquals(3, first.size)
            // The first alarm is marked read, and the second is deleted on the next line.
            assertTrue(vm.setAlarmStatus(mutableListOf(first[0].alarmId)).first())
            assertTrue(vm.deleteAlarms(listOf(first[1].alarmId)).first())
            list().first()
        }
        // Of the three alarms, the second is gone. That leaves the first (marked read, 1) and then
        // the third (unread, 0).
        assertEquals(listOf(1, 0), alarms.map { it.isRead })

        val sound = Robolectric.buildActivity(AlarmSoundActivity::class.java, Intent().putExtra("camera", camera)).setup().get()
        sound.findViewById<RadioGroup>(R.id.rg_sound).check(R.id.rb_sound_long)
        sound.tap(R.id.tv_save)
        CloudSession.waitFor("the sound set") { sound.isFinishing }
        // Choosing rb_sound_long is stored as alarmSound 1 on the cloud's camera.
        assertEquals(1, home.cameras.cameras.single { it.deviceSerial == camera.deviceSerial }.alarmSound)
    }
}
