/*
 * Shows one room's devices from a SelectDeviceRoomEntity in a four-column grid and lets the user
 * check exactly one of them. initData fills rvAdapter from mdeviceList, filtering by its roomId.
 * bindListener responds to a tap by unchecking every item and replacing the view model's
 * selectDevices with the tapped device. It then relabels the host activity's tv_complete button
 * according to that device's od.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.select

import android.util.Log
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.baseSelectDevice
import com.torbenix.module_device.ui.selectjointcontroldevice.selectroomtype.SelectRoomTypeRVAdapter
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity

import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration

class SelectRoomVoiceOrDeviceFragment(deviceLists: SelectDeviceRoomEntity): baseSelectDevice<SelectVoiceJointControlBindViewModel>(deviceLists) {
    /**
     * Created along with the fragment, so initView, initData and bindListener all work on this
     * same adapter instance.
     */
    val rvAdapter: SelectRoomTypeRVAdapter = SelectRoomTypeRVAdapter()

    companion object {
        fun newInstance(deviceLists: SelectDeviceRoomEntity): SelectRoomVoiceOrDeviceFragment {
            return SelectRoomVoiceOrDeviceFragment(deviceLists)
        }
    }

    override fun getLayoutId()=R.layout.select_room_voice_or_device_fragment
    override fun initView() {
        // Four columns, with 12-unit transparent gaps added by the decoration below.
        requireView().findViewById<RecyclerView>(R.id.rv_select_device).layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_select_device).addItemDecoration(
            GridItemDecoration(context!!, 12F, 12F, ContextCompat.getColor(context!!,android.R.color.transparent))
        )
        requireView().findViewById<RecyclerView>(R.id.rv_select_device).adapter = rvAdapter
        // With no item animator, a check-state change redraws at once instead of cross-fading.
        requireView().findViewById<RecyclerView>(R.id.rv_select_device).itemAnimator = null
    }

    override fun initData() {
        Log.d("initData:mdeviceList ",mdeviceList.roomId.toString())
        rvAdapter.clear()
        // The case is chosen by roomId. "all" lists every device, null or empty lists only devices
        // with no room of their own, and any other value lists devices whose room equals it.
        if (mdeviceList.roomId.equals("all")){
            rvAdapter.addAll(mdeviceList.devices!!)
            rvAdapter.notifyDataSetChanged()
        }else if (mdeviceList.roomId.isNullOrEmpty()){
            for (i in mdeviceList.devices.orEmpty()){
                // For example, with roomId "" a device whose own roomId is null or "" is listed.
                if (i.o.roomId.isNullOrEmpty()){
                    rvAdapter.add(i)
                    rvAdapter.notifyDataSetChanged()
                }
            }
        } else{
            for (i in mdeviceList.devices.orEmpty()){
                if (i.o.roomId == mdeviceList.roomId){
                    rvAdapter.add(i)
                    rvAdapter.notifyDataSetChanged()
                }
            }
        }

    }
    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, i ->
            if (rvAdapter.selected >= 0) {
                // Runs only once something has been selected. Each item is unchecked and dropped
                // from selectDevices.
                for (j in rvAdapter.items) {
                    j.isCheck = false
                    viewModel.selectDevices.remove(j.o)
                    rvAdapter.notifyDataSetChanged()
                }
            }
            rvAdapter.selected = i
            // Clearing first keeps at most one device in selectDevices.
            viewModel.selectDevices.clear()
            viewModel.selectDevices.add(rvAdapter.getItem(i).o)
            // devices of this type need a further step before saving
            if (rvAdapter.getItem(i).o.od == "0FAD0207") {
                // The host activity is reached through a static holder. The safe calls skip
                // relabelling when that holder or the view is null.
                SelectVoiceJointControlBindActivity.activityClass.selectVoiceJointControlBindActivity?.findViewById<TextView>(
                    R.id.tv_complete
                )?.text = "下一步"
            }else{
                SelectVoiceJointControlBindActivity.activityClass.selectVoiceJointControlBindActivity?.findViewById<TextView>(
                    R.id.tv_complete
                )?.text = "保存"
            }
            // Checked last, after the reset above, so only the tapped item stays checked.
            rvAdapter.getItem(i).isCheck = true
            rvAdapter.notifyItemChanged(i)
        }
    }
}
