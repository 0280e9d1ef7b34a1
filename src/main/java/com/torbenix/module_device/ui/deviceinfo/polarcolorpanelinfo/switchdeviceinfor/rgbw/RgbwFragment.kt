/*
 * Shows the gateways of one DeviceType in a four-column grid and lets the user pick one of them,
 * mirroring the pick into the shared view model's selectDevices. initView registers with EventBus
 * and sets up the grid, and initData then fills the adapter from a coroutine fetch. A click keeps
 * a single selection through the adapter's selectedPosition and posts a LightCurtionEntity(true)
 * event. A SwitchCurtionEntity or SwitchGroupEntity event with isBoolean true clears every check
 * and drops selected devices. onDestroy undoes the EventBus registration.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.rgbw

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

/**
 * The type given to newInstance drives both the adapter's construction and the gateway query in
 * initData.
 */
class RgbwFragment(val type: DeviceType) : BaseViewModelFragment<SwitchDeviceInForViewModel>() {
    companion object {
        fun newInstance(type: DeviceType): RgbwFragment{
            return RgbwFragment(type)
        }
    }

    private val selectSwichDeviceAdapter: SelectSwichDeviceAdapter = SelectSwichDeviceAdapter(type)
    /**
     * initData replaces this list with the fetched one, cast to MutableList.
     */
    var deviceTypes: MutableList<DeviceGateway>  = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.rgbw_fragment
    }

    override fun initView() {
        // Registration lets the two @Subscribe handlers receive events until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Four columns, matched by setColumn(4) on the decoration below so spacing follows the
        // grid.
        requireView().findViewById<RecyclerView>(R.id.rv_recycleRgb).layoutManager = GridLayoutManager(activity, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_recycleRgb).addItemDecoration(GridItemDecoration(activity!!, 12f, 0f,
            ResourcesCompat.getColor(resources, android.R.color.transparent, null)).apply {
            setShowTop(true)
            setColumn(4)
        })
        requireView().findViewById<RecyclerView>(R.id.rv_recycleRgb).adapter = selectSwichDeviceAdapter
        // With no animator, the notifyItemChanged calls for check toggles redraw items without a
        // change animation.
        requireView().findViewById<RecyclerView>(R.id.rv_recycleRgb).itemAnimator = null
    }

    override fun initData() {
        safeLaunch {
            deviceTypes= viewModel.fetchDeviceGateway(type) as MutableList<DeviceGateway>
            Log.d("initData: ", "$deviceTypes")
            // The fetch suspends, so the grid is filled and fully refreshed only once the result
            // arrives.
            selectSwichDeviceAdapter.addAll(deviceTypes)
            selectSwichDeviceAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun OnEvent(switchCurtionEntity: SwitchCurtionEntity) {
        // Only a true flag resets: every item is unchecked one by one, then just the first
        // selected device is removed, so [A, B] becomes [B].
        if (switchCurtionEntity.isBoolean){
            repeat(selectSwichDeviceAdapter.items.size){
                selectSwichDeviceAdapter.getItem(it).isCheck=false
                selectSwichDeviceAdapter.notifyItemChanged(it)
            }
            (viewModel.selectDevices?.isNullOrEmpty()== false).let {
                if (it)viewModel.selectDevices.removeAt(0)
            }
        }
    }

    @Subscribe
    fun OnEvent(switchGroupEntity: SwitchGroupEntity) {
        // Same reset as the curtain event, but every selected device is cleared.
        if (switchGroupEntity.isBoolean){
            repeat(selectSwichDeviceAdapter.items.size){
                selectSwichDeviceAdapter.getItem(it).isCheck=false
                selectSwichDeviceAdapter.notifyItemChanged(it)
            }
            (viewModel.selectDevices?.isNullOrEmpty()== false).let {
                if (it)viewModel.selectDevices.clear()
            }
        }
    }

    override fun bindListener() {
        selectSwichDeviceAdapter.setOnItemClickListener { _, position ->
            // Single selection: drop the previously selected device before adding the new one
            if(selectSwichDeviceAdapter.selectedPosition >= 0){
                selectSwichDeviceAdapter.getItem(selectSwichDeviceAdapter.selectedPosition).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(selectSwichDeviceAdapter.selectedPosition)
                // For example, with 2 selected and a tap on 5, item 2 is unchecked and its device
                // removed, then item 5's device is added and checked.
                viewModel.selectDevices.remove(selectSwichDeviceAdapter.getItem(selectSwichDeviceAdapter.selectedPosition).device!!)
            }
            EventBus.getDefault().post(LightCurtionEntity(true))
            viewModel.selectDevices.add(selectSwichDeviceAdapter.getItem(position).device!!)
            selectSwichDeviceAdapter.getItem(position).isCheck = true
            selectSwichDeviceAdapter.notifyItemChanged(position)
            // Remembered so the next click can undo this selection.
            selectSwichDeviceAdapter.selectedPosition = position
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

}
