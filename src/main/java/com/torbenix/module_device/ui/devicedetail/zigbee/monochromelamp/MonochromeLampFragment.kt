/*
 * Shows the detail screen for a monochrome lamp. It labels the device's switch time, hosts four
 * child pages in a ViewPager2 tied to a tab layout, and collects the device flow. Each emission
 * goes to MonochromeLampStatusCollector, which posts sticky events that the child pages subscribe
 * to. initChildData cancels any earlier collection job before starting a new one, so repeated
 * calls keep a single collector running. onDeviceChanged refreshes only the time label; the pages
 * get their state from the events.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.delayed.MonochromeDelayedFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.dimming.MonochromeDimmingFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.gear.MonochromeGeatFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.type.MonochromeTypeFragment
import com.torbenix.service_device.db.entity.Device
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Job
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch

class MonochromeLampFragment(device: Device) : ZigbeeDeviceDetailFragment<MonochromeLampViewModel>(device) {

    /**
     * Holds the running device-flow collection so initChildData can cancel it before relaunching;
     * it is null until the first call.
     */
    var safeLaunchCanle: Job? = null

    override fun getChildLayoutId(): Int = R.layout.monochrome_lamp_fragment

    override fun bindChildListener() {

    }

    override fun initChildView() {
        // Date reads switchTime as epoch milliseconds, and the pattern gives a four-digit year,
        // month, day and 24-hour time, using the default locale and time zone.
        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
        val date = Date(mDevice.switchTime)
        val sexS = sdf.format(date)

        requireView().findViewById<TextView>(R.id.tv_monochrome_lamp_time).text = sexS
        // Keeps one page on each side of the current page built, so moving to a neighbouring page
        // does not recreate it.
        requireView().findViewById<ViewPager2>(R.id.vp2_monochrome_lamp).offscreenPageLimit = 1


        // Page index follows this list order, and the tab delegate below pairs tabs with pages by
        // that index.
        val fragments = arrayListOf<BaseDeviceDetail1Fragment<*>>(
            MonochromeDimmingFragment.newInstance(mDevice),
            MonochromeDelayedFragment.newInstance(mDevice),
            MonochromeTypeFragment.newInstance(mDevice),
            MonochromeGeatFragment.newInstance(mDevice)
        )

        val mAdapter = SimpleVPAdapter(this, fragments)
        requireView().findViewById<ViewPager2>(R.id.vp2_monochrome_lamp).adapter = mAdapter

        // Swiping is disabled, so pages change only from code, such as the tab delegate reacting
        // to tab taps.
        requireView().findViewById<ViewPager2>(R.id.vp2_monochrome_lamp)
            .setUserInputEnabled(false)

        ViewPager2Delegate(
            requireView().findViewById(R.id.vp2_monochrome_lamp),
            requireView().findViewById<DslTabLayout>(R.id.tl_monochrome_lamp)
        )

    }


    override fun initChildData() {
        safeLaunchCanle?.cancel()
        // Every Device the flow emits is handed to the collector, which rebroadcasts it as sticky
        // events for the child pages.
        safeLaunchCanle = safeLaunch {
            viewModel.getDeviceFlow(mDevice.id)
                .collect(MonochromeLampStatusCollector(this@MonochromeLampFragment))
        }
    }

    /**
     * Uses the same format as initChildView, but reads switchTime from the new device instead of
     * mDevice.
     */
    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)

        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
        val date = Date(device.switchTime)
        val sexS = sdf.format(date)
        requireView().findViewById<TextView>(R.id.tv_monochrome_lamp_time).text = sexS
    }

    companion object {
        fun newInstance(device: Device) = MonochromeLampFragment(device)
    }


}
