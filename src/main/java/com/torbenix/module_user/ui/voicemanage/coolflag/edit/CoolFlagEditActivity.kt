/*
 * Edits a bound KuQi panel: the name comes from the Intent, the homes load with the one in homeid
 * checked, and the name and checked homes are saved through CoolFlagEditViewModel.
 */
package com.torbenix.module_user.ui.voicemanage.coolflag.edit

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.voicemanage.coolflag.HomePicker
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

/** A bound KuQi panel (extras `id`, `homeid`, `name`): its name and homes. Returns RESULT_OK when saved. */
class CoolFlagEditActivity : BaseViewModelActivity<CoolFlagEditViewModel>() {

    private lateinit var homes: HomePicker

    override fun getLayoutId() = R.layout.activity_cool_flag_edit

    override fun initView() {
        findViewById<EditText>(R.id.et_kuqi_name).setText(intent.getStringExtra("name"))
        homes = HomePicker(findViewById<RecyclerView>(R.id.rv_kuqi_home))
    }

    override fun initData() {
        // Only one home comes from the Intent; a missing homeid puts null in the list.
        safeLaunch { homes.load(listOf(intent.getStringExtra("homeid"))) }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_kuqi_save).setOnClickListener {
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            val name = findViewById<EditText>(R.id.et_kuqi_name).text.toString().trim()
            // An empty or all-space name is refused before any request.
            if (name.isEmpty()) return@setOnClickListener ToastUtils.showToast(R.string.kuqi_name_hint)
            safeLaunch {
                // A missing id extra is sent as an empty string; on failure the screen stays open.
                val response = viewModel.save(intent.getStringExtra("id") ?: "", name, homes.checkedHomeIds())
                ToastUtils.showToast(response.msg)
                if (response.success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }
}
