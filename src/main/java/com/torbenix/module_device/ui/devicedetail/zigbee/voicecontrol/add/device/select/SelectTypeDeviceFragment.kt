/*
 * Shows the devices of one room in a four-column grid and lets the user pick a single one.
 * initView attaches the adapter, and initData filters the passed-in device list by its roomId.
 * bindListener then records the pick in the view model's selectDevices and selectedPosition. The
 * adapter holds the same wrapper objects as mdeviceList, so resetting isCheck through mdeviceList
 * also changes what the adapter draws.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.baseSelectDevice
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity

import kotlinx.android.synthetic.main.select_type_device_fragment.*

import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration

class SelectTypeDeviceFragment(deviceLists: SelectDeviceRoomEntity) :
    baseSelectDevice<SelectVoiceTypeViewModel>(deviceLists) {

    override fun getLayoutId() = R.layout.select_type_device_fragment

    val rvAdapter = SelectTypeDeviceAdapter()

    override fun initView() {
        rv_select_device.layoutManager = GridLayoutManager(context, 4)
        rv_select_device.addItemDecoration(
            GridItemDecoration(
                context!!, 12f, 12f, ContextCompat.getColor(
                    context!!, android.R.color.transparent
                )
            )
        )
        rv_select_device.adapter = rvAdapter
        // With no item animator, notifyItemChanged redraws the check mark without a change
        // animation.
        rv_select_device.itemAnimator = null
    }

    override fun initData() {
        rvAdapter.clear()
        // A roomId of "all" shows every device. A null or empty roomId shows only devices that
        // have no room, and any other value keeps only matching devices. For example, roomId "r1"
        // with devices in r1, r2 and no room shows just the r1 device.
        if(mdeviceList.roomId?.equals("all")==true){
            rvAdapter.addAll(mdeviceList.devices!!)
            rvAdapter.notifyDataSetChanged()
        }else if (mdeviceList.roomId.isNullOrEmpty()) {
            mdeviceList.devices?.forEach {
                if (it.o.roomId.isNullOrEmpty()) {
                    rvAdapter.add(it)
                    rvAdapter.notifyDataSetChanged()
                }
            }
        } else {
            mdeviceList.devices?.forEach {
                if (it.o.roomId == mdeviceList.roomId) {
                    rvAdapter.add(it)
                    rvAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, i ->
            if (viewModel.selectedPosition >= 0) {
                mdeviceList.devices?.forEach{ it.isCheck = false }
                rvAdapter.notifyDataSetChanged()
                viewModel.selectDevices.clear()
            }
            viewModel.selectDevices.add(rvAdapter.getItem(i).o)
            rvAdapter.getItem(i).isCheck = true
            rvAdapter.notifyItemChanged(i)
            // i is a position in the filtered adapter list, not an index into mdeviceList.devices.
            viewModel.selectedPosition = i
        }
    }

    companion object {
        fun newInstance(deviceList: SelectDeviceRoomEntity): SelectTypeDeviceFragment {
            return SelectTypeDeviceFragment(deviceList)
        }
    }

}
