/*
 * Shows how many devices a switch is jointly controlling and opens the joint-control screen on
 * tap. initChildView starts two coroutines. The first asks the view model to refresh
 * combined-control records for the device's MAC, product type and gateway. The second collects the
 * local records for this MAC and starting number and writes the count into the joint-control item.
 * bindChildListener launches DeviceJointControlActivity with the device as the "device" extra.
 */
package com.torbenix.module_device.ui.deviceinfo.newswitchinfo

import android.content.Intent
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.devicejointcontrol.DeviceJointControlActivity
import com.torbenix.service_device.db.entity.Device
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class NewSwitchInfoFragment(mDevice: Device) : DeviceInfoFragment<NewSwitchInfoViewModel>(
    mDevice
) {
    companion object {
        fun newInstance(mDevice: Device) = NewSwitchInfoFragment(mDevice)
    }


    var job2: Job? = null
    var job3: Job? = null

    override fun getChildLayoutId(): Int = R.layout.new_switch_in_for_fragment

    override fun initChildView() {
        // Cancelling the earlier job first stops repeated initChildView calls from leaving
        // duplicate coroutines running.
        job2?.cancel()
        job2 = safeLaunch {
            viewModel.fetchCombinedControl(mDevice.zigbeeMac!!, mDevice.productType!!,mDevice.gatewayId)
        }
        job3?.cancel()
        job3 = safeLaunch {
            // zigbeeMac and productType must be non-null or !! throws. A product type "X_3" yields
            // "3", "a_b_c" yields "b", and one without "_" falls back to "1".
            val getStartDeviceNum =
                if (mDevice.productType!!.contains("_")) mDevice.productType!!.split("_")[1] else "1"

            viewModel.fetchLocalCombinedDeviceMacControl(
                mDevice.zigbeeMac!!,
                getStartDeviceNum
            ).collect {
                Logger.d(it)
                if (it.isEmpty()) {
                    view!!.findViewById<SimpleItemView>(R.id.item_switch_joint_control)
                        .setContent("已联控0个设备")

                } else {
                    view!!.findViewById<SimpleItemView>(R.id.item_switch_joint_control)
                        .setContent("已联控${it.size}个设备")
                }
            }
        }
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
        view!!.findViewById<SimpleItemView>(R.id.item_switch_joint_control)
            .setOnClickListener {
                // The activity is started only when isFastClick returns true.
                if (IdsUtils.isFastClick()) {
                    val s = Intent(activity, DeviceJointControlActivity::class.java)
                    s.putExtra("device", mDevice)
                    startActivity(s)
                }
            }
    }

}
