/*
 * Shows the gateway entries for one device type in a four-column grid and lets the user pick one.
 * The picked entry's device is stored in the view model's selectDevices list. initView registers
 * the fragment on EventBus and builds the grid, initData loads the entries, and bindListener
 * handles taps. The subscription ends in onDestroy. A pick posts LightCurtionEntity so that
 * GroupFragment drops its group choice. In the other direction, SwitchGroupEntity with a true flag
 * un-checks all items here and empties selectDevices. SwitchCurtionEntity also un-checks all
 * items, but it removes only the first entry of selectDevices.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.light

import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_scene.entity.DeviceGateway
import com.torbenix.module_device.entity.LightCurtionEntity
import com.torbenix.module_device.entity.SwitchCurtionEntity
import com.torbenix.module_device.entity.SwitchGroupEntity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.SwitchDeviceInForViewModel
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.SelectSwichDeviceAdapter
import com.torbenix.service_device.config.DeviceType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.extension.safeLaunch

class LightFragment(val type: DeviceType) : BaseViewModelFragment<SwitchDeviceInForViewModel>() {
    /**
     * Its selectedPosition marks the checked cell and lets the tap handler undo the previous pick.
     */
    private val selectSwichDeviceAdapter = SelectSwichDeviceAdapter(type)
    var deviceTypes: MutableList<DeviceGateway> = ArrayList()
    companion object {
        fun newInstance(type: DeviceType): LightFragment {
            return LightFragment(type)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.light_fragment
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        val rvdevices: RecyclerView = requireView().findViewById(R.id.rv_recycleLight)
        // The four spans match the decoration's column = 4.
        rvdevices.layoutManager = GridLayoutManager(activity, 4)
        val context = activity!!
        rvdevices.addItemDecoration(GridItemDecoration(context, 12f, 0f, ResourcesCompat.getColor(resources, android.R.color.transparent, null)).also {
            it.showTop = true
            it.column = 4
        })
        rvdevices.adapter = selectSwichDeviceAdapter
        // With no item animator, each notifyItemChanged for an isCheck flip redraws the cell
        // without the default change animation.
        rvdevices.itemAnimator = null
    }


    override fun initData() {
        safeLaunch {
            // The returned list becomes both deviceTypes and the adapter contents, and
            // notifyDataSetChanged then redraws the whole grid.
            deviceTypes = viewModel.fetchDeviceGateway(type) as MutableList<DeviceGateway>
            Log.d("initData: ", deviceTypes.toString())
            selectSwichDeviceAdapter.addAll(deviceTypes)
            selectSwichDeviceAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 取消选中
     */
    @Subscribe
    fun OnEvent(switchCurtionEntity: SwitchCurtionEntity) {
        if(switchCurtionEntity.isBoolean){
            for(i in 0 until selectSwichDeviceAdapter.items.size){
                (selectSwichDeviceAdapter.getItem(i) as  DeviceGateway).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(i)
            }

            // Unlike the SwitchGroupEntity handler, this removes only the entry at index 0 instead
            // of clearing the list.
            if(viewModel.selectDevices.isNotEmpty()){
                viewModel.selectDevices.removeAt(0)
            }
        }
    }
    @Subscribe
    fun OnEvent(switchGroupEntity: SwitchGroupEntity) {
        // GroupFragment posts this when a group is picked, so a group choice drops the device
        // choice here. selectedPosition is not reset.
        if(switchGroupEntity.isBoolean){
            for(i in 0 until selectSwichDeviceAdapter.items.size){
                (selectSwichDeviceAdapter.getItem(i) as  DeviceGateway).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(i)
            }
            if(viewModel.selectDevices.isNotEmpty()){
                viewModel.selectDevices.clear()
            }
        }
    }
    override fun bindListener() {
        // Single choice on devices, for example: with selectedPosition 1 and a tap on item 3, item
        // 1 is un-checked and its device removed, then item 3's device is added, item 3 is checked
        // and selectedPosition becomes 3. A repeat tap on the checked item removes and re-adds the
        // same device. Every tapped item needs a non-null device, or !! throws.
        selectSwichDeviceAdapter.setOnItemClickListener { _, position ->
            if(selectSwichDeviceAdapter.selectedPosition>=0){
                (selectSwichDeviceAdapter.getItem(selectSwichDeviceAdapter.selectedPosition) as  DeviceGateway).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(selectSwichDeviceAdapter.selectedPosition)
                viewModel.selectDevices.remove((selectSwichDeviceAdapter.getItem(selectSwichDeviceAdapter.selectedPosition) as  DeviceGateway).device!!)
            }
            // Posted before the add. GroupFragment's handler for this event clears only
            // selectGroup, so the device added next is kept.
            EventBus.getDefault().post(LightCurtionEntity(true))
            viewModel.selectDevices.add((selectSwichDeviceAdapter.getItem(position) as  DeviceGateway).device!!)
            (selectSwichDeviceAdapter.getItem(position) as  DeviceGateway).isCheck = true
            selectSwichDeviceAdapter.notifyItemChanged(position)
            selectSwichDeviceAdapter.selectedPosition = position
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView.
        EventBus.getDefault().unregister(this)
    }
}
