package com.torbenix.kshome.receiver

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.kshome.EJoyApplication
import com.torbenix.kshome.ui.main.MainActivity
import com.torbenix.module_user.ui.message.msgdetail.MessageDetailActivity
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

@RunWith(RobolectricTestRunner::class)
@Config(application = EJoyApplication::class)
class OpenClickActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun openingASystemMessageNotificationLandsOnTheMessageList() {
        SPUtil.putString("user_token", "t1")
        val extras = JSONObject().put("type", "070101").put("content", "系统升级").toString()
        val payload = JSONObject().put("msg_id", "m1").put("n_title", "通知").put("n_extras", extras).toString()
        val landing = Robolectric.buildActivity(OpenClickActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OpenClickActivity::class.java).putExtra("JMessageExtra", payload)).setup().get()
        // in the background the main screen opens first, under the list
        val started = mutableListOf<Intent>()
        CloudSession.waitFor("the message list") {
            // Robolectric hands the started activities back newest first
            started += generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().asReversed()
            landing.isFinishing && started.lastOrNull()?.component?.className == MessageDetailActivity::class.java.name
        }
        val list = started.last()
        assertEquals(MessageDetailActivity::class.java.name, list.component!!.className)
        assertEquals(started.dropLast(1).map { it.component!!.className }.distinct() - MainActivity::class.java.name, emptyList<String>())
        assertEquals(8, list.getIntExtra("msg_type", 0))
    }
}
