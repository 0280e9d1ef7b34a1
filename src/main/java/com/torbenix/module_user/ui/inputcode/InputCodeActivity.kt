/*
 * Finishes a registration or password reset with a texted code: phone and type come from the
 * Intent, a 60-second resend lock starts at once, and confirm sends code and password through
 * InputCodeViewModel. timeJob holds the one running countdown, so each start cancels the one
 * before.
 */
package com.torbenix.module_user.ui.inputcode

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_user.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import pers.dpal.common.arouter.APP_MAIN
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

/**
 * Enter the SMS code sent to `phone` and a password: `type` 1 registers the phone (bound to `openId`/`platform`
 * when given), 2 resets its password. Returns RESULT_OK when done.
 */
class InputCodeActivity : BaseViewModelActivity<InputCodeViewModel>() {

    companion object {
        const val TYPE_REGISTER = 1
        const val TYPE_RESET = 2
    }

    private var phone = ""
    private var type = TYPE_REGISTER
    /**
     * Null before the first countdown starts; countDown and stopCountDown cancel it, so only one
     * loop edits the resend label.
     */
    private var timeJob: Job? = null

    override fun getLayoutId() = R.layout.activity_input_code

    override fun initView() {
        phone = intent.getStringExtra("phone") ?: ""
        // Any value other than TYPE_REGISTER, not only TYPE_RESET, takes the reset label here and
        // the reset request in confirm.
        type = intent.getIntExtra("type", TYPE_REGISTER)
        findViewById<TextView>(R.id.tv_code_phone).text = getString(R.string.input_code_sent, phone)
        findViewById<TextView>(R.id.tv_confirm).setText(if (type == TYPE_REGISTER) R.string.input_code_register else R.string.input_code_reset)
    }

    override fun initData() {
        countDown()
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_resend).setOnClickListener {
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            // The lock starts before the request goes out, and a refusal lifts it at once through
            // stopCountDown.
            countDown()
            safeLaunch {
                val response = viewModel.obtainCode(phone)
                ToastUtils.showToast(response.msg)
                if (!response.success) stopCountDown()
            }
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (IdsUtils.isFastClick()) confirm()
        }
    }

    private fun confirm() {
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        // Unlike the code, the password is not trimmed, so spaces count toward its length.
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        if (code.isEmpty()) {
            ToastUtils.showToast(R.string.input_code_hint)
            return
        }
        // "abc12" (5 characters) is refused with a hint, and nothing is sent.
        if (password.length < 6) {
            ToastUtils.showToast(R.string.input_code_password_hint)
            return
        }
        CommonLoadingDialog.show(this)
        safeLaunch {
            // The finally closes the loading dialog even if the request throws; the exception
            // still leaves this coroutine and skips the toast.
            val response = try {
                if (type == TYPE_REGISTER) {
                    // Without the extras, openId goes as an empty string and platform as 0.
                    viewModel.register(phone, password, code, intent.getStringExtra("openId") ?: "", intent.getIntExtra("platform", 0))
                } else {
                    viewModel.resetPassword(phone, password, code)
                }
            } finally {
                CommonLoadingDialog.dismiss()
            }
            ToastUtils.showToast(response.msg)
            if (response.success) {
                // A new account is logged in by the server's answer: straight to the main screen.
                if (type == TYPE_REGISTER) ARouter.getInstance().build(APP_MAIN).navigation(this@InputCodeActivity)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun countDown() {
        val resend = findViewById<TextView>(R.id.tv_resend)
        // Without this cancel, a second start would run two loops on one label.
        timeJob?.cancel()
        resend.isEnabled = false
        timeJob = safeLaunch {
            // Shows 60, 59, … 1, one second apart, and then unlocks.
            for (second in 60 downTo 1) {
                resend.text = getString(R.string.input_code_resend_in, second)
                delay(1000)
            }
            stopCountDown()
        }
    }

    private fun stopCountDown() {
        // When the loop itself calls this, the cancel comes after its last delay, so the label
        // updates below still run.
        timeJob?.cancel()
        findViewById<TextView>(R.id.tv_resend).apply {
            isEnabled = true
            setText(R.string.input_code_resend)
        }
    }
}
