/*
 * Collects the current user from the view model, keeps the latest one in a field and redraws both
 * binding labels on every emission. A tap starts JShare authorisation only when that platform's
 * openid is empty. On completion, the returned openid is bound to the stored user and the server's
 * message is shown.
 */
package com.torbenix.module_user.ui.accountassociation

import android.widget.TextView
import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.android.model.UserInfo
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat
import com.torbenix.module_user.R
import com.torbenix.service_user.db.entity.User
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/** The account's WeChat (1) and QQ (2) bindings; tapping an unbound one authorises it and binds it. */
class AccountAssociationActivity : BaseViewModelActivity<AccountAssociationViewModel>() {

    /**
     * Filled by the collector. While it is still null, a tap can start authorisation, but
     * onComplete then returns without binding.
     */
    private var user: User? = null

    override fun getLayoutId() = R.layout.activity_account_association

    override fun initView() {}

    override fun initData() {
        safeLaunch {
            viewModel.currentUser().collect {
                user = it
                showState(R.id.tv_wx_state, it?.openidWeiXin)
                showState(R.id.tv_qq_state, it?.openidQQ)
            }
        }
    }

    private fun showState(id: Int, openId: String?) {
        // Any non-empty openid counts as bound; both null and "" show the unbound text.
        findViewById<TextView>(id).setText(if (openId.isNullOrEmpty()) R.string.account_unbound else R.string.account_bound)
    }

    override fun bindListener() {
        // The openid is read when the label is tapped, so it reflects the latest emission at that
        // moment.
        findViewById<TextView>(R.id.tv_wx_state).setOnClickListener { authorize(Wechat.Name, user?.openidWeiXin) }
        findViewById<TextView>(R.id.tv_qq_state).setOnClickListener { authorize(QQ.Name, user?.openidQQ) }
    }

    private fun authorize(platform: String, bound: String?) {
        if (!bound.isNullOrEmpty()) return
        JShareInterface.getUserInfo(platform, object : AuthListener() {
            override fun onComplete(platform: Platform, action: Int, data: BaseResponseInfo?) {
                // A response that is not a UserInfo ends the flow with no message.
                val info = data as? UserInfo ?: return
                val current = user ?: return
                safeLaunch {
                    // The platform name decides the code: WeChat gives 1 and any other platform
                    // gives 2.
                    val response = viewModel.bind(current, info.openid, if (platform.name == Wechat.Name) 1 else 2)
                    ToastUtils.showToast(response.msg)
                }
            }

            override fun onError(platform: Platform, action: Int, errorCode: Int, error: Throwable?) {
                // The toast is posted to the UI thread, so it shows whichever thread JShare calls
                // back on.
                runOnUiThread { ToastUtils.showToast(R.string.login_auth_failed) }
            }

            // Cancelling leaves the labels unchanged and shows nothing.
            override fun onCancel(platform: Platform, action: Int) {}
        })
    }
}
