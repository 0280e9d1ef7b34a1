/*
 * Lists the devices from the view model, each wrapped in CheckWrapped to carry a tick state.
 * Tapping a row flips its tick. The title bar's right text sends the ticked devices, with this
 * room's id and name, to the view model and closes the screen when the response reports success.
 * preInitView reads the extras, so it has to run before initView uses the name as the title and
 * before initData loads the list by the id. An empty result shows tv_empty.
 */
package com.torbenix.module_device.ui.selectroomdevice

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * Opened by a room grid's add tile (extras "roomID", "roomName"): tick the home's devices that
 * should move into this room, then save.
 */
class SelectRoomDeviceActivity : BaseViewModelActivity<SelectRoomDeviceViewModel>() {
    private var roomId = ""
    private var roomName = ""
    private val rvAdapter = RoomDeviceCheckRVAdapter()

    override fun getLayoutId(): Int = R.layout.activity_select_room_device

    override fun preInitView() {
        // A missing extra becomes an empty string rather than null.
        roomId = intent.getStringExtra("roomID") ?: ""
        roomName = intent.getStringExtra("roomName") ?: ""
    }

    override fun initView() {
        findViewById<TitleBar>(R.id.tb_title).setTitle(roomName)
        findViewById<RecyclerView>(R.id.rv_devices).apply {
            layoutManager = NewLinearLayoutManager(this@SelectRoomDeviceActivity)
            adapter = rvAdapter
        }
    }

    override fun initData() {
        safeLaunch {
            val devices = viewModel.fetchHomeDevices(roomId)
            rvAdapter.setList(devices.map { CheckWrapped(it) })
            // Visibility follows the fetched list, so tv_empty stays hidden whenever any device is
            // returned.
            findViewById<TextView>(R.id.tv_empty).visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            val item = rvAdapter.getItem(position)
            // Flipping isCheck only changes the wrapper; notifyItemChanged rebinds the row so the
            // checkbox follows.
            item.isCheck = !item.isCheck
            rvAdapter.notifyItemChanged(position)
        }
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            // The picked devices are the unwrapped Device objects (o) of the ticked rows, in list
            // order.
            val picked = rvAdapter.items.filter { it.isCheck }.map { it.o }
            // The save goes ahead only when something is ticked and IdsUtils.isFastClick() returns
            // true; otherwise the tap is ignored.
            if (picked.isEmpty() || !IdsUtils.isFastClick()) return@setOnRightTextClickListener
            safeLaunch {
                // moveDevices writes roomId and roomName into these same Device objects before it
                // calls the repository.
                val response = viewModel.moveDevices(picked, roomId, roomName)
                ToastUtils.showToast(response.msg)
                // The server message is shown either way; only success closes the screen, so after
                // a failure the user can tap again.
                if (response.success) finish()
            }
        }
    }

    /**
     * Each row shows the device name, its current room name (blank when null) and a checkbox
     * mirroring isCheck. The checkbox has no listener here, so ticking goes through the row click.
     */
    class RoomDeviceCheckRVAdapter : BaseRVAdapter<CheckWrapped<Device>, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(mLayoutInflater.inflate(R.layout.item_select_room_device_rv, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.o.name
            holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = item.o.roomName ?: ""
            holder.itemView.findViewById<CheckBox>(R.id.cb_device).isChecked = item.isCheck
        }
    }
}
