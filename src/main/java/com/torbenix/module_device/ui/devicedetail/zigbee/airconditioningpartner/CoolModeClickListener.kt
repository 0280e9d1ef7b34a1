/*
 * Reacts to a tap on the cooling-mode control by checking the view model's switch flag, which
 * DeviceObserver keeps in step with the device, then restyling the fragment and sending the "COLD"
 * mode request in a coroutine.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.view.View
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
* 制冷模式点击事件
*/
internal class CoolModeClickListener(private val fragment: AirConditioningPartnerFragment) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        if (!fragment.viewModel.switch)
        {
            ToastUtils.showToast("请先将空调设备打开，在进行操作");
            return;
        }
        // The style is applied before the request, so the UI shows cooling even if the call fails.
        fragment.refrigerationStyle();
        fragment.safeLaunch {
            fragment.vibrate()
            val response =
                    fragment.viewModel.airConditioningPartnerMode(
                            fragment.mDevice,
                            "COLD"
                    )
            if (response.success)
            {
                ToastUtils.showToast(response.msg)
            }
        }
    }
}
