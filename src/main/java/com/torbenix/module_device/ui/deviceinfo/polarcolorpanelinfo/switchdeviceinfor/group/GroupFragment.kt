/*
 * Shows the gateway entries for one device type in a four-column grid and lets the user pick one.
 * The picked entry's group is kept in the selectGroup list of the SwitchDeviceInForViewModel that
 * this fragment shares with its activity. initView registers the fragment on EventBus and builds
 * the grid, initData loads the entries, and bindListener handles taps. A pick posts
 * SwitchGroupEntity so that other subscribers drop their own choice. A SwitchCurtionEntity or
 * LightCurtionEntity with isBoolean true un-checks every item and empties selectGroup. The bus
 * subscription lasts from initView until onDestroy.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.group

import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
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

class GroupFragment(val type: DeviceType) :
    BaseViewModelFragment<SwitchDeviceInForViewModel>() {
    /**
     * Its selectedPosition marks the checked cell, and the tap handler uses it to undo the
     * previous pick.
     */
    private val selectSwichDeviceAdapter = SelectSwichDeviceAdapter(type)
    /**
     * Replaced by the fetched list in initData and handed to the adapter.
     */
    var deviceTypes : MutableList<DeviceGateway> = ArrayList()
    companion object {
        fun newInstance(type: DeviceType): GroupFragment {

            return GroupFragment(type)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.group_fragment
    }

    // The picked group is read by the hosting SwitchDeviceNewTypeActivity: share its view model.
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(SwitchDeviceInForViewModel::class.java)
    }

    override fun initView() {
        EventBus.getDefault().register(this )

            val rvdevices: RecyclerView = requireView().findViewById(R.id.rv_recycleGroup)
            // The four spans match the decoration's column = 4, so the spacing lines up with the
            // grid.
            rvdevices.layoutManager = GridLayoutManager(activity, 4)
            rvdevices.addItemDecoration(GridItemDecoration(activity!!, 12f, 0f, ResourcesCompat.getColor(resources, android.R.color.transparent, null)).also {
                it.showTop = true
                it.column = 4
            })
            rvdevices.adapter = selectSwichDeviceAdapter
            // With no item animator, the notifyItemChanged calls that flip isCheck redraw a cell
            // in place, without the default change animation.
            rvdevices.itemAnimator = null

    }

    override fun initData() {
        safeLaunch {
            deviceTypes = viewModel.fetchDeviceGateway(type) as MutableList<DeviceGateway>
            Log.d("initData: ",deviceTypes.toString())
            selectSwichDeviceAdapter.addAll(deviceTypes)
            // Redraws the whole grid once the loaded entries are in the adapter.
            selectSwichDeviceAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        // Single choice example: with selectedPosition 2 and a tap on item 5, item 2 is un-checked
        // and its group removed, then item 5's group is added, item 5 is checked and
        // selectedPosition becomes 5. Tapping the checked item again removes and re-adds the same
        // group, so it stays selected. Every tapped item needs a non-null group, or !! throws.
        selectSwichDeviceAdapter.setOnItemClickListener { _, position ->
            if(selectSwichDeviceAdapter.selectedPosition>=0){
                (selectSwichDeviceAdapter.getItem(selectSwichDeviceAdapter.selectedPosition) as  DeviceGateway).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(selectSwichDeviceAdapter.selectedPosition)
                viewModel.selectGroup.remove((selectSwichDeviceAdapter.getItem(selectSwichDeviceAdapter.selectedPosition) as  DeviceGateway).group!!)
            }
            viewModel.selectGroup.add((selectSwichDeviceAdapter.getItem(position) as  DeviceGateway).group!!)
            // LightFragment handles this event by clearing its device choice.
            EventBus.getDefault().post(SwitchGroupEntity(true))
            (selectSwichDeviceAdapter.getItem(position) as  DeviceGateway).isCheck = true
            selectSwichDeviceAdapter.notifyItemChanged(position)
            selectSwichDeviceAdapter.selectedPosition = position
        }
    }

    /**
     * 取消选中
     */
    @Subscribe
    fun OnEvent(switchCurtionEntity: SwitchCurtionEntity) {
        // All cells are un-checked but selectedPosition keeps its old value, so on the next tap
        // the remove of the old group finds nothing.
        if(switchCurtionEntity.isBoolean){
            for(i in 0 until selectSwichDeviceAdapter.items.size){
                (selectSwichDeviceAdapter.getItem(i) as  DeviceGateway).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(i)
            }
            if(viewModel.selectGroup.isNotEmpty()){
                viewModel.selectGroup.clear()
            }
        }
    }
    @Subscribe
    fun OnEvent(lightCurtionEntity: LightCurtionEntity) {
        // LightFragment posts this when a device is picked, so a device choice drops any group
        // choice here.
        if(lightCurtionEntity.isBoolean){
            for(i in 0 until selectSwichDeviceAdapter.items.size){
                (selectSwichDeviceAdapter.getItem(i) as  DeviceGateway).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(i)
            }
            if(viewModel.selectGroup.isNotEmpty()){
                viewModel.selectGroup.clear()
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this )
    }
}
