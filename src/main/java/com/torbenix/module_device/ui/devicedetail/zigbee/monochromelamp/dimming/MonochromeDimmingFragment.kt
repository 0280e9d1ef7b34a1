/*
 * Dimming page for a monochrome lamp: a RectProgress bar and a brightness label. The page
 * registers with EventBus in initView and unregisters in onDestroyView. While registered, sticky
 * StatusEntily events update the display, and initData separately keeps mDevice current from the
 * device flow. When a drag on the bar ends, it sends either a brightness request or an off
 * request.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.dimming

import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.StatusEntily
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.widget.RectProgress
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class MonochromeDimmingFragment(device: Device) :
    BaseDeviceDetail1Fragment<MonochromeDimmingViewModel>(device) {

    /**
     * The device-flow collection job; initData cancels it before starting a new one.
     */
    var jobCanle: Job? = null
    /**
     * The brightness last shown, taken from the actions JSON in initView or from a StatusEntily.
     */
    private var Lumin: Int =0


    override fun getLayoutId(): Int = R.layout.monochrome_dimming_fragment

    companion object {
        fun newInstance(device: Device) = MonochromeDimmingFragment(device)
    }

    var downCloseMqtt = true
    /**
     * Being sticky, the latest StatusEntily is delivered as soon as register runs. MAIN mode keeps
     * the view updates below on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(statusEntily: StatusEntily) {

        // Sticky events reach every subscribed page, so events for other devices are ignored.
        if (statusEntily.getmDevice().id != mDevice.id) return

        mDevice = statusEntily.getmDevice()
        Lumin= statusEntily.brightness

        // Example: state "01" with brightness 40 shows "亮度40%" and bar 40. State "01" with 0, or
        // any other state, shows the off text and bar 0.
        if (statusEntily.switchState == "01") {
            if (Lumin == 0) {
                requireView().findViewById<TextView>(R.id.tv_monochrome_light).text = "已关闭"
                requireView().findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
                    .setProgressNotAnim(0)
            } else {
                requireView().findViewById<TextView>(R.id.tv_monochrome_light).text = "亮度${Lumin}%"
                requireView().findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
                    .setProgressNotAnim(Lumin)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_monochrome_light).text = "已关闭"
            requireView().findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
                .setProgressNotAnim(0)
        }

    }

    override fun initView() {
        // A stored sticky event can run onEvent during this call and replace mDevice. The code
        // below then redraws the display from that mDevice's switchState and actions.
        EventBus.getDefault().register(this)

        // Null or empty actions fall back to a default action instead of failing.
        val action = Gson().fromJson(mDevice.actions, DoubleColorTempAction::class.java)
            ?: DoubleColorTempAction()

         Lumin=action.setBrightness.toInt()

        if (mDevice.switchState == "01") {
            if (Lumin == 0) {
                requireView().findViewById<TextView>(R.id.tv_monochrome_light).text = "已关闭"
                requireView().findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
                    .setProgressNotAnim(0)
            } else {
                requireView().findViewById<TextView>(R.id.tv_monochrome_light).text = "亮度${Lumin}%"
                requireView().findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
                    .setProgressNotAnim(Lumin)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_monochrome_light).text = "已关闭"
            requireView().findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
                .setProgressNotAnim(0)
        }

    }

    override fun initData() {
        jobCanle?.cancel()
        jobCanle = safeLaunch {
            // Only refreshes mDevice, with no UI change, so later brightness or off requests use
            // the newest device data.
            viewModel.getDeviceFlow(mDevice.id).collect {
                mDevice = it
            }
        }
    }

    override fun bindListener() {
        // Gives live label feedback while dragging, using the second value; no request is sent
        // until the drag ends.
        requireView().findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
            .setChangedListener { i, i2 ->
                if (i2 != 0) {
                    requireView().findViewById<TextView>(R.id.tv_monochrome_light).text =
                        "亮度${i2}%"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_monochrome_light).text =
                        "已关闭"
                }
            }

        // A drag ending at 0 sends an off request rather than brightness 0; any other value is
        // sent as a brightness percentage.
        requireView().findViewById<RectProgress>(R.id.rp_monochrome_progress_bar)
            .setChangedEndListener { i ->
                if (i != 0) {
                    setBrightness(i)
                } else {
                    setOffLamp()
                }
            }
    }

    /**
     * Runs in its own coroutine with no job kept, so overlapping requests are not cancelled. The
     * response message is shown only on success.
     */
    fun setBrightness(brightness: Int) {
        safeLaunch {
            val setSwitchResponse = viewModel.setBrightnessPercentageRequest(mDevice, brightness)
            if (setSwitchResponse.success) {
                ToastUtils.showToast(setSwitchResponse.msg)
            }
        }
    }

    /**
     * Turns the lamp off for a drag ending at 0, showing the message only when the response
     * reports success.
     */
    private fun setOffLamp() {
        safeLaunch {
            val setSwitchResponse = viewModel.setOffLamp(mDevice)
            if (setSwitchResponse.success) {
                ToastUtils.showToast(setSwitchResponse.msg)
            }
        }
    }

    override fun onDestroyView() {
        // Unregisters with the view to match register in initView, so events never arrive while
        // the view is gone; initView registers again when the view is recreated.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
