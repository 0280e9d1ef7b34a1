package com.torbenix.module_oblatix.ui.addcamera.savecamera

import android.app.Activity
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.repo.OblatixRepo
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * The last step of adding a camera (extra serial, and code when the Wi-Fi step had it): the camera is added to
 * the home's EZVIZ account with the verify code on its label and given the typed name; RESULT_OK closes the chain.
 */
class SaveCameraActivity : BaseActivity<Any>() {
    lateinit var serial: String

    override fun getLayoutId(): Int = R.layout.activity_save_camera

    override fun preInitView() {
        serial = intent.getStringExtra("serial") ?: ""
    }

    override fun initView() {
        findViewById<EditText>(R.id.et_verification).setText(intent.getStringExtra("code") ?: "")
    }

    override fun initData() {
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
            val code = findViewById<EditText>(R.id.et_verification).text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(R.string.save_camera_name_hint)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(R.string.config_net_camera_verify_code)
                return@setOnClickListener
            }
            safeLaunch {
                val response = OblatixRepo.INSTANCE.addCamera(serial, code, name)
                if (response.code == "200") {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtils.showToast(response.msg)
                }
            }
        }
    }
}
