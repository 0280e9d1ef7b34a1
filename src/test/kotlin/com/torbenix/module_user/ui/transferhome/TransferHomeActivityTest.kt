package com.torbenix.module_user.ui.transferhome

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.login.LoginActivity
import com.torbenix.service_home.db.HomeDatabase
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.type
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.AppHelper
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class TransferHomeActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun transferAHomeToAnotherAccount() {
        val cloud = CloudSession.cloud
        val target = CloudSession.login("13800000061")
        val owner = CloudSession.login("13800000062")
        // addHome's response carries the created home in dataObject; this is the home that will be
        // transferred.
        val home = runBlocking { HomeRepo.INSTANCE.addHome(owner.id, "要转出的家", "home_01") }.dataObject
        runBlocking { HomeRepo.INSTANCE.addHome(owner.id, "留下的家", "home_02") }

        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/user/transferhome").withString("homeId", home.id).navigation(app)
        // Built from the intent ARouter recorded, so the "homeId" extra arrives as the route set
        // it.
        val transfer = Robolectric.buildActivity(TransferHomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        transfer.type(R.id.et_account, target.account!!)
        transfer.tap(R.id.tv_get_verification)
        waitFor("the SMS code") { cloud.smsCodeOf(target.account!!) != null && ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        transfer.type(R.id.et_verification, "111111")
        transfer.tap(R.id.tv_sure)
        waitFor("the wrong code's refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        transfer.type(R.id.et_verification, cloud.smsCodeOf(target.account!!)!!)
        transfer.tap(R.id.tv_sure)
        waitFor("the login screen") { shadowOf(transfer).peekNextStartedActivity() != null }
        val next = shadowOf(transfer).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // The server now lists the target as the owner of the transferred home.
        assertEquals(target.id, cloud.homes.first { it.id == home.id }.ownerId)
        // The local row is removed asynchronously, so the query is repeated on the IO dispatcher
        // until it returns null.
        waitFor("the home gone from this phone") {
            runBlocking(Dispatchers.IO) { HomeDatabase.getInstance(AppHelper.getContext()).homeDao().getHomeNoFlow(home.id) } == null
        }
        // Exactly one type-6 message reaches the target account.
        assertEquals(1, cloud.messages.count { it.userId == target.id && it.messageType == 6 })
    }

    /** A transfer that cannot reach the server says so, and the screen stays. */
    @Test
    @Config(instrumentedPackages = ["com.torbenix.module_user.ui.transferhome"]) // a sandbox of its own: the app's client is made here, with no server behind it
    fun aTransferThatCannotReachTheServerSaysSo() {
        // Binding port 0 picks a free loopback port; use() closes the socket at once, so
        // connections to that port are refused.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        // The app is pointed at the closed port, so every request fails to connect.
        SPUtil.putString(SPUtil.BASE_URL, "http://${InetAddress.getLoopbackAddress().hostAddress}:$port/")
        val app = RuntimeEnvironment.getApplication()
        // Built directly, with a home id that exists on no server and no login, since the request
        // fails before any server could check it.
        val transfer = Robolectric.buildActivity(TransferHomeActivity::class.java,
            Intent(app, TransferHomeActivity::class.java).putExtra("homeId", "h-offline")).setup().get()
        transfer.type(R.id.et_account, "13800000063")
        transfer.type(R.id.et_verification, "123456")
        transfer.tap(R.id.tv_sure)
        // The failure is reported with the app's common_http_error string.
        waitFor("the network error") { ShadowToast.getTextOfLatestToast() == transfer.getString(R.string.common_http_error) }
        assertFalse(transfer.isFinishing)
    }
}
