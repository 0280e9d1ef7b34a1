/*
 * Robolectric tests that deliver push messages to the app as JPush message-received broadcasts
 * aimed at its own package, then check what each message type leaves behind. push sends the
 * broadcast and drains the main looper so receivers have run before the assertions. As exercised
 * here, type 010102 clears the stored login and toasts the content. Type 030302 saves the joined
 * device into the device database. Type 050102 drops the named home and sends the user to login.
 * ARouter is destroyed after each test.
 */
package com.example.jpushdemo

import android.app.Application
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_user.ui.login.LoginActivity
import com.torbenix.service_home.db.HomeDatabase
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession
import com.torbenix.testing.LampHome.Companion.io
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class PushMessageReceiverTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun reset() = ARouter.getInstance().destroy()

    private fun push(extra: String) {
        app.sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_EXTRA, extra))
        // The broadcast is queued on the main looper; without idling, the assertions would run
        // before any receiver handled it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun registrationAndForcedLogout() {
        JPushInterface.init(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Once init has been processed, the id JPush reports must already be stored under
        // REGISTRATION_ID.
        assertEquals(JPushInterface.getRegistrationID(app), SPUtil.getString(SPUtil.REGISTRATION_ID))

        SPUtil.putString("user_token", "t1")
        SPUtil.putString("user_account", "13800000000")
        SPUtil.putString("user_id", "u1")
        push("""{"type":"010102","content":"账号已在其他设备登录"}""")
        // All three login keys must read back as empty strings after the forced logout.
        assertEquals(listOf("", "", ""), listOf("user_token", "user_account", "user_id").map { SPUtil.getString(it) })
        assertEquals("账号已在其他设备登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun autoJoinedDeviceIsSavedThroughTheDeviceService() {
        val joined = JSONObject().put("id", "d9").put("name", "客厅灯").put("deviceMac", "00124B0001").put("switchState", "01")
        push(JSONObject().put("type", "030302").put("content", joined.toString()).toString())
        val dao = DeviceDatabase.getInstance(app).deviceDao()
        var saved: Device? = null
        // The device is saved asynchronously, so this polls up to 50 times, 100 ms apart (about 5
        // s). runCatching treats a failed query as not yet saved.
        for (i in 0 until 50) {
            saved = runBlocking(Dispatchers.IO) { runCatching { dao.getDeviceNotFlow("d9") }.getOrNull() }
            if (saved != null) break
            Thread.sleep(100)
        }
        assertEquals("客厅灯", saved?.name)
        assertEquals("00124B0001", saved?.deviceMac)
    }

    @Test
    fun deletedCurrentHomeIsDroppedAndTheUserSentToLogin() {
        val user = CloudSession.login("13800000091")
        // Two homes are created so that after one is deleted, the survivor proves only the named
        // home was removed.
        val kept = io { HomeRepo.INSTANCE.addHome(user.id, "老家", "home_01") }.dataObject.id
        val gone = io { HomeRepo.INSTANCE.addHome(user.id, "朋友的家", "home_01") }.dataObject.id
        // The home about to be deleted is marked as current, which is the case this test expects
        // to end in a logout.
        SPUtil.putString(SPUtil.HOME_ID, gone)
        push(JSONObject().put("type", "050102").put("content", gone).toString())
        val homes = HomeDatabase.getInstance(app).homeDao()
        // Waits until the local home list for this user holds only the kept home.
        CloudSession.waitFor("the home dropped") { io { homes.getHomeList(user.id) }.map { it.id } == listOf(kept) }
        assertEquals("", SPUtil.getString("user_token"))
        assertEquals("分享家庭被取消", ShadowToast.getTextOfLatestToast())
        // Drains every activity start recorded on the application and checks that LoginActivity
        // appears among them, in whatever order.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(LoginActivity::class.java.name in started)
    }
}
