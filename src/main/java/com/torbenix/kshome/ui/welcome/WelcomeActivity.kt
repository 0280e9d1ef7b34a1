/*
 * Decides the first screen after launch: the user accepts the agreement dialog once, then a stored
 * token leads to the main screen and no token leads to login. Acceptance is saved through SPUtil,
 * so later launches skip the dialog.
 */
package com.torbenix.kshome.ui.welcome

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.annotation.Route

import com.torbenix.kshome.R
import com.torbenix.kshome.ui.main.MainActivity
import com.torbenix.module_user.ui.login.LoginActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import pers.dpal.common.arouter.APP_WELCOME
import pers.dpal.common.dialog.AgreementDialog
import pers.dpal.common.util.SPUtil

import kotlin.system.exitProcess

@Route(path = APP_WELCOME)
class WelcomeActivity : FragmentActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        showDialog()
    }

    /**
     * Finishing after either start removes this screen from the back stack, so Back from main or
     * login does not return here.
     */
    fun checkLogin() {
        val userToken = SPUtil.getString("user_token")
        if (userToken.isNotEmpty()) {
            // 登陆过，进入主页面
            startActivity(Intent(this,MainActivity::class.java))
        } else {
            // 未登陆，进入登陆页面
            startActivity(Intent(this,LoginActivity::class.java))
        }
        finish()
    }

    private fun showDialog() {
        // The default is false, so the first launch always shows the dialog.
        if (SPUtil.getBoolean("user_agreement", false)) {
            checkLogin()
            return
        }
        val dialog = AgreementDialog()
        dialog.setPositiveListener {
            checkLogin()
            // This still runs after checkLogin, because finish only schedules the end of the
            // activity.
            SPUtil.putBoolean("user_agreement", true)
            dialog.dismiss()
        }
        dialog.setNegativeListener {
            // Declining ends the whole process with status 0, not just this screen.
            exitProcess(0)
        }
        dialog.show(supportFragmentManager, "agreement")
    }
}
