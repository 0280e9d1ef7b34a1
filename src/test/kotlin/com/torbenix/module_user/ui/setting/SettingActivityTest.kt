package com.torbenix.module_user.ui.setting

import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.login.LoginActivity
import com.torbenix.module_user.ui.personalsetting.PersonalSettingActivity
import com.torbenix.service_user.db.UserDatabase
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import layout.SelectOptionsDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.AppHelper
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SettingActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Blocks on the IO dispatcher and returns the Room flow's current value, which is null once
     * the row is deleted.
     */
    private fun storedUser(id: String) =
        runBlocking(Dispatchers.IO) { UserDatabase.getInstance(AppHelper.getContext()).userDao().getUserById(id).first() }

    @Test
    fun changeNicknameAndGenderThenLogOut() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000041")

        // The logged-in User is handed to the screen under the "user" extra.
        val personal = Robolectric.buildActivity(PersonalSettingActivity::class.java, Intent().putExtra("user", user)).setup().get()
        personal.tap(R.id.rl_nickname)
        val nickname = personal.dialog<SimpleEditDialog>("nickname")
        nickname.requireView().findViewById<EditText>(pers.dpal.common.R.id.et_dialog_content).setText("小明")
        tap(nickname.requireView().findViewById(pers.dpal.common.R.id.tv_positive))
        personal.tap(R.id.rl_gender)
        val gender = personal.dialog<SelectOptionsDialog>("select_gender")
        // Taps the second row of the options list; the asserted gender "1" belongs to that choice.
        tap(gender.requireView().findViewById<LinearLayout>(pers.dpal.common.R.id.ll_options).getChildAt(1))
        personal.tap(R.id.tv_save)
        waitFor("the saved profile") { personal.isFinishing }
        // The server's record for the account, read here and read again for its token after the
        // logout.
        val server = cloud.users.first { it.id == user.id }
        assertEquals("小明" to "1", server.nickName to server.gender)
        // The same pair must also be in the local database, so saving updates both copies.
        assertEquals("小明" to "1", storedUser(user.id)!!.let { it.nickName to it.gender })

        val setting = Robolectric.buildActivity(SettingActivity::class.java, Intent().putExtra("user", user)).setup().get()
        setting.tap(R.id.cv_logout)
        // The logout confirmation is the CommonDialog tagged "unBindingGateway"; its positive
        // button goes ahead.
        tap(setting.dialog<CommonDialog>("unBindingGateway").requireView().findViewById(pers.dpal.common.R.id.tv_positive))
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitFor("the login screen") { shadowOf(setting).peekNextStartedActivity() != null }
        val next = shadowOf(setting).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // The clear-task flag removes the screens behind the login screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", SPUtil.getString("user_token"))
        assertEquals("", SPUtil.getString(SPUtil.USER_ID))
        assertNull(storedUser(user.id))
        assertEquals("", server.token)
    }
}
