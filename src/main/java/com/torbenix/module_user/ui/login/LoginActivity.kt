/*
 * Runs the login screen, which accepts account and password login and third-party login through
 * JShare for the Wechat and QQ platforms. The consent checkbox gates both paths, and its state is
 * saved under "user_tick". Ticking it initializes JPush and JShare and caches the push
 * registration ID, which `login` and `authLogin` then pass to `realLogin`. `realLogin` collects
 * the view model's login flow under a loading dialog. The `openId` and `platform` values from an
 * account-association round trip through `RegisterActivity` are stored on the view model, so the
 * next password login carries them.
 */
package com.torbenix.module_user.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat
import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.facade.annotation.Route

import com.torbenix.module_user.R
import com.torbenix.module_user.ui.forgetpsd.ForgetPsdActivity
import com.torbenix.module_user.ui.register.RegisterActivity
import com.torbenix.module_user.ui.switchurl.SwitchUrlActivity

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.flow.catch

import pers.dpal.common.app.AppHelper
import pers.dpal.common.arouter.USER_LOGIN
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.web.OldWebActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

@Route(path = USER_LOGIN)
class LoginActivity : BaseViewModelActivity<LoginViewModel>() {
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast.
     */
    var exitTime: Long = 0
    /**
     * Request code used by both `RegisterActivity` launches, so `onActivityResult` reads `openId`
     * and `platform` from the result of either one.
     */
    private val REQUEST_OTHER_PLATFORM = 2000


    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        // Push and share SDKs are only initialized once consent has been saved. The checkbox
        // listener repeats the same steps when the user ticks it.
        if (SPUtil.getBoolean("user_tick", false)){
            JPushInterface.setDebugMode(true);
            JShareInterface.setDebugMode(true);
            JPushInterface.init(this)
            JShareInterface.init(this)
            Log.d("getRegistrationID: ",JPushInterface.getRegistrationID(this))
            SPUtil.putString(SPUtil.REGISTRATION_ID,JPushInterface.getRegistrationID(this))
        }
        setDebug()
        val builder = SpannableString(getString(R.string.register_agreement_notice))
        // Span offsets are fixed character indexes into the notice string with an exclusive end.
        // For example, 11 to 15 covers indexes 11 through 14. The resource text in every locale
        // must be at least 20 characters long and must keep the link words at these positions.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, OldWebActivity::class.java)
                intent.putExtra(OldWebActivity.WEB_TITLE, getString(R.string.register_user_agreement))
                intent.putExtra(OldWebActivity.WEB_URL, "file:///android_asset/useragreement.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.app_color)
                ds.isUnderlineText = false
            }

        }, 11, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Second link, covering indexes 16 through 19, opens a remote page instead of a bundled
        // asset.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, OldWebActivity::class.java)
                intent.putExtra(OldWebActivity.WEB_TITLE, getString(R.string.register_privacy_agreement))
                intent.putExtra(OldWebActivity.WEB_URL, "http://www.img.example/privacyPolicy/privacy.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.app_color)
                ds.isUnderlineText = false
            }

        }, 16, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tv_user_agreement.text = builder
        // Without `LinkMovementMethod`, taps never reach the `ClickableSpan` handlers.
        tv_user_agreement.movementMethod = LinkMovementMethod.getInstance()

        // The service is stopped by class name through `setClassName`, so this module needs no
        // compile-time reference to that class.
        stopService(Intent().setClassName(this, "com.torbenix.module_oblatix.ui.floating.FloatingService"))
    }

    override fun initData() {
        // Restores the saved consent state, which decides whether login attempts pass the checkbox
        // guard.
        cb_checked.isChecked = SPUtil.getBoolean("user_tick", false)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent before re-running setup, so a reused instance rebuilds its
        // views and re-reads consent instead of keeping stale state.
        setIntent(intent)
        initView()
        initData()
    }

    // Hides the server address views
    private fun setDebug() {
        // Called from both `initView` and `onResume`, so these views stay hidden every time the
        // screen returns. The `tv_switch_url` click listener is still bound.
        tv_base_url.visibility = View.GONE
        tv_switch_url.visibility = View.GONE
        tv_organization_url.visibility = View.GONE
    }

    override fun bindListener() {
        tv_login.setOnClickListener {
            login()
        }
        tv_forget_psd.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                startActivity(Intent(this@LoginActivity, ForgetPsdActivity::class.java))
            }
        }
        tv_register.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                startActivityForResult(intent, REQUEST_OTHER_PLATFORM)
            }
        }
        iv_psd_visible.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                // `isSelected` records whether the password is currently shown. When it is
                // selected, the field switches back to masked text, and when it is not, it
                // switches to plain text.
                et_login_psd.transformationMethod = if (iv_psd_visible.isSelected) {
                    PasswordTransformationMethod.getInstance()
                } else {
                    HideReturnsTransformationMethod.getInstance()
                }
                iv_psd_visible.isSelected = !iv_psd_visible.isSelected
                // Puts the caret back at the end of the text after the transformation change.
                et_login_psd.setSelection(et_login_psd.text.toString().length)
            }
        }
        iv_psd_clear.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                et_login_psd.setText("")
            }
        }
        et_login_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both text watchers call `judgeInputed`, so the login button tracks whichever
                // field changed last.
                judgeInputed()
            }
        })
        et_login_psd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                judgeInputed()
                // The visibility and clear icons only appear while the password field has text.
                if (et_login_psd.text.toString().isNotEmpty()) {
                    iv_psd_visible.visibility = View.VISIBLE
                    iv_psd_clear.visibility = View.VISIBLE
                } else {
                    iv_psd_visible.visibility = View.GONE
                    iv_psd_clear.visibility = View.GONE
                }
            }
        })
        iv_login_wx.setOnClickListener {
            // Third-party login is refused without consent, the same check that `login` performs.
            if(!cb_checked.isChecked){
                ToastUtils.showToast(resources.getString(R.string.login_checked_hint))
                return@setOnClickListener
            }
            // The result arrives asynchronously through `authListener` rather than as a return
            // value here.
            JShareInterface.getUserInfo(
                Wechat.Name,
                authListener
            )
        }
        iv_login_qq.setOnClickListener {
            if(!cb_checked.isChecked){
                ToastUtils.showToast(resources.getString(R.string.login_checked_hint))
                return@setOnClickListener
            }
            JShareInterface.getUserInfo(
                QQ.Name,
                authListener
            )
        }
        // Ticking the box saves consent and initializes the SDKs. Unticking it only clears the
        // saved flag.
        cb_checked.setOnCheckedChangeListener{_ ,isChecked ->
            if(isChecked){
                SPUtil.putBoolean("user_tick", true)
                JPushInterface.setDebugMode(true);
                JShareInterface.setDebugMode(true);
                JPushInterface.init(this)
                JShareInterface.init(this)
                Log.d("getRegistrationID: ",JPushInterface.getRegistrationID(this))
                SPUtil.putString(SPUtil.REGISTRATION_ID,JPushInterface.getRegistrationID(this))
            }else{
                SPUtil.putBoolean("user_tick", false)
            }
        }
        tv_switch_url.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                startActivity(Intent(this@LoginActivity, SwitchUrlActivity::class.java))
            }
        }
    }

    private fun judgeInputed() {
        // Enabled only when both fields are non-empty. For example, account "a" with an empty
        // password leaves the button disabled.
        tv_login.isEnabled =
            et_login_account.text.toString().isNotEmpty() && et_login_psd.text.toString().isNotEmpty()
    }


    private fun login() {
        // The keyboard is hidden before validation, so any failure toast is not covered by it.
        hideInput()
        val account = et_login_account.text.toString()
        if(!cb_checked.isChecked){
            ToastUtils.showToast(resources.getString(R.string.login_checked_hint))
            return
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(resources.getString(R.string.login_account_hint))
            return
        }
        val psd = et_login_psd.text.toString()
        if (TextUtils.isEmpty(psd)) {
            ToastUtils.showToast(resources.getString(R.string.login_account_hint))
            return
        }
        // Falls back to asking JPush directly when no ID was cached. If both sources are empty,
        // login stops with no message.
        var registrationId = SPUtil.getString(SPUtil.REGISTRATION_ID)
        if (TextUtils.isEmpty(registrationId)) {
            registrationId = JPushInterface.getRegistrationID(AppHelper.context)
        }
        if (TextUtils.isEmpty(registrationId)) {
            return
        }
        // Source type 2 is passed unchanged. `openId` and `platform` are non-empty only after an
        // association result has been stored on the view model.
        realLogin(registrationId,2, psd, account,viewModel.openId, viewModel.platform)
    }

    /**
     * Stores the third-party identity on the view model first, so that `needAccountToLogin` and a
     * later password login can reuse it. Account and password are sent empty.
     */
    fun authLogin(openId: String,platform: Int){
        viewModel.openId = openId
        viewModel.platform = platform
        // Unlike `login`, this path does not check the cached ID or fall back to JPush.
        var registrationId = SPUtil.getString(SPUtil.REGISTRATION_ID)
        realLogin(registrationId,2, "", "",openId,platform)
    }

    private fun realLogin(registrationId: String, sourceType: Int,psd:String,
                          account: String,openId:String="",platform:Int = 0) {
        Log.d("realLogin: ",registrationId.toString())
        // The loading dialog is shown inside the launched coroutine, before the flow is collected.
        // Errors raised upstream of `catch` go to `loginErrorHandler` instead of reaching the
        // collector.
        safeLaunch {
            val loading = CommonLoadingDialog("")
            loading.show(supportFragmentManager, "login")
            viewModel
                .login(registrationId, sourceType,psd,account,openId,platform)
                .catch { loginErrorHandler() }
                .collect(loginCollector(this@LoginActivity))
        }
    }

    fun needAccountToLogin(){
        val dialog = CommonDialog(
            getString(R.string.login_association_title),
            getString(R.string.login_association_content),
            getString(R.string.login_association_login),
            getString(R.string.login_association_register)
        )
        dialog.setNegativeListener(needAccountNegativeAction(dialog))
        // Sends the current third-party identity to `RegisterActivity` and expects it back in the
        // result.
        dialog.setPositiveListener{
            val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
            intent.putExtra("openId",viewModel.openId)
            intent.putExtra("platform",viewModel.platform)
            startActivityForResult(intent, REQUEST_OTHER_PLATFORM)
        }
        dialog.show(supportFragmentManager, "login")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this request code overwrites the stored identity. A missing
        // extra becomes "" or 0.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_OTHER_PLATFORM){
            val openId = data?.getStringExtra("openId")?:""
            viewModel.openId = openId;
            viewModel.platform = data?.getIntExtra("platform",0) ?: 0
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms exits. For example, a press at 10000 ms shows the
            // toast and records 10000, and a press at 11500 ms gives a gap of 1500, so the app
            // exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showToast("再按一次退出程序")
                exitTime = System.currentTimeMillis();
            } else {
                finish()
                // Ends the whole process, not just this activity.
                System.exit(0)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Built once when the activity is constructed, and holds a reference to this activity for the
     * callbacks.
     */
    private val authListener: AuthListener = LoginActivityAuthListener(this)

    private fun hideInput() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // `peekDecorView` returns null until the window's decor has been created, so the null
        // check skips hiding in that case.
        val view = window.peekDecorView()
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        setDebug()
    }
}
