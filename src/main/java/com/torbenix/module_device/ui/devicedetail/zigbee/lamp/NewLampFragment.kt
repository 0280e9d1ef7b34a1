/*
 * Hosts the lamp's three sub-pages in a ViewPager2 tied to a DslTabLayout, and owns the top
 * switch. A press flips mDevice.switchState at once, redraws, and sends that state. Device changes
 * replace mDevice and redraw, so a report can undo the flip. Views are found through requireView,
 * so these methods need the fragment's view to exist.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp

import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.delayoff.DelayOffLampFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.install.InstallFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.matching.MatchingFragment
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch

/**
 * Colour lamp (0FAA0B02/03): on/off at the top, and tabs for colour, gear and delay-off.
 */
class NewLampFragment(device: Device) : ZigbeeDeviceDetailFragment<NewLampViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = NewLampFragment(device)
    }

    override fun getChildLayoutId() = R.layout.new_lamp_fragment

    override fun initChildView() {
        val fragments = arrayListOf<BaseDeviceDetail1Fragment<*>>(
            MatchingFragment.newInstance(mDevice),
            InstallFragment.newInstance(mDevice),
            DelayOffLampFragment.newInstance(mDevice)
        )
        val viewPager = requireView().findViewById<ViewPager2>(R.id.vp2_new_lamp)
        // Keeps one page on each side alive, so with three tabs all of them can stay created while
        // the middle one shows.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = SimpleVPAdapter(this, fragments)
        // Swiping is off, so pages change only through the tab layout.
        viewPager.isUserInputEnabled = false
        ViewPager2Delegate(viewPager, requireView().findViewById<DslTabLayout>(R.id.tl_new_lamp))
        showSwitch()
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
        requireView().findViewById<ImageView>(R.id.iv_lamp_switch).setOnClickListener {
            vibrate()
            // The command carries the state to switch to.
            mDevice.switchState = if (mDevice.switchState == "01") "02" else "01"
            showSwitch()
            safeLaunch { viewModel.controlDeviceSwitch(mDevice) }
        }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        // Set here so showSwitch reads the reported state.
        mDevice = device
        showSwitch()
    }

    private fun showSwitch() {
        // Only "01" counts as on; any other value, including null, shows as off.
        val on = mDevice.switchState == "01"
        requireView().findViewById<ImageView>(R.id.iv_lamp_switch).isSelected = on
        requireView().findViewById<TextView>(R.id.tv_lamp_state).text = if (on) "已开启" else "已关闭"
    }
}
