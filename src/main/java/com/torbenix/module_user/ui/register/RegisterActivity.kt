/*
 * Phone-number registration screen that also accepts sign-in through two third-party platforms. A
 * ticked agreement box gates requesting a code and both third-party buttons. Ticking it
 * initialises the push and share SDKs and stores the push registration ID that authLogin later
 * reads. A valid phone number leads, through the view model, to the code-entry screen, which also
 * receives any openId and platform held by the view model; a successful result there finishes this
 * screen. Third-party authorisation logs in with the returned openId, and when no user comes back
 * it shows a dialog that lets the user stay and register.
 */
package com.torbenix.module_user.ui.register

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.android.model.UserInfo
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat
import cn.jpush.android.api.JPushInterface
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.inputcode.InputCodeActivity
import kotlinx.android.synthetic.main.activity_register.*
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.web.OldWebActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.PhoneUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class RegisterActivity : BaseViewModelActivity<RegisterViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        // A missing extra becomes an empty openId, and below, platform 0, which differs from the 1
        // and 2 that authLogin sets; both values are forwarded to the code-entry screen.
        viewModel.openId = intent.getStringExtra("openId") ?: ""
        Log.d("initView: ", "" + viewModel.openId)
        // 从微信或QQ登陆进来，存一下openId和平台码
        viewModel.platform = intent.getIntExtra("platform", 0)
        // 用户协议点击显示
        val string = SpannableString(getString(R.string.register_agreement_notice))

        // The span ranges are fixed character offsets into the agreement string, so any edit to
        // that resource text needs matching changes to 11..15 and 16..20 to keep the links on the
        // intended words.
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@RegisterActivity, OldWebActivity::class.java)
                intent.putExtra(
                    OldWebActivity.WEB_TITLE,
                    getString(R.string.register_user_agreement)
                )
                intent.putExtra(OldWebActivity.WEB_URL, "file:///android_asset/useragreement.html")
                startActivity(intent)
            }

            // Recolours the link text to the app colour and removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    this@RegisterActivity,
                    R.color.app_color
                )
                ds.isUnderlineText = false
            }
        }, 11, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@RegisterActivity, OldWebActivity::class.java)
                intent.putExtra(
                    OldWebActivity.WEB_TITLE,
                    getString(R.string.register_privacy_agreement)
                )
                intent.putExtra(
                    OldWebActivity.WEB_URL,
                    "http://www.img.example/policy/privacy.html"
                )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    this@RegisterActivity,
                    R.color.app_color
                )
                ds.isUnderlineText = false
            }
        }, 16, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the text would
        // only show the styling.
        tv_register_agreement.text = string
        tv_register_agreement.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun initData() {
        // Restores the agreement tick from preferences, and it stays unticked on first launch.
        cb_checked.isChecked = SPUtil.getBoolean("user_tick", false)
    }

    override fun bindListener() {
        iv_back.setOnClickListener { finish() }
        tv_register_obtain_code.setOnClickListener {
            // The same agreement check guards all three actions that start a request.
            if (!cb_checked.isChecked) {
                ToastUtils.showToast(resources.getString(R.string.login_checked_hint))
                return@setOnClickListener
            }
            obtainCode()
        }
        et_register_account.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only emptiness is checked here; the phone-number format is validated in
                // obtainCode.
                tv_register_obtain_code.isEnabled = et_register_account.text.toString().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        iv_login_wx.setOnClickListener {
            if (!cb_checked.isChecked) {
                ToastUtils.showToast(resources.getString(R.string.login_checked_hint))
                return@setOnClickListener
            }

            JShareInterface.getUserInfo(Wechat.Name, authListener)
        }
        iv_login_qq.setOnClickListener {
            if (!cb_checked.isChecked) {
                ToastUtils.showToast(resources.getString(R.string.login_checked_hint))
                return@setOnClickListener
            }
            JShareInterface.getUserInfo(QQ.Name, authListener)
        }
        cb_checked.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                SPUtil.putBoolean("user_tick", true)
                JPushInterface.setDebugMode(true)
                JShareInterface.setDebugMode(true)
                JPushInterface.init(this)
                JShareInterface.init(this)
                Log.d("getRegistrationID: ", JPushInterface.getRegistrationID(this))
                SPUtil.putString("registrationID", JPushInterface.getRegistrationID(this))
            } else {
                SPUtil.putBoolean("user_tick", false)
            }

        }
    }

    // 第三方授权成功后用openId登录
    private val authListener: AuthListener = object : AuthListener() {
        override fun onComplete(platform: Platform, action: Int, data: BaseResponseInfo?) {
            // Any result that is not UserInfo is ignored; Wechat maps to platform 1 and any other
            // platform, here QQ, maps to 2.
            val userInfo = data as? UserInfo ?: return
            authLogin(userInfo.openid, if (platform.name == Wechat.Name) 1 else 2)
        }

        // Errors and cancellations return without any feedback to the user.
        override fun onError(platform: Platform, action: Int, errorCode: Int, error: Throwable?) {
        }

        override fun onCancel(platform: Platform, action: Int) {
        }
    }

    /**
     * Rejects an empty number with the account hint and a malformed one with a toast, before any
     * request is made.
     */
    private fun obtainCode() {
        val phone = et_register_account.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.register_et_account_hint)
            return
        }
        if (!PhoneUtils.isMobileNONumber(phone)) {
            ToastUtils.showToast("请输入有效的手机号码")
            return
        }
        // Blocks repeat taps while the request is in flight; isEnabled is still controlled by the
        // text watcher.
        tv_register_obtain_code.isClickable = false
        // If obtainCode throws, the button is made clickable again and the code screen is not
        // opened.
        safeLaunch {
            try {
                viewModel.obtainCode(phone)
            } finally {
                tv_register_obtain_code.isClickable = true
            }
            goInputCode()
        }
    }

    /**
     * Passes type 1 plus the openId and platform from the view model, which are empty and 0 unless
     * they were set from the intent or by authLogin.
     */
    internal fun goInputCode() {
        val intent = Intent(this, InputCodeActivity::class.java)
        intent.putExtra("phone", et_register_account.text.toString())
        intent.putExtra("type", 1)
        intent.putExtra("openId", viewModel.openId)
        intent.putExtra("platform", viewModel.platform)
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK closes this screen regardless of request code; other results leave the
        // user here.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Stores the pair first so a later goInputCode forwards it, then logs in with sourceType 2 and
     * an empty password and account; for example, a QQ authorisation calls realLogin(id, 2, "",
     * "", openid, 2).
     */
    internal fun authLogin(openId: String, platform: Int) {
        viewModel.openId = openId
        viewModel.platform = platform
        val registrationId = SPUtil.getString("registrationID")
        realLogin(registrationId, 2, "", "", openId, platform)
    }

    private fun realLogin(
        sourceId: String,
        sourceType: Int,
        password: String,
        account: String,
        openId: String = "",
        platform: Int = 0
    ) {
        safeLaunch {
            val response = viewModel.login(sourceId, sourceType, password, account, openId, platform)
            // A null dataObject opens the association dialog; any returned user ends this screen.
            if (response.dataObject == null) {
                needAccountToLogin()
            } else {
                finish()
            }
        }
    }

    internal fun needAccountToLogin() {
        val commonDialog = CommonDialog(
            getString(R.string.register_association_title),
            getString(R.string.register_association_content),
            getString(R.string.register_association_login),
            getString(R.string.register_association_register)
        )
        // The negative button abandons registration and closes the screen; the positive one only
        // dismisses the dialog, leaving the user here with openId and platform already stored in
        // the view model for the phone flow.
        commonDialog.setNegativeListener {
            commonDialog.dismiss()
            finish()
        }
        commonDialog.setPositiveListener { commonDialog.dismiss() }
        commonDialog.show(supportFragmentManager, "register")
    }
}
