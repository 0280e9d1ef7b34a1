/*
 * Reads the target home id when the view is set up. On save, it checks the trimmed room name, asks
 * the view model to create the room, toasts the server's message and closes only when the request
 * succeeded.
 */
package com.torbenix.module_home.ui.addroom

import android.widget.EditText
import android.widget.TextView
import com.torbenix.module_home.R
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/** Adds a room, by name, to the home `homeid` (else the current home). */
class AddRoomActivity : BaseViewModelActivity<AddRoomViewModel>() {

    private var homeId = ""

    override fun getLayoutId() = R.layout.activity_add_room

    override fun initView() {
        homeId = intent.getStringExtra("homeid") ?: SPUtil.getString(SPUtil.HOME_ID)
    }

    override fun initData() {}

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // The save goes ahead only when IdsUtils.isFastClick() returns true.
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            val name = findViewById<EditText>(R.id.et_room_name).text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.showToast(R.string.add_room_name_hint)
                return@setOnClickListener
            }
            // The message is shown whatever the outcome, so a failed request keeps the screen open
            // for another try.
            safeLaunch {
                val response = viewModel.addRoom(homeId, name)
                ToastUtils.showToast(response.msg)
                if (response.success) finish()
            }
        }
    }
}
