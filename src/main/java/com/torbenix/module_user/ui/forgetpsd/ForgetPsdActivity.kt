/*
 * Checks the phone number, asks for an SMS code through the view model, then opens
 * InputCodeActivity in reset mode. When that screen returns OK, this flow ends. The type is read
 * once in initView and decides two things: whether the account field is pre-filled and locked, and
 * what happens on return.
 */
package com.torbenix.module_user.ui.forgetpsd

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.inputcode.InputCodeActivity
import com.torbenix.module_user.ui.login.LoginActivity
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.manager.ActivityManager
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.PhoneUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * Reset a password by SMS code. `type` 1: a logged-in user changes theirs (the account is given, and the
 * session ends with the reset, so login follows); otherwise from the login screen.
 */
class ForgetPsdActivity : BaseViewModelActivity<ForgetPsdViewModel>() {

    private var type = 0

    override fun getLayoutId() = R.layout.activity_forget_psd

    override fun initView() {
        // Any value other than 1, including a missing extra (0), takes the login-screen path.
        type = intent.getIntExtra("type", 0)
        if (type == 1) {
            findViewById<TextView>(R.id.tv_forget_title).setText(R.string.forget_psd_change_title)
            findViewById<EditText>(R.id.et_forget_account).apply {
                // The account comes from SP "user_account" and editing is disabled, so the code
                // can only go to that number.
                setText(SPUtil.getString("user_account"))
                isEnabled = false
            }
        }
    }

    override fun initData() {}

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_forget_next).setOnClickListener {
            // The tap goes on only when isFastClick returns true; otherwise it is dropped, which
            // stops repeated taps from sending several code requests.
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            val phone = findViewById<EditText>(R.id.et_forget_account).text.toString().trim()
            // An invalid number shows a hint and sends nothing.
            if (!PhoneUtils.isMobileNONumber(phone)) {
                ToastUtils.showToast(R.string.forget_psd_phone_hint)
                return@setOnClickListener
            }
            safeLaunch {
                val response = viewModel.obtainCode(phone)
                // The server's message is shown whether or not the request succeeded.
                ToastUtils.showToast(response.msg)
                if (response.success) {
                    val intent = Intent(this@ForgetPsdActivity, InputCodeActivity::class.java)
                    intent.putExtra("phone", phone)
                    intent.putExtra("type", InputCodeActivity.TYPE_RESET)
                    // onActivityResult does not check the request code 0, so any OK result from
                    // this screen counts.
                    startActivityForResult(intent, 0)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed code entry leaves the user here to try again.
        if (resultCode != Activity.RESULT_OK) return
        if (type == 1) {
            val intent = Intent(this, LoginActivity::class.java)
            // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task with
            // nothing under it; ActivityManager's exit() is called right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            ActivityManager.getInstance().exit()
        } else {
            // From the login path, finishing returns to the screen that opened this one.
            finish()
        }
    }
}
