package com.torbenix.module_user.ui.login

import android.widget.Toast
import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.android.model.UserInfo
import cn.jiguang.share.wechat.Wechat
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_user.R
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.arouter.APP_MAIN
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.util.ToastUtils

/** Server code for a WeChat/QQ identity that no account is bound to yet. */
internal const val NEED_ACCOUNT = "00600"

/** Logged in: to the main screen. Unbound third-party identity: offer to log in or register. Else the server's message. */
internal fun loginCollector(activity: LoginActivity) = FlowCollector<BaseResponse<*>> { response ->
    CommonLoadingDialog.dismiss()
    when {
        response.success -> {
            ARouter.getInstance().build(APP_MAIN).navigation(activity)
            activity.finish()
        }
        response.msgCode == NEED_ACCOUNT -> activity.needAccountToLogin()
        else -> ToastUtils.showToast(response.msg)
    }
}

internal fun LoginActivity.loginErrorHandler() {
    CommonLoadingDialog.dismiss()
    ToastUtils.showToast(getString(R.string.login_failed))
}

/** "Log in": close the dialog; the account login that follows binds the identity. */
internal fun needAccountNegativeAction(dialog: CommonDialog): () -> Unit = { dialog.dismiss() }

internal class LoginActivityAuthListener(private val activity: LoginActivity) : AuthListener() {
    override fun onComplete(platform: Platform, action: Int, data: BaseResponseInfo?) {
        val userInfo = data as? UserInfo ?: return
        activity.runOnUiThread { activity.authLogin(userInfo.openid, if (platform.name == Wechat.Name) 1 else 2) }
    }

    override fun onError(platform: Platform, action: Int, errorCode: Int, error: Throwable?) {
        activity.runOnUiThread {
            Toast.makeText(activity, activity.getString(R.string.login_auth_failed), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCancel(platform: Platform, action: Int) {}
}
