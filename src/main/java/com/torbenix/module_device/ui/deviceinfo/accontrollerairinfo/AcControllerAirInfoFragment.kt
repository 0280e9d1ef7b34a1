/*
 * Builds the device-info screen for an air-conditioner controller. It has one joint-control item.
 * On view setup and on each resume, it fetches the device's joint-control data and writes the
 * linked-device count into that item. Tapping the item opens the joint-control screen for this
 * device, except in a shared home.
 */
package com.torbenix.module_device.ui.deviceinfo.accontrollerairinfo

import android.content.Intent
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.devicejointcontrol.centeracjointcontrol.CenterAcJointControlActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class AcControllerAirInfoFragment(mDevice: Device) :
    DeviceInfoFragment<AcControllerAirInfoViewModel>(mDevice) {
    companion object {
        fun newInstance(mDevice: Device): AcControllerAirInfoFragment =
            AcControllerAirInfoFragment(mDevice)
    }



    override fun getChildLayoutId(): Int {
        return R.layout.ac_controller_air_infor_fragment
    }


    override fun initChildView() {
        getFeathCenterControllerAir()
    }


    override fun initChildData() {

    }

    override fun bindChildListener() {

        view!!.findViewById<SimpleItemView>(R.id.item_ac_joint_control).setOnClickListener {
            // Taps go on only when isFastClick returns true.
            if (IdsUtils.isFastClick()) {
                // Members of a shared home may not configure joint control
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                val intent = Intent(activity, CenterAcJointControlActivity::class.java)
                // The device is passed under the "device" key, so the opened screen works on this
                // fragment's device.
                intent.putExtra("device", mDevice)
                startActivityForResult(intent, REQUEST_CENTER_JOINT_CONTROL)
            }
        }
    }



    private fun getFeathCenterControllerAir() {
        // The empty catch swallows flow errors, so a failed fetch leaves the item's text
        // unchanged.
        safeLaunch {
            viewModel.getfeathCenterAcJointControl(mDevice.id)
                .catch { }.collect { response ->
                    if (response.success) {
                        // The count is the size of acEndDeviceMessage; for example, three entries
                        // give 已联控3个设备.
                        view!!.findViewById<SimpleItemView>(R.id.item_ac_joint_control).setContent("已联控" + response.dataObject?.acEndDeviceMessage?.size + "个设备")
                    }
                }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching again here refreshes the count when the user returns from the joint-control
        // screen.
        getFeathCenterControllerAir()
    }
}
