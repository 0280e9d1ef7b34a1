/*
 * Page that lists the sub-devices of one room in a four-column grid and lets the user pick one.
 * initView sets up the grid, initData fills the adapter by filtering the room entity's device
 * list, and bindListener records the pick in the shared view model's selectDevices and
 * selectedPosition. The check state is kept on the CheckWrapped items, so the adapter only redraws
 * after the listener flips it.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.SwitchDeviceInForViewModel
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity

import kotlinx.android.synthetic.main.new_select_type_fragment.view.*

import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration

/**
 * New select type page
 * 切换设备子设备列表
 */
class NewSelectTypeFragment(deviceLists: SelectDeviceRoomEntity) :
    baseSelectDevice<SwitchDeviceInForViewModel>(deviceLists) {

    val rvAdapter = NewSelectTypeAdapter()


    companion object {
        /**
         * New instance
         */
        fun newInstance(deviceList: SelectDeviceRoomEntity) =
            NewSelectTypeFragment(deviceList)
    }

    override fun getLayoutId(): Int = R.layout.new_select_type_fragment

    override fun initView() {
        requireView().rv_select_device.layoutManager = GridLayoutManager(context, 4)
        requireView().rv_select_device.addItemDecoration(
            GridItemDecoration(
                requireContext(), 12f, 12f,
                ContextCompat.getColor(requireContext(), android.R.color.transparent)
            )
        )
        requireView().rv_select_device.adapter = rvAdapter
        // With no item animator, the check mark switches at once when notifyItemChanged runs,
        // without the default change animation.
        requireView().rv_select_device.itemAnimator = null
    }

    override fun initData() {
        rvAdapter.clear()
        // Filter by roomId: "all" shows every device, a null or empty roomId shows only devices
        // with no room, and any other id shows devices whose roomId equals it. For example, roomId
        // "r1" keeps a device in "r1" and drops one whose roomId is null.
        if (mdeviceList!!.roomId.equals("all")) {
            rvAdapter.addAll(mdeviceList!!.devices!!)
            rvAdapter.notifyDataSetChanged()
        } else {
            if (mdeviceList!!.roomId.isNullOrEmpty()) {
                mdeviceList!!.devices?.forEach {
                    if (it.o.roomId.isNullOrEmpty()) {
                        rvAdapter.add(it)
                        rvAdapter.notifyDataSetChanged()
                    }
                }
            } else {
                mdeviceList!!.devices?.forEach {
                    if (it.o.roomId == mdeviceList!!.roomId) {
                        rvAdapter.add(it)
                        rvAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            if (viewModel.selectedPosition >= 0) {
                mdeviceList!!.devices?.forEach {
                    it.isCheck = false
                }
                rvAdapter.notifyDataSetChanged()
                viewModel.selectDevices.clear()
            }
            viewModel.selectDevices.add(rvAdapter.getItem(position).o)
            rvAdapter.getItem(position).isCheck = true
            rvAdapter.notifyItemChanged(position)
            viewModel.selectedPosition = position
        }
    }
}
