/*
 * Lets the user hand the home named by the "homeId" extra over to another account, confirmed by a
 * verification code. The code button checks the account, disables itself, starts a 60-second
 * countdown on the button label, shows a loading dialog and asks the view model for a code. A
 * failed send makes the button clickable again. The confirm button checks both inputs and calls
 * the view model's transferHome. On success it deletes the home through the view model and
 * restarts at the login screen. The timeJob field lets a new request or a rejected send stop the
 * running countdown.
 */
package com.torbenix.module_user.ui.transferhome

import com.alibaba.android.arouter.facade.annotation.Route
import pers.dpal.common.arouter.USER_TRANSFER
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.login.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

/**
 * Registered with ARouter under USER_TRANSFER; the caller passes the home id as the "homeId"
 * string extra.
 */
@Route(path = USER_TRANSFER)
class TransferHomeActivity : BaseViewModelActivity<TransferHomeViewModel>() {

    //获取验证码按钮的倒计时协程
    var timeJob: Job? = null

    //当前要转移的房屋id
    var homeId: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_home
    }

    override fun initData() {

    }

    override fun initView() {
        // getStringExtra returns null when the extra is absent, so homeId can become null here
        // despite the "" default.
        homeId = intent.getStringExtra("homeId")
        Log.d("initView: ", homeId.toString())
    }

    override fun bindListener() {
        //获取验证码
        findViewById<TextView>(R.id.tv_get_verification).setOnClickListener {
            //避免连续点击
            if (IdsUtils.isFastClick())
                // Runs only when IdsUtils.isFastClick() returns true; the confirm button uses the
                // same gate.
                obtainCode()
        }

        //确认按钮
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            //避免连续点击
            if (IdsUtils.isFastClick()) {
                // Trimming makes an entry of only spaces count as empty, which shows the hint.
                val account = findViewById<EditText>(R.id.et_account).text.toString().trim()

                //判断是否为空，并显示提示
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showToast(R.string.transfer_home_account_hint)
                    return@setOnClickListener
                }

                val verifyCode = findViewById<EditText>(R.id.et_verification).text.toString().trim()

                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showToast(R.string.transfer_home_verification)
                    return@setOnClickListener
                }

                //转移房屋请求
                safeLaunch {
                    // With a null homeId the block ends without a request or any message.
                    homeId?.let {
                        // A failed request leaves the screen unchanged and shows the network
                        // error, as the code request does.
                        viewModel.transferHome(account, it, verifyCode).catch {
                            ToastUtils.showToast(R.string.common_http_error)
                        }.collect { res ->
                            //若转移成功，删除该房屋并重新登录
                            if (res.success) {
                                // Here it is the homeId from let, not the response, so the
                                // transferred home is the one removed.
                                viewModel.deleteHome(it)
                                ToastUtils.showToast("家庭转移成功，请重新登录")

                                //跳转至登录界面
                                val intent = Intent(this@TransferHomeActivity, LoginActivity::class.java)
                                //清除Activity栈
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                // NEW_TASK with CLEAR_TASK opens login in a fresh task and
                                // finishes the old task's activities, so Back cannot return here.
                                startActivity(intent)
                            } else {
                                ToastUtils.showToast(res.msg)
                            }
                        }
                    }
                }
            }
        }
    }

    //发送验证码请求
    private fun obtainCode() {
        //获取账号信息
        val account = findViewById<EditText>(R.id.et_account).text.toString()

        //非空校验
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(R.string.transfer_home_account_hint)
            return
        }

        //设置点击无效
        findViewById<TextView>(R.id.tv_get_verification).isClickable = false

        //若定时器存在则取消，然后重新开启倒计时
        timeJob?.cancel()
        // Cancelling first stops an earlier countdown from writing the label alongside this one.
        // The job runs in its own Dispatchers.Default scope.
        timeJob = CoroutineScope(Dispatchers.Default).safeLaunch {
            //倒计时期间显示剩余秒数
            for (second in 60 downTo 1) {
                // View changes must happen on the main thread, so each label update switches to
                // Dispatchers.Main.
                withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.tv_get_verification).text = "${second}s"
                }
                // Sixty one-second passes show 60s, 59s … 1s, then restore the label after about a
                // minute.
                delay(1000)
            }
            //倒计时结束，按钮恢复原样
            withContext(Dispatchers.Main) {
                findViewById<TextView>(R.id.tv_get_verification).isClickable = true
                findViewById<TextView>(R.id.tv_get_verification).setText(R.string.transfer_home_get_verification)
            }
        }

        //展示加载对话框
        CommonLoadingDialog.show(this)

        //发送验证码请求
        safeLaunch {
            // Both the error path and the response path close the loading dialog.
            viewModel.getVerificationCode(account).catch { _ ->
                //关闭加载对话框，显示错误提示,设置按钮可被点击
                CommonLoadingDialog.dismiss()
                ToastUtils.showToast(R.string.common_http_error)
                // The button can be tapped again at once while timeJob keeps counting down the
                // label.
                findViewById<TextView>(R.id.tv_get_verification).isClickable = true
            }.collect { value ->
                //关闭加载对话框
                CommonLoadingDialog.dismiss()

                //验证码发送成功，显示提示
                if (value.success)
                    ToastUtils.showToast(value.msg)
                else {
                    ToastUtils.showToast(value.msg)
                    //发送失败，按钮可被点击，字体恢复原样
                    findViewById<TextView>(R.id.tv_get_verification).isClickable = true
                    findViewById<TextView>(R.id.tv_get_verification).setText(R.string.transfer_home_get_verification)
                    // A rejected send stops the countdown and resets the label now, so the user
                    // can ask again without waiting.
                    timeJob?.cancel()
                }
            }
        }
    }
}
