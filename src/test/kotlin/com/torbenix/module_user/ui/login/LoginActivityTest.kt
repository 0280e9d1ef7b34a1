package com.torbenix.module_user.ui.login

import android.app.Activity
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.cloud.CloudStandIn
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.forgetpsd.ForgetPsdActivity
import com.torbenix.module_user.ui.inputcode.InputCodeActivity
import com.torbenix.module_user.ui.register.RegisterActivity
import com.torbenix.service_user.db.UserDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.AppHelper
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class LoginActivityTest {

    private lateinit var cloud: CloudStandIn

    @Before
    fun start() {
        cloud = CloudStandIn.start()
        SPUtil.putString(SPUtil.BASE_URL, cloud.url)
    }

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Polls for up to 10 s and fails through check with the awaited step's name. Each round runs
     * the tasks posted to the main looper, then sleeps 10 ms so background work can progress.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Idling the looper is what delivers results that background work posts to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    // The screens drop a second tap within 500 ms (IdsUtils.isFastClick).
    private fun Activity.tap(id: Int) = Thread.sleep(600).also { findViewById<TextView>(id).performClick() }

    /** From the register screen to the code screen, which it starts for a result; returns that screen. */
    private fun codeScreen(from: Activity): InputCodeActivity {
        lateinit var intent: android.content.Intent
        // the screens started before it (the main screen after a registration) are passed over
        waitFor("the code screen") {
            // Each read of nextStartedActivity removes that intent from the queue, so intents
            // ahead of the code screen are dropped. The sequence ends at the first null, and the
            // matching intent is kept for the build below.
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == InputCodeActivity::class.java.name }
                ?.also { intent = it } != null
        }
        // Building from the captured intent gives the code screen the extras its starter put in,
        // including "type".
        return Robolectric.buildActivity(InputCodeActivity::class.java, intent).setup().get()
    }

    @Test
    fun registerWithSmsCodeThenLogInWrongPasswordAndEmptyAccount() {
        // Each test uses its own number so their accounts stay apart.
        val phone = "13800000001"
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<CheckBox>(R.id.cb_checked).isChecked = true
        register.type(R.id.et_register_account, phone)
        register.tap(R.id.tv_register_obtain_code)
        val input = codeScreen(register)
        // The code screen reads its purpose from the "type" extra; the default 0 makes this fail
        // if the extra is missing.
        assertEquals(InputCodeActivity.TYPE_REGISTER, input.intent.getIntExtra("type", 0))
        input.type(R.id.et_code, cloud.smsCodeOf(phone)!!)
        input.type(R.id.et_password, "secret1")
        input.tap(R.id.tv_confirm)
        waitFor("the registration") { input.isFinishing }
        // Finishing with RESULT_OK is how the code screen answers the register screen that started
        // it for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(input).resultCode)
        // A stored token shows that the registration also logged the account in.
        assertTrue(SPUtil.getString("user_token").isNotEmpty())

        // Logged out, then in again with the new account.
        SPUtil.putString("user_token", "")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // After the registration, the login screen opens with cb_checked already ticked.
        assertTrue(login.findViewById<CheckBox>(R.id.cb_checked).isChecked)

        login.type(R.id.et_login_account, "")
        login.type(R.id.et_login_psd, "secret1")
        login.tap(R.id.tv_login)
        // This is checked right after the tap with no wait, so the empty-account toast must be
        // raised inside the click handler itself.
        assertEquals(login.getString(R.string.login_account_hint), ShadowToast.getTextOfLatestToast())

        login.type(R.id.et_login_account, phone)
        login.type(R.id.et_login_psd, "wrong!")
        login.tap(R.id.tv_login)
        // The refusal comes from the server call, so its toast text is awaited rather than read at
        // once.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertFalse(login.isFinishing)
        // A refused login leaves the token empty, as it was cleared above.
        assertTrue(SPUtil.getString("user_token").isEmpty())

        login.type(R.id.et_login_psd, "secret1")
        login.tap(R.id.tv_login)
        waitFor("the login") { login.isFinishing }
        val userId = SPUtil.getString(SPUtil.USER_ID)
        assertEquals(phone, SPUtil.getString("user_account"))
        assertTrue(SPUtil.getString("user_token").isNotEmpty())
        // first() takes the Room flow's current value; the row is found under the user id that the
        // login saved.
        val stored = runBlocking { UserDatabase.getInstance(AppHelper.getContext()).userDao().getUserById(userId).first() }
        assertEquals(phone, stored?.account)
        val toLogin = ARouter.getInstance().build("/user/login")
        // completion() resolves the path through ARouter's route table and fills in destination,
        // which shows "/user/login" is registered to LoginActivity.
        LogisticsCenter.completion(toLogin)
        assertEquals(LoginActivity::class.java, toLogin.destination)
    }

    @Test
    fun resetForgottenPasswordThenLogInWithTheNewOne() {
        val phone = "13800000002"
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<CheckBox>(R.id.cb_checked).isChecked = true
        register.type(R.id.et_register_account, phone)
        register.tap(R.id.tv_register_obtain_code)
        codeScreen(register).apply {
            type(R.id.et_code, cloud.smsCodeOf(phone)!!)
            type(R.id.et_password, "first1")
            tap(R.id.tv_confirm)
            waitFor("the registration") { isFinishing }
        }
        // The token and user id are both cleared, so the reset runs while logged out.
        SPUtil.putString("user_token", "")
        SPUtil.putString(SPUtil.USER_ID, "")

        val forget = Robolectric.buildActivity(ForgetPsdActivity::class.java).setup().get()
        forget.type(R.id.et_forget_account, phone)
        forget.tap(R.id.tv_forget_next)
        val input = codeScreen(forget)
        input.type(R.id.et_code, "000000")
        input.type(R.id.et_password, "second2")
        input.tap(R.id.tv_confirm)
        waitFor("the wrong code's refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // The same code screen is retried with the real code; the password field still holds
        // "second2".
        input.type(R.id.et_code, cloud.smsCodeOf(phone)!!)
        input.tap(R.id.tv_confirm)
        waitFor("the reset") { input.isFinishing }

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.et_login_account, phone)
        login.type(R.id.et_login_psd, "first1")
        login.tap(R.id.tv_login)
        // The old password is refused after the reset, which shows the server really replaced it.
        waitFor("the old password's refusal") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        login.type(R.id.et_login_psd, "second2")
        login.tap(R.id.tv_login)
        waitFor("the login") { login.isFinishing }
        assertEquals(phone, SPUtil.getString("user_account"))
    }
}
