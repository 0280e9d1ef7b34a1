/*
 * Shows a Zigbee switch control core device as two pages in a ViewPager2 under a tab layout: a
 * switch page and a delayed page, both built from the same device. The base class supplies the
 * layout through getChildLayoutId, then initChildView builds the pages, the adapter and the tab
 * link.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore

import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.delayed.SwitchControlCoreDelayedFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.switchcotrol.SwitchControlCoreSwitchFragment
import com.torbenix.service_device.db.entity.Device

import kotlinx.android.synthetic.main.switch_control_core_fragment.*
import kotlinx.coroutines.Job

import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch

class SwitchControlCoreFragment(device: Device): ZigbeeDeviceDetailFragment<SwitchControlCoreViewModel>(device){
    override fun getChildLayoutId(): Int {
        return R.layout.switch_control_core_fragment
    }
    class activityClass{
        companion object{
            /**
             * Set in initChildView, so it holds whichever instance most recently built its views.
             */
            var switchControlCoreFragment :SwitchControlCoreFragment ?= null
        }
    }

    companion object {
        fun newInstance(device: Device) : SwitchControlCoreFragment {
            val fragment = SwitchControlCoreFragment(device)
            return fragment
        }
    }

    override fun initChildView() {
        activityClass.switchControlCoreFragment = this
        // With only two pages, a limit of 1 keeps both page fragments created while either one is
        // shown.
        vp2_switch_control_core.offscreenPageLimit = 1
        val fragments = arrayListOf<BaseDeviceDetail1Fragment<*>>(
            SwitchControlCoreSwitchFragment.newInstance(mDevice),
            SwitchControlCoreDelayedFragment.newInstance(mDevice)
        )
        val vpAdapter = SimpleVPAdapter(this, fragments)
        vp2_switch_control_core.adapter = vpAdapter
        //禁止滑动
        vp2_switch_control_core.isUserInputEnabled = false
        // Links the tab layout and the pager so that picking a tab switches the page; with swiping
        // turned off, the tabs are the only way to change pages.
        ViewPager2Delegate(vp2_switch_control_core, tl_switch_control_core)
    }

    override fun initChildData() {
        // Cancels the job from an earlier call before starting a new one, so repeated calls keep
        // at most one of these coroutines running.
        jobCanle?.cancel()
        jobCanle = safeLaunch {
        }
    }

    override fun bindChildListener() {

    }
    /**
     * Holds the coroutine started in initChildData, so a later call can cancel it.
     */
    var jobCanle :Job ?= null
}
