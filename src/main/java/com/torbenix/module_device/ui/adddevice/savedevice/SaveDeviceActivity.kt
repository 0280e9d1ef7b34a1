/*
 * Screen flow: preInitView reads the device, initView fills the name field and a three-column room
 * grid, initData loads the rooms, and the save button writes the name and chosen room back into
 * the device before picking the save call.
 */
package com.torbenix.module_device.ui.adddevice.savedevice

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

/**
 * Last step of every device add: name the new device (extra "device") and put it in a room, then
 * save it through the cloud by its kind (1 Zigbee, 2 WiFi, IR otherwise).
 */
class SaveDeviceActivity : BaseViewModelActivity<SaveDeviceViewModel>() {
    /**
     * Set in preInitView before initView reads it; later steps rely on it being assigned.
     */
    lateinit var device: Device
    private val roomRVAdapter = SaveDeviceRoomRVAdapter()

    override fun getLayoutId(): Int = R.layout.activity_save_device

    override fun preInitView() {
        // The !! throws if the starting Intent has no "device" extra.
        device = intent.getParcelableExtra("device")!!
    }

    override fun initView() {
        findViewById<EditText>(R.id.et_device_name).setText(device.name)
        findViewById<RecyclerView>(R.id.rv_room).apply {
            layoutManager = GridLayoutManager(this@SaveDeviceActivity, 3)
            adapter = roomRVAdapter
        }
    }

    override fun initData() {
        safeLaunch {
            // A null room list adds nothing, and the save button then leaves the room fields as
            // they came.
            viewModel.fetchLocalRooms()?.let { roomRVAdapter.addAll(it) }
        }
    }

    override fun bindListener() {
        roomRVAdapter.setOnItemClickListener { _, position ->
            roomRVAdapter.setSelected(position)
            // Redraws every row, so both the old and the new selection get their colours.
            roomRVAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val name = findViewById<EditText>(R.id.et_device_name).text.toString().trim()
            // The blank-name check comes before the click gate, so an empty name always shows the
            // toast.
            if (name.isEmpty()) {
                ToastUtils.showToast(R.string.save_device_need_name)
                return@setOnClickListener
            }
            // Saving continues only when IdsUtils.isFastClick returns true.
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            device.name = name
            if (roomRVAdapter.itemCount > 0) {
                // Uses the adapter's selected index, which starts at 0, so the first room is
                // chosen when the user taps none.
                val room = roomRVAdapter.getItem(roomRVAdapter.getSelected())
                device.roomId = room.id
                device.roomName = room.name
            }
            safeLaunch {
                val flow = when (device.type) {
                    1 -> viewModel.saveZigbeeDevice(device)
                    2 -> viewModel.saveWifiDevice(device)
                    else -> viewModel.saveIRDevice(device)
                }
                // A thrown error shows its message and the screen stays open; a reply shows its
                // msg, and only a success sets RESULT_OK and closes, so a failed save can be
                // retried.
                flow.catch { ToastUtils.showToast(it.message) }
                    .collect {
                        ToastUtils.showToast(it.msg)
                        if (it.success) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
            }
        }
    }
}
