/*
 * Shows one room's devices from a SelectDeviceRoomEntity in a four-column grid and lets the user
 * pick one of them. initData filters the entity's devices by roomId into the adapter, and
 * bindListener makes the tapped device the only entry in the view model's selectDevices and sets
 * its check flag. The click handler also reaches the host activity through a static slot and
 * relabels its completion button, depending on the picked device's od value.
 */
package com.torbenix.module_device.ui.selectjointcontroldevice.selectroomtype

import android.util.Log
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.baseSelectDevice
import com.torbenix.module_device.ui.selectjointcontroldevice.SelectJointControlDeviceActivity
import com.torbenix.module_device.ui.selectjointcontroldevice.SelectJointControlDeviceViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity

import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration

class SelectRoomTypeFragment(deviceLists: SelectDeviceRoomEntity) :
    baseSelectDevice<SelectJointControlDeviceViewModel>(deviceLists) {
    companion object {
        fun newInstance(deviceLists: SelectDeviceRoomEntity): SelectRoomTypeFragment {
            return SelectRoomTypeFragment(deviceLists)
        }
    }

    /**
     * Created with the fragment, so initView, initData and bindListener all work on the same
     * adapter instance.
     */
    val rvAdapter = SelectRoomTypeRVAdapter()

    override fun getLayoutId(): Int {
        return R.layout.select_room_type_fragment
    }

    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.rv_select_device).layoutManager =
            GridLayoutManager(context, 4)

        // Spacing of 12 in both directions with a transparent color, so cells are separated only
        // by space and no visible line is drawn.
        requireView().findViewById<RecyclerView>(R.id.rv_select_device).addItemDecoration(
            GridItemDecoration(
                context!!, 12f, 12f,
                ContextCompat.getColor(context!!, android.R.color.transparent)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_select_device).adapter = rvAdapter
        // With the animator off, the repeated notify calls in the click handler redraw rows
        // without change animations.
        requireView().findViewById<RecyclerView>(R.id.rv_select_device).itemAnimator = null
    }

    override fun initData() {
        Log.d("initData:mdeviceList ", mdeviceList.roomId.toString())
        // Cleared first, so a second call to initData replaces the rows instead of adding to them.
        rvAdapter.clear()
        // There are three cases: "all" shows every device, a null or empty roomId shows devices
        // without a room, and any other id shows only matching devices. For example, roomId "r1"
        // with devices in r1, r2 and no room yields just the r1 device.
        if (mdeviceList.roomId.equals("all")) {
            // This branch requires devices to be non-null, while the other branches treat a null
            // list as empty.
            rvAdapter.addAll(mdeviceList.devices!!)
            rvAdapter.notifyDataSetChanged()
        } else if (mdeviceList.roomId.isNullOrEmpty()) {
            for (i in mdeviceList.devices.orEmpty()) {
                if (i.o.roomId.isNullOrEmpty()) {
                    rvAdapter.add(i)
                    rvAdapter.notifyDataSetChanged()
                }
            }
        } else {
            for (i in mdeviceList.devices.orEmpty()) {
                if (i.o.roomId == mdeviceList.roomId) {
                    rvAdapter.add(i)
                    rvAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position: Int ->
            if (rvAdapter.selected >= 0) {
                for (i in rvAdapter.items) {
                    i.check = false
                    this.viewModel.selectDevices.remove(i.o)
                    rvAdapter.notifyDataSetChanged()
                }
            }
            rvAdapter.selected = position
            // The list is emptied and then holds only the tapped device, whatever it held before.
            this.viewModel.selectDevices.clear()
            (this.viewModel.selectDevices as ArrayList<Device>).add(rvAdapter.getItem(position).o)
            // The completion button's label is chosen by comparing the device's od with this code.
            // The relabel is skipped when no activity is registered in the static slot.
            if (rvAdapter.getItem(position).o.od == "0FAD0207") {
                if (SelectJointControlDeviceActivity.activityClass.selectJointControlDeviceActivity != null) {
                    (SelectJointControlDeviceActivity.activityClass.selectJointControlDeviceActivity!!.findViewById<TextView>(
                        R.id.tv_complete
                    )).text = "下一步"
                }
            } else {
                if (SelectJointControlDeviceActivity.activityClass.selectJointControlDeviceActivity != null) {
                    (SelectJointControlDeviceActivity.activityClass.selectJointControlDeviceActivity!!.findViewById<TextView>(
                        R.id.tv_complete
                    )).text = "保存"
                }
            }
            // Only the tapped row is refreshed here; on a first pick no other row was checked, and
            // on later picks the loop above has already redrawn the whole list.
            rvAdapter.getItem(position).check = true
            rvAdapter.notifyItemChanged(position)
        }
    }
}
