/*
 * Requests a share code for the home from the view model on start and on each refresh tap. It
 * shows the code text on success and the server's message on failure. Subclasses change the
 * lifetime and the title by overriding the two open properties, as OpenShareActivity does.
 */
package com.torbenix.module_home.ui.sharedother

import android.widget.TextView
import com.torbenix.module_home.R
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

/** Shares the home `homeid` with WeChat users: a code for the mini program, valid for a week. */
open class SharedOtherActivity : BaseViewModelActivity<SharedOtherViewModel>() {

    /**
     * Seven days in seconds, 604800, which the expire line shows as 10080 minutes.
     */
    protected open val expireSeconds = 7 * 24 * 3600L
    protected open val titleRes = R.string.shared_other_title

    private var homeId = ""

    override fun getLayoutId() = R.layout.activity_share_code

    override fun initView() {
        // A missing extra leaves an empty home id, which is still sent to the server.
        homeId = intent.getStringExtra("homeid") ?: ""
        findViewById<TextView>(R.id.tv_share_title).setText(titleRes)
        findViewById<TextView>(R.id.tv_share_expire).text = getString(R.string.share_code_expire, expireSeconds / 60)
    }

    override fun initData() = newCode()

    override fun bindListener() {
        // A refresh goes ahead only when IdsUtils.isFastClick() returns true. Each success
        // replaces the shown code.
        findViewById<TextView>(R.id.tv_share_refresh).setOnClickListener { if (IdsUtils.isFastClick()) newCode() }
    }

    private fun newCode() {
        safeLaunch {
            val response = viewModel.shareCode(homeId, expireSeconds)
            if (response.success) findViewById<TextView>(R.id.tv_share_code).text = response.dataObject
            else ToastUtils.showToast(response.msg)
        }
    }
}
