/*
 * Tests the activity a tapped push notification opens. open stores a token and nests the type and
 * content JSON inside the JMessageExtra payload. It then starts OpenClickActivity and gathers
 * started intents until that activity is finishing and the expected screen was started last. The
 * cases cover a system message reaching MessageDetailActivity with msg_type 8, with at most
 * MainActivity before it. They also cover MainActivity opening first after an activity was left
 * stopped, and a device-log message handing the stored device to DeviceLogActivity.
 */
package com.torbenix.kshome.receiver

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.kshome.EJoyApplication
import com.torbenix.kshome.ui.main.MainActivity
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicelog.DeviceLogActivity
import com.torbenix.module_user.ui.message.msgdetail.MessageDetailActivity
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.util.SPUtil

// A sandbox of its own (instrumentedPackages): the repo singletons keep the database they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = EJoyApplication::class, instrumentedPackages = ["com.torbenix.kshome.receiver"])
class OpenClickActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Opens a notification of [type] about [content] and returns the intents it started, the [screen] last. */
    private fun open(type: String, content: String, screen: Class<*>): List<Intent> {
        // A token is stored before each open so the notification is handled with a logged-in
        // session.
        SPUtil.putString("user_token", "t1")
        val extras = JSONObject().put("type", type).put("content", content).toString()
        // n_extras holds the type/content JSON as a string nested inside the outer payload, not as
        // an object.
        val payload = JSONObject().put("msg_id", "m1").put("n_title", "通知").put("n_extras", extras).toString()
        val landing = Robolectric.buildActivity(OpenClickActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OpenClickActivity::class.java).putExtra("JMessageExtra", payload)).setup().get()
        // in the background the main screen opens first, under the list
        val started = mutableListOf<Intent>()
        // Intents are accumulated across polling rounds, reversed per batch into start order, so
        // earlier starts are kept and the wanted screen ends up last.
        CloudSession.waitFor(screen.simpleName) {
            // Robolectric hands the started activities back newest first
            started += generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().asReversed()
            landing.isFinishing && started.lastOrNull()?.component?.className == screen.name
        }
        return started
    }

    @Test
    fun openingASystemMessageNotificationLandsOnTheMessageList() {
        val started = open("070101", "系统升级", MessageDetailActivity::class.java)
        val list = started.last()
        assertEquals(MessageDetailActivity::class.java.name, list.component!!.className)
        // After removing MainActivity from the distinct earlier screens, nothing may remain, so
        // the main screen is the only thing allowed before the list.
        assertEquals(started.dropLast(1).map { it.component!!.className }.distinct() - MainActivity::class.java.name, emptyList<String>())
        // The default 0 would mean the extra is missing; type 070101 must arrive as msg_type 8.
        assertEquals(8, list.getIntExtra("msg_type", 0))
    }

    /** A screen paused and resumed behind a dialog-style one, then left: the app is in the background, so main opens first. */
    @Test
    fun openedInTheBackgroundAfterADialogTheMainScreenOpensFirst() {
        // An activity is paused, resumed, paused again and stopped without finishing, leaving the
        // app with nothing in the foreground before the notification opens.
        Robolectric.buildActivity(Activity::class.java).setup().pause().resume().pause().stop()
        val started = open("070101", "系统升级", MessageDetailActivity::class.java)
        assertEquals(MainActivity::class.java.name, started.first().component!!.className)
    }

    @Test
    fun openingADeviceLogNotificationShowsThatDevicesLog() {
        val lamp = Device("d40", "卧室灯", "0FAA", "0B", "02", zigbeeMac = "00124B0000000040")
        // The insert runs on its own thread and is joined, so the row is stored before the
        // notification asks for it.
        Thread { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(lamp) }.apply { start(); join() }
        val log = open("040401", "d40", DeviceLogActivity::class.java).last()
        // The notification content is the device id; the started intent must carry the matching
        // Device as a parcelable.
        assertEquals("d40", log.getParcelableExtra<Device>("device_log")?.id)
        val screen = Robolectric.buildActivity(DeviceLogActivity::class.java, log).setup().get()
        // The log screen built from that intent must show the stored device's name.
        assertEquals("卧室灯", screen.findViewById<TextView>(R.id.tv_device).text.toString())
    }
}
