/*
 * Shows the gateway devices of one DeviceType in a four-column grid and mirrors the checked row
 * into the view model's selectDevices. initData fetches the list once, and each tap moves the
 * check mark and posts a SwitchCurtionEntity. When a LightCurtionEntity or SwitchGroupEntity
 * arrives with a true flag, every row is cleared. The EventBus subscription starts in initView and
 * ends in onDestroy.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.curtaion

import android.util.Log

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.torbenix.module_device.R
import com.torbenix.module_scene.entity.DeviceGateway
import com.torbenix.module_device.entity.LightCurtionEntity
import com.torbenix.module_device.entity.SwitchCurtionEntity
import com.torbenix.module_device.entity.SwitchGroupEntity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.SwitchDeviceInForViewModel
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.SelectSwichDeviceAdapter
import com.torbenix.service_device.config.DeviceType

import kotlinx.android.synthetic.main.curtion_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.extension.safeLaunch

class CurtionFragment(val type: DeviceType) :
    BaseViewModelFragment<SwitchDeviceInForViewModel>() {

    /**
     * The adapter gets the same type that initData passes to fetchDeviceGateway.
     */
    private val selectSwichDeviceAdapter = SelectSwichDeviceAdapter(type)
    override fun getLayoutId(): Int =R.layout.curtion_fragment

    override fun initView() {
        EventBus.getDefault().register(this)
        rv_recycleCurtains.layoutManager = GridLayoutManager(activity, 4)
        rv_recycleCurtains.addItemDecoration(
            GridItemDecoration(
                activity!!,
                12f,
                0f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            ).apply {
                showTop = true
                // This is kept equal to the span count of 4 set on the GridLayoutManager above.
                column = 4
            }
        )
        rv_recycleCurtains.adapter = selectSwichDeviceAdapter
        // With no item animator, the notifyItemChanged calls made on every selection redraw rows
        // without the default change animation.
        rv_recycleCurtains.itemAnimator = null
    }

    companion object {
        fun newInstance(type: DeviceType): CurtionFragment {
            return CurtionFragment(type)
        }
    }

    /**
     * Only a true flag acts: every row is unchecked and redrawn, and selectDevices is emptied.
     * selectedPosition is not reset, so the next tap first unchecks that old row again.
     */
    @Subscribe
    fun OnEvent(lightCurtionEntity: LightCurtionEntity) {
        val booleanSelect = lightCurtionEntity.isBoolean
        if (booleanSelect) {
            for (j in 0 until selectSwichDeviceAdapter.items.size) {
                selectSwichDeviceAdapter.getItem(j).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(j)
            }

                if (!viewModel.selectDevices.isNullOrEmpty()) {
                    viewModel.selectDevices.clear()
                }
        }
    }

    /**
     * Performs the same reset as the LightCurtionEntity handler, triggered by a SwitchGroupEntity
     * whose flag is true.
     */
    @Subscribe
    fun OnEvent(switchGroupEntity: SwitchGroupEntity) {
        val booleanSelect = switchGroupEntity.isBoolean
        if (booleanSelect) {
            for (j in 0 until selectSwichDeviceAdapter.items.size) {
                selectSwichDeviceAdapter.getItem(j).isCheck = false
                selectSwichDeviceAdapter.notifyItemChanged(j)
            }

                if (!viewModel.selectDevices.isNullOrEmpty()) {
                    viewModel.selectDevices.clear()
                }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Holds the list from the latest fetch and stays empty until the coroutine in initData
     * finishes.
     */
    var deviceTypes = listOf<DeviceGateway>()
    override fun initData() {
        safeLaunch {
            // Because this runs inside safeLaunch, the adapter is filled and fully rebound only
            // after fetchDeviceGateway returns.
            deviceTypes = viewModel.fetchDeviceGateway(type)
            Log.d("initData: ", deviceTypes.toString())
            selectSwichDeviceAdapter.addAll(deviceTypes)
            selectSwichDeviceAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        // Keeps one choice: the previously checked row is unchecked and its device removed, then
        // the tapped row's device is added and checked. Tapping the checked row again (position 2
        // with selectedPosition 2) removes and re-adds the same device, so it stays selected.
        // Because of the !!, every row must carry a non-null device.
        selectSwichDeviceAdapter.setOnItemClickListener { _, position ->
            if (selectSwichDeviceAdapter.selectedPosition >= 0) {
                selectSwichDeviceAdapter.getItem(selectSwichDeviceAdapter.selectedPosition).isCheck =
                    false
                selectSwichDeviceAdapter.notifyItemChanged(selectSwichDeviceAdapter.selectedPosition)
                viewModel.selectDevices.remove(selectSwichDeviceAdapter.getItem(selectSwichDeviceAdapter.selectedPosition).device!!)
            }
            // Announces on EventBus that a selection was made in this fragment.
            EventBus.getDefault().post(SwitchCurtionEntity(isBoolean = true))
            viewModel.selectDevices.add(
                selectSwichDeviceAdapter.getItem(position).device!!
            )
            selectSwichDeviceAdapter.getItem(position).isCheck = true
            selectSwichDeviceAdapter.notifyItemChanged(position)
            selectSwichDeviceAdapter.selectedPosition = position
        }
    }


}
