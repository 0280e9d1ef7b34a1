/*
 * Drives the detail screen of a Zigbee air-conditioner partner device. initChildView starts a
 * coroutine in which DeviceObserver watches the device, then loads the timed tasks to set the
 * alarm-clock icon, and onResume reloads that icon. Taps go to listener objects that each receive
 * this fragment, and the public style methods let those listeners and the observer restyle the
 * fan-speed tabs and mode buttons. The code-matching area opens brand selection for this device,
 * started for a result.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.content.Intent

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.selectacbrand.NewSelectAcBrandActivity
import com.torbenix.service_device.db.entity.Device

import kotlinx.android.synthetic.main.air_conditioning_partner_fragment.*
import kotlinx.coroutines.Job

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class AirConditioningPartnerFragment(device: Device) : ZigbeeDeviceDetailFragment<AirConditioningPartnerViewModel>(device) {

    companion object {
        fun newInstance(device: Device): AirConditioningPartnerFragment =
            AirConditioningPartnerFragment(device)
    }

    /**
     * Request code passed with the brand-selection launch, so a result can be matched to that
     * request.
     */
    private val REQUEST_NEXT = 1000
    /**
     * Holds the observer coroutine so a later initChildView can cancel it before starting another,
     * keeping at most one observer running from here.
     */
    var job: Job? = null

    override fun getChildLayoutId(): Int {
        return R.layout.air_conditioning_partner_fragment
    }

    override fun initChildView() {
        job?.cancel()
        job = safeLaunch {
            DeviceObserver(this@AirConditioningPartnerFragment).observe()
        }
        // Runs after the observer is launched. It does not wait for the observer, because
        // safeLaunch starts a separate coroutine.
        setPartnerTimedTask()
    }

    // Shows the alarm clock as active when any timed task of the device is enabled
    private fun setPartnerTimedTask() {
        safeLaunch {
            val resp = viewModel.getInfraredDevice(mDevice)
            // On a failed response the icon is left as it was.
            if (resp.success) {
                // A null or empty task list counts as inactive. Otherwise any entry with status 1
                // is enough; null entries never match. For example, statuses [0, null, 1] give
                // true.
                val boolean = if (resp.dataObject.isNullOrEmpty()) {
                    false
                } else {
                    resp.dataObject!!.any {
                        it?.status == 1
                    }
                }
                if (boolean) {
                    img_alarm_clock.setImageResource(R.drawable.icon_code_alarm_clock_true)
                } else {
                    img_alarm_clock.setImageResource(R.drawable.icon_code_alarm_clock_false)
                }
            }
        }
    }

    override fun bindChildListener() {
        ll_switch_openorclose.setOnClickListener(SwitchClickListener(this))
        ll_plus.setOnClickListener(TemperatureUpClickListener(this))
        ll_reduce.setOnClickListener(TemperatureDownClickListener(this))

        tv_automatic.setOnClickListener(AutoStyleClickListener(this))
        tv_lowspeed.setOnClickListener(LowStyleClickListener(this))
        tv_mediumspeed.setOnClickListener(MediumStyleClickListener(this))
        tv_highspeed.setOnClickListener(HighStyleClickListener(this))

        cl_code_matching_bg.setOnClickListener {
            // Continues only when IdsUtils.isFastClick() returns true; any other result drops the
            // tap.
            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Members of a shared home get a toast instead of the brand selection screen.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            val it = Intent(context, NewSelectAcBrandActivity::class.java)
            // The device goes along under the "ir_add" extra, so the next screen knows which
            // device to match.
            it.putExtra("ir_add", mDevice)
            startActivityForResult(it, REQUEST_NEXT)
        }

        ll_refrigeration.setOnClickListener(CoolModeClickListener(this))
        ll_dehumidification.setOnClickListener(DehumidificationClickListener(this))
        ll_fresh.setOnClickListener(WindClickListener(this))
        ll_heating.setOnClickListener(HeatClickListener(this))
    }

    override fun initChildData() {

    }

    /**
     * The four speed methods highlight exactly one tab and reset the other three. The outer tabs
     * keep their left or right rounded backgrounds whether or not they are highlighted.
     */
    fun autoStyle() {
        tv_automatic.setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_left)
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    fun lowStyle() {
        tv_automatic.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    fun mediumStyle() {
        tv_automatic.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    fun highStyle() {
        tv_automatic.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_right)
    }

    /**
     * The four mode methods set the mode label and select exactly one of the four mode buttons,
     * clearing the rest.
     */
    fun refrigerationStyle() {
        tv_mode.text = "制冷"
        ll_refrigeration.isSelected = true
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
    }

    fun dehumidificationStyle() {
        tv_mode.text = "除湿"
        ll_dehumidification.isSelected = true
        ll_refrigeration.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
    }

    fun freshStyle() {
        tv_mode.text = "新风"
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_heating.isSelected = false
        ll_fresh.isSelected = true
    }

    fun heatingStyle() {
        tv_mode.text = "制热"
        ll_heating.isSelected = true
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
    }

    /**
     * Empties the label and deselects every mode button, for when no mode applies.
     */
    fun clearModeStyle() {
        tv_mode.text = ""
        ll_heating.isSelected = false
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
    }

    /**
     * Reloads the timed-task icon whenever the fragment comes back to the foreground, so changes
     * made on other screens show up here.
     */
    override fun onResume() {
        super.onResume()
        setPartnerTimedTask()
    }
}
