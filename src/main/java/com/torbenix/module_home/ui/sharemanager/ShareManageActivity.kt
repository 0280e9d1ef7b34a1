/*
 * Every server call runs inside safeLaunch through ShareManageViewModel, and the screen rebuilds
 * from the server rather than editing its list locally. The home id is read from the intent in
 * initView and sent with the list, share and cancel requests. initData and each successful share
 * or cancel call refresh, which reloads the whole list into SharedAccountRVAdapter. The adapter's
 * cancel callback goes through a confirmation dialog before the cancel request is sent.
 */
package com.torbenix.module_home.ui.sharemanager

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.SharedAccount
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.PhoneUtils
import pers.dpal.common.util.ToastUtils

/**
 * Shares the home `home_id` with another account (which confirms with the SMS code it receives) and lists the
 * accounts it is shared with, each of which can be cancelled.
 */
class ShareManageActivity : BaseViewModelActivity<ShareManageViewModel>() {

    /**
     * Set once in initView. If the intent carries no home_id it stays empty, and that empty id is
     * what every request then sends.
     */
    private var homeId = ""
    /**
     * Built with the activity. A tap on a row's cancel button hands that row's SharedAccount to
     * confirmCancel.
     */
    private val rvAdapter = SharedAccountRVAdapter { confirmCancel(it) }

    override fun getLayoutId() = R.layout.activity_share_manage

    override fun initView() {
        homeId = intent.getStringExtra("home_id") ?: ""
        findViewById<RecyclerView>(R.id.rv_shared_account).apply {
            layoutManager = NewLinearLayoutManager(this@ShareManageActivity)
            adapter = rvAdapter
        }
    }

    override fun initData() = refresh()

    /**
     * On success the whole list is replaced. On failure the old rows stay and only the server's
     * message is shown.
     */
    private fun refresh() {
        safeLaunch {
            val response = viewModel.sharedAccounts(homeId)
            if (response.success) rvAdapter.setList(response.dataObject) else ToastUtils.showToast(response.msg)
        }
    }

    /**
     * The field is read again at each call, so each request sends what it holds at that moment,
     * with surrounding blanks removed.
     */
    private fun account() = findViewById<EditText>(R.id.et_share_account).text.toString().trim()

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_share_get_code).setOnClickListener {
            // The tap goes ahead only when IdsUtils.isFastClick() returns true; otherwise it is
            // dropped.
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            // Only an account that passes PhoneUtils.isMobileNONumber gets a code. The share
            // button below checks only that the fields are non-empty.
            if (!PhoneUtils.isMobileNONumber(account())) {
                ToastUtils.showToast(R.string.share_manage_account_hint)
                return@setOnClickListener
            }
            // The server's message is shown whether or not a code was sent.
            safeLaunch { ToastUtils.showToast(viewModel.getSmsCode(account()).msg) }
        }
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            val code = findViewById<EditText>(R.id.et_share_code).text.toString().trim()
            // Both fields must be non-blank after trimming. The phone format is not checked again
            // here.
            if (account().isEmpty() || code.isEmpty()) {
                ToastUtils.showToast(R.string.share_manage_code_hint)
                return@setOnClickListener
            }
            safeLaunch {
                val response = viewModel.shareHome(homeId, account(), code)
                ToastUtils.showToast(response.msg)
                if (response.success) {
                    // Only the code field is cleared, so the account stays filled in. The
                    // refreshed list then shows the new share.
                    findViewById<EditText>(R.id.et_share_code).setText("")
                    refresh()
                }
            }
        }
    }

    /**
     * The dialog shows the account as its message, and its negative button only closes it.
     */
    private fun confirmCancel(account: SharedAccount) {
        CommonDialog(
            getString(R.string.share_manage_cancel_title), account.account,
            getString(R.string.common_cancel), getString(R.string.common_sure2)
        ).apply {
            setNegativeListener { dismiss() }
            setPositiveListener {
                dismiss()
                // Inside apply the receiver is the dialog, so the launch is qualified to run on
                // the activity. The dialog has already been dismissed at this point.
                this@ShareManageActivity.safeLaunch {
                    val response = viewModel.cancelShare(homeId, account.account)
                    ToastUtils.showToast(response.msg)
                    if (response.success) refresh()
                }
            }
        }.show(supportFragmentManager, "cancel_share")
    }
}
