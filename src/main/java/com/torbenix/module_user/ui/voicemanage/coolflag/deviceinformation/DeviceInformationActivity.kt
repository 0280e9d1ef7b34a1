/*
 * Binds a scanned KuQi panel: the Intent's JSON becomes panel, its sn and name are shown, and
 * HomePicker lists the homes unchecked. On tap, sn and name are checked on the device first. The
 * server is then asked whether the panel is free, and only after that is it bound with the checked
 * homes.
 */
package com.torbenix.module_user.ui.voicemanage.coolflag.deviceinformation

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.AddKuQiEntity
import com.torbenix.module_user.ui.voicemanage.coolflag.HomePicker
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

/**
 * A scanned KuQi panel (extra `DeviceInformation`: its code's JSON with appKey, sn and name): name it, pick its
 * homes and bind it. Returns RESULT_OK when bound, 111 when another account already has it.
 */
class DeviceInformationActivity : BaseViewModelActivity<DeviceInformationViewModel>() {

    companion object {
        const val RESULT_ALREADY_BOUND = 111
    }

    private lateinit var panel: AddKuQiEntity
    private lateinit var homes: HomePicker

    override fun getLayoutId() = R.layout.activity_device_information

    override fun initView() {
        // Bad JSON, or a missing extra (Gson returns null), falls back to AddKuQiEntity().
        panel = runCatching { Gson().fromJson(intent.getStringExtra("DeviceInformation"), AddKuQiEntity::class.java) }
            .getOrNull() ?: AddKuQiEntity()
        findViewById<TextView>(R.id.tv_kuqi_sn).text = panel.sn
        findViewById<EditText>(R.id.et_kuqi_name).setText(panel.name)
        homes = HomePicker(findViewById<RecyclerView>(R.id.rv_kuqi_home))
    }

    override fun initData() {
        safeLaunch { homes.load(emptyList()) }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_kuqi_bind).setOnClickListener {
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            val sn = panel.sn ?: return@setOnClickListener ToastUtils.showToast(R.string.kuqi_code_invalid)
            val name = findViewById<EditText>(R.id.et_kuqi_name).text.toString().trim()
            if (name.isEmpty()) return@setOnClickListener ToastUtils.showToast(R.string.kuqi_name_hint)
            safeLaunch {
                // isUnbound is also false when the check request fails, so a failed check ends the
                // screen with 111 and no message.
                if (!viewModel.isUnbound(sn)) {
                    setResult(RESULT_ALREADY_BOUND)
                    finish()
                    return@safeLaunch
                }
                // A null appKey is sent as an empty string.
                val response = viewModel.bind(panel.appKey ?: "", sn, name, homes.checkedHomeIds())
                ToastUtils.showToast(response.msg)
                // On failure the screen stays open for another try.
                if (response.success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }
}
