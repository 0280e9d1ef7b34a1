/*
 * Reached through ARouter. Lists the current home's local rooms once, in a single column, using
 * the room-management adapter. Returns the tapped row's Room as the result before closing.
 */
package com.torbenix.module_home.ui.selectroom

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.RoomDelegate
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.module_home.ui.roommanage.RoomManageRvAdapter
import kotlinx.coroutines.flow.first
import pers.dpal.common.arouter.ROOM_SELECT
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * Picks one of the current home's rooms (for a device's room). The picked Room goes back under the key [ROOM_SELECT].
 */
@Route(path = ROOM_SELECT)
class SelectRoomActivity : BaseActivity<Any>() {

    /**
     * Created with the activity, so the list and the click listener share this one instance.
     */
    private val adapter = RoomManageRvAdapter()

    override fun getLayoutId() = R.layout.activity_select_room

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_room).apply {
            layoutManager = LinearLayoutManager(this@SelectRoomActivity)
            adapter = this@SelectRoomActivity.adapter
        }
    }

    override fun initData() {
        safeLaunch {
            // first() takes one snapshot of the flow, so changes made while the screen is open are
            // not shown. The rooms are not sorted by sort here.
            adapter.setList(RoomRepo.INSTANCE.flowLocalRooms(SPUtil.getString(SPUtil.HOME_ID)).first().map { RoomDelegate(it) })
            // Redraws every row after the list is replaced.
            adapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        // The Room extra is null if the tapped delegate holds no room.
        adapter.setOnItemClickListener { _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra(ROOM_SELECT, adapter.getItem(position).room))
            finish()
        }
    }
}
