/*
 * Info page of a WiFi curtain whose only extra row reverses the motor direction. In a shared home,
 * a tap on the reverse row is refused with a toast. Otherwise a confirm dialog opens: cancel only
 * closes it, and confirm calls wiFireverseCurtain. That sends the request inside safeLaunch and
 * turns its one reply, or its error, into a toast through the shared reverse handlers.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo

import android.view.View
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * Settings of a WiFi curtain: reverse its direction.
 */
class WiFiCurtainInfoFragment(mDevice: Device) : DeviceInfoFragment<WiFiCurtainInfoViewModel>(mDevice) {

    override fun getChildLayoutId(): Int = R.layout.fragment_wifi_curtain_info

    override fun initChildView() {
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
        requireView().findViewById<SimpleItemView>(R.id.item_reverse).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The shared-home flag is read from preferences on every tap, so a change takes
                // effect without reopening the page.
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                } else {
                    val mDialog = CommonDialog(
                        getString(R.string.curtain_reverse_title),
                        getString(R.string.curtain_reverse_content),
                        getString(R.string.common_cancel),
                        getString(R.string.common_sure2)
                    )
                    mDialog.setPositiveListener {
                        wiFireverseCurtain()
                    }
                    // Cancel only dismisses the dialog; no request is sent.
                    mDialog.setNegativeListener(CurtainReverseCancelListener(mDialog))
                    mDialog.show(childFragmentManager, "oneKey")
                }
            }
        })
    }

    /**
     * 布帘WiFi设备反接
     */
    internal fun wiFireverseCurtain() {
        // Errors from the request go to ReverseCurtainErrorHandler and the reply goes to
        // ReverseCurtainCollector; each ends as a toast.
        safeLaunch {
            viewModel.wiFireverseCurtain(mDevice)
                .catch(ReverseCurtainErrorHandler())
                .collect(ReverseCurtainCollector())
        }
    }

    companion object {
        /**
         * This is the same as calling the constructor; the device reaches the base fragment, which
         * exposes it as mDevice.
         */
        fun newInstance(device: Device): WiFiCurtainInfoFragment {
            return WiFiCurtainInfoFragment(device)
        }
    }
}
