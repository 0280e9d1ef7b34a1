/*
 * Shows one room, passed as a Parcelable extra, and lets the user rename it through an edit
 * dialog. The view model updates the server first and then the local copy. After that, the name
 * row is refreshed from the same Room object the dialog was opened for.
 */
package com.torbenix.module_home.ui.roomdetail

import com.torbenix.module_home.R
import com.torbenix.service_home.db.entity.Room
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/** A room (extra `room`): its name, which can be changed. */
class RoomDetailActivity : BaseViewModelActivity<RoomDetailViewModel>() {

    private var room: Room? = null

    override fun getLayoutId() = R.layout.activity_room_detail

    override fun initView() {
        // If the extra is missing, room stays null and taps on the name row do nothing.
        room = intent.getParcelableExtra("room")
        findViewById<SimpleItemView>(R.id.item_room_name).setContent(room?.name)
    }

    override fun initData() {}

    override fun bindListener() {
        findViewById<SimpleItemView>(R.id.item_room_name).setOnClickListener {
            val current = room ?: return@setOnClickListener
            // The dialog opens only when IdsUtils.isFastClick() returns true.
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            SimpleEditDialog(
                getString(R.string.room_detail_rename), current.name,
                getString(R.string.common_cancel), getString(R.string.common_sure2)
            ).apply {
                setNegativeListener { dismiss() }
                setPositiveListener { name ->
                    dismiss()
                    // Blank input closes the dialog without a request; any other input is trimmed
                    // before it is sent.
                    if (name.isBlank()) return@setPositiveListener
                    this@RoomDetailActivity.safeLaunch {
                        val response = viewModel.rename(current, name.trim())
                        ToastUtils.showToast(response.msg)
                        // current.name already holds the new name here, because rename() changes
                        // that same Room on success. On failure the row keeps the old name.
                        if (response.success) findViewById<SimpleItemView>(R.id.item_room_name).setContent(current.name)
                    }
                }
            }.show(supportFragmentManager, "rename_room")
        }
    }
}
