package com.torbenix.module_user.ui.message.msgdetail

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.cloud.CloudStandIn
import com.torbenix.module_user.R
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.CommonDialog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class MessageDetailActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Opens the message list through its route, as the push handlers and the mine tab do. */
    private fun open(type: Int, name: String): MessageDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        // Navigating with the application context records the started intent on the application's
        // shadow instead of launching it.
        ARouter.getInstance().build("/user/message").withInt("msg_type", type).withString("msg_name", name).navigation(app)
        // The screen is built from the intent ARouter made, so msg_type and msg_name arrive
        // exactly as the route set them.
        return Robolectric.buildActivity(MessageDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun readMessagesByTypeMarkAllReadAndDeleteAll() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000051")
        fun post(type: Int, text: String) {
            // Each message gets a random id, so posting the same text twice still yields two
            // distinct entries.
            cloud.messages += CloudStandIn.Message(UUID.randomUUID().toString(), user.id, type, text)
        }
        post(6, "账号一"); post(6, "账号二"); post(8, "系统一"); post(8, "系统二"); post(8, "系统三")

        val account = open(6, "账号消息")
        val accountList = account.findViewById<RecyclerView>(R.id.rv_msg_detail)
        waitFor("the account messages") { accountList.adapter!!.itemCount == 2 }

        val system = open(8, "系统消息")
        val systemList = system.findViewById<RecyclerView>(R.id.rv_msg_detail)
        waitFor("the system messages") { systemList.adapter!!.itemCount == 3 }
        // Marking messages read is a server call made after the list loads, so it is awaited.
        waitFor("all marked read") { cloud.messages.filter { it.messageType == 8 }.all { it.hasRead == 1 } }
        // Both account messages are still unread, even though their list was opened earlier.
        assertEquals(listOf(0, 0), cloud.messages.filter { it.userId == user.id && it.messageType == 6 }.map { it.hasRead })

        system.tap(pers.dpal.common.R.id.iv_bar_right)
        // The right bar icon opens a CommonDialog tagged "delete_device"; its positive button
        // confirms the deletion.
        tap(system.dialog<CommonDialog>("delete_device").requireView().findViewById(pers.dpal.common.R.id.tv_positive))
        waitFor("the empty list") { systemList.adapter!!.itemCount == 0 }
        // Only the two account messages remain on the server.
        assertEquals(listOf(6, 6), cloud.messages.filter { it.userId == user.id }.map { it.messageType })
    }
}
