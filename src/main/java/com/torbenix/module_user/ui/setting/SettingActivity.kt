/*
 * Runs the user settings screen. Most rows open other screens, while gateway unbinding, cache
 * clearing and logout first show a confirmation CommonDialog and then call the SettingViewModel.
 * Each ViewModel call returns a flow that is collected inside safeLaunch with an empty catch, so a
 * failing call shows nothing and leaves the screen unchanged. The user taken from the launching
 * intent is kept in a field and is only passed on to the personal settings screen. The vibrate
 * switch is stored in SPUtil under "is_vibrate": initData reads it and the switch listener writes
 * it.
 */
package com.torbenix.module_user.ui.setting

import android.content.Intent
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.accountassociation.AccountAssociationActivity
import com.torbenix.module_user.ui.forgetpsd.ForgetPsdActivity
import com.torbenix.module_user.ui.login.LoginActivity
import com.torbenix.module_user.ui.personalsetting.PersonalSettingActivity
import com.torbenix.module_user.ui.transferhome.TransferHomeActivity
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_user.db.entity.User
import com.tencent.bugly.beta.Beta
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.manager.ActivityManager
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.AppUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * 设置界面
 */
class SettingActivity : BaseViewModelActivity<SettingViewModel>() {

    /**
     * Filled from the "user" extra in initView. It stays null when that extra is absent, and null
     * is then put into the personal settings intent.
     */
    var user: User? = null

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initView() {
        user = intent.getParcelableExtra("user")
    }

    override fun initData() {
        // Defaults to false when nothing has been stored yet, so on first use the switch shows as
        // off with the yuan_false thumb.
        val isVibrate = SPUtil.getBoolean("is_vibrate", false)
        // The state is set without an event, so the checked-change listener does not run on load.
        // The thumb drawable is picked here to match the stored value, which the listener would
        // otherwise do.
        sb_vibrate.setCheckedNoEvent(isVibrate)
        if (isVibrate) {
            sb_vibrate.setThumbDrawableRes(R.drawable.yuan_true)
        } else {
            sb_vibrate.setThumbDrawableRes(R.drawable.yuan_false)
        }
        item_app_version.setContent(AppUtil.getAppVersion())
    }

    override fun bindListener() {
        item_personal_information.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, PersonalSettingActivity::class.java)
                intent.putExtra("user", user)
                startActivity(intent)
            }
        }

        item_change_password.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, ForgetPsdActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }
        }

        item_unbinding_gateway.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                showUnbindGatewayDialog()
            }
        }

        item_transfer_home.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                // A null emission opens no dialog, so the transfer dialog appears only when a
                // local home is found.
                safeLaunch {
                    viewModel.fetchLocalHomeNoFlow()
                        .catch {}
                        .collect {
                            it?.let { home ->
                                showTransferHomeDialog(home)
                            }
                        }
                }
            }
        }

        item_account_relation.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, AccountAssociationActivity::class.java)
                startActivity(intent)
            }
        }

        sb_vibrate.setOnCheckedChangeListener { _, isChecked ->
            if (IdsUtils.isFastClick()) {
                if (isChecked) {
                    sb_vibrate.setThumbDrawableRes(R.drawable.yuan_true)
                } else {
                    sb_vibrate.setThumbDrawableRes(R.drawable.yuan_false)
                }
                SPUtil.putBoolean("is_vibrate", isChecked)
            }
        }

        item_clear_cache.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                showClearCacheDialog()
            }
        }

        cv_logout.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                showLogoutDialog()
            }
        }

        // Unlike the other rows, this handler has no isFastClick check.
        item_app_version.setOnClickListener {
            // Asks Bugly Beta for a manual, non-silent upgrade check.
            Beta.checkUpgrade(true, false)
        }
    }

    private fun showTransferHomeDialog(home: Home) {
        // The title includes the home's name so the user can see which home is being transferred.
        val title = "确定转移${home.name}吗？"
        val content = "转移家庭后您将失去当前家庭"
        val cancelString = getString(R.string.common_cancel)
        val sureString = getString(R.string.common_sure2)
        val dialog = CommonDialog(title, content, cancelString, sureString).apply {
            setPositiveListener {
                if (IdsUtils.isFastClick()) {
                    val intent = Intent(this@SettingActivity, TransferHomeActivity::class.java)
                    // Only the home id is sent to TransferHomeActivity, not the Home object.
                    intent.putExtra("homeId", home.id)
                    // started from the dialog fragment
                    startActivity(intent)
                }
            }
        }
        dialog.show(supportFragmentManager, "transferhome")
    }

    private fun showUnbindGatewayDialog() {
        val title = getString(R.string.setting_unbinding_gateway)
        val content = getString(R.string.setting_unbinding_gateway_content)
        val cancelString = getString(R.string.common_cancel)
        val sureString = getString(R.string.common_sure2)
        val dialog = CommonDialog(title, content, cancelString, sureString).apply {
            setPositiveListener {
                // Unlike the positive button in the transfer dialog, this one has no isFastClick
                // check.
                unbindGateway()
            }
        }
        dialog.show(supportFragmentManager, "unbindinggateway")
    }

    private fun unbindGateway() {
        safeLaunch {
            // Emissions are collected and discarded, so a successful unbind shows no toast and
            // refreshes nothing.
            viewModel.unbindingGateway()
                .catch {}
                .collect {}
        }
    }

    private fun showClearCacheDialog() {
        val title = getString(R.string.setting_clear_cache)
        val content = getString(R.string.setting_clear_cache_content)
        val cancelString = getString(R.string.common_cancel)
        val sureString = getString(R.string.common_sure2)
        val dialog = CommonDialog(title, content, cancelString, sureString).apply {
            setPositiveListener {
                clearAppCache()
            }
        }
        dialog.show(supportFragmentManager, "clear_cache")
    }

    private fun clearAppCache() {
        safeLaunch {
            viewModel.clearAppCache()
                .catch {}
                .collect { ToastUtils.showToast(getString(R.string.setting_cache_cleared, it / 1024)) }
        }
    }

    private fun showLogoutDialog() {
        val title = getString(R.string.setting_logout)
        val content = getString(R.string.setting_logout_content)
        val cancelString = getString(R.string.common_cancel)
        val sureString = getString(R.string.common_sure2)
        val dialog = CommonDialog(title, content, cancelString, sureString).apply {
            setPositiveListener {
                logout()
            }
        }
        dialog.show(supportFragmentManager, "unBindingGateway")
    }

    private fun logout() {
        safeLaunch {
            viewModel.logout()
                .catch {}
                .collect { value ->
                    ToastUtils.showToast(value.msg)
                    if (value.success) {
                        val intent = Intent(this@SettingActivity, LoginActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK replaces the whole task with
                        // LoginActivity, so Back cannot return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        // Runs only when the logout succeeds, and only after the login screen has
                        // been started.
                        ActivityManager.getInstance().exit()
                    }
                }
        }
    }

}
