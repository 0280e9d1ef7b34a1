/*
 * Two home-sharing tests against the test cloud. In the first, the owner shares the home with the
 * friend's account using an SMS code that the cloud issues. The test checks that one share exists,
 * then cancels it and checks the shares and the friend's messages. In the second,
 * SharedOtherActivity shows a token, and three mini-program users join by calling the cloud's join
 * endpoint directly over HTTP. SharedUserListActivity's "enable" and "disable" fragments then
 * disable two of them, enable one again and delete one, with the cloud's user statuses checked
 * after each step.
 */
package com.torbenix.module_home.ui.sharemanager

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.R
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.ui.sharedother.SharedOtherActivity
import com.torbenix.module_home.ui.shareduserlist.SharedUserListActivity
import com.torbenix.module_home.ui.shareduserlist.listall.SharedUserListFragment
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.type
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.CommonDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ShareManageActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun shareWithAnAccountAndCancelIt() {
        val cloud = CloudSession.cloud
        // The friend logs in first and the owner second; the home is then added under the owner's
        // id.
        val friend = CloudSession.login("13800000071")
        val owner = CloudSession.login("13800000072")
        val homeId = runBlocking { HomeRepo.INSTANCE.addHome(owner.id, "共享的家", "home_01") }.dataObject.id

        val share = Robolectric.buildActivity(ShareManageActivity::class.java, Intent().putExtra("home_id", homeId)).setup().get()
        share.type(R.id.et_share_account, friend.account!!)
        share.tap(R.id.tv_share_get_code)
        // The code is read from the cloud after the request, then typed in as a user would.
        waitFor("the SMS code") { cloud.smsCodeOf(friend.account!!) != null }
        share.type(R.id.et_share_code, cloud.smsCodeOf(friend.account!!)!!)
        share.tap(R.id.tv_share)
        val list = share.findViewById<RecyclerView>(R.id.rv_shared_account)
        waitFor("the shared account") { list.adapter!!.itemCount == 1 }
        // single() also checks that exactly one share exists for the home.
        assertEquals(friend.id, cloud.shares.single { it.homeId == homeId }.userId)

        tap(list.row(0).findViewById<TextView>(R.id.tv_cancel_share))
        tap(share.dialog<CommonDialog>("cancel_share").requireView().findViewById(pers.dpal.common.R.id.tv_positive))
        waitFor("the share cancelled") { list.adapter!!.itemCount == 0 }
        assertEquals(0, cloud.shares.count { it.homeId == homeId })
        // The friend has exactly two messages after the share and its cancellation.
        assertEquals(2, cloud.messages.count { it.userId == friend.id })
    }

    @Test
    fun enableDisableAndDeleteMiniProgramUsers() {
        val cloud = CloudSession.cloud
        val owner = CloudSession.login("13800000073")
        val homeId = runBlocking { HomeRepo.INSTANCE.addHome(owner.id, "小程序的家", "home_01") }.dataObject.id
        val code = Robolectric.buildActivity(SharedOtherActivity::class.java, Intent().putExtra("homeid", homeId)).setup().get()
        val token = code.findViewById<TextView>(R.id.tv_share_code)
        // The token must be non-empty before it is put into the join URLs.
        waitFor("the share code") { token.text.isNotEmpty() }
        // Three WeChat users scan it in the mini program.
        val http = OkHttpClient()
        for (name in listOf("甲", "乙", "丙")) {
            // Each join is a blocking call, and its response is closed so the connection is
            // released.
            http.newCall(Request.Builder().url("${cloud.url}qrcode/wx/join?token=${token.text}&nickName=$name").build()).execute().close()
        }

        val screen = Robolectric.buildActivity(SharedUserListActivity::class.java, Intent().putExtra("homeid", homeId)).setup().get()
        // Both lists are looked up by fragment tag; the cast fails if either tag is missing.
        val enabled = screen.supportFragmentManager.findFragmentByTag("enable") as SharedUserListFragment
        val disabled = screen.supportFragmentManager.findFragmentByTag("disable") as SharedUserListFragment
        waitFor("the enabled users") { enabled.rvAdapter.itemCount == 3 }
        fun rows(f: SharedUserListFragment) = f.requireView().findViewById<RecyclerView>(R.id.rv_shared_users)

        // The bar's right action is tapped before each selection of rows.
        screen.tap(pers.dpal.common.R.id.tv_right)
        tap(rows(enabled).row(0)); tap(rows(enabled).row(1))
        tap(enabled.requireView().findViewById(R.id.tv_btn))
        // Disabled users have status 1 in the cloud, so two of three should now have it.
        waitFor("two disabled") { cloud.wxUsers.count { it.homeId == homeId && it.status == 1 } == 2 }
        waitFor("the lists refreshed") { enabled.rvAdapter.itemCount == 1 && disabled.rvAdapter.itemCount == 2 }

        // Switches to the disabled tab before selecting from that list.
        tap(screen.findViewById(R.id.tvDisable))
        screen.tap(pers.dpal.common.R.id.tv_right)
        tap(rows(disabled).row(0))
        tap(disabled.requireView().findViewById(R.id.tv_btn_qy))
        // Enabling one of the two disabled users brings the count of status 0 back to two.
        waitFor("one enabled again") { cloud.wxUsers.count { it.homeId == homeId && it.status == 0 } == 2 }
        waitFor("the lists refreshed") { disabled.rvAdapter.itemCount == 1 }

        screen.tap(pers.dpal.common.R.id.tv_right)
        tap(rows(disabled).row(0))
        tap(disabled.requireView().findViewById(R.id.tv_btn_delete))
        // Deleting the last disabled user leaves two users, both with status 0.
        waitFor("the deletion") { cloud.wxUsers.count { it.homeId == homeId } == 2 }
        assertEquals(listOf(0, 0), cloud.wxUsers.filter { it.homeId == homeId }.map { it.status })
    }
}
