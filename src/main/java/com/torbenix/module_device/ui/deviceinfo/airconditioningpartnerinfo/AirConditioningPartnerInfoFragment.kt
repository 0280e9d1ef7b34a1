/*
 * Shows two summary rows for a partner air-conditioning device: how many timed tasks it has and
 * how many devices it jointly controls. Each count is fetched through the view model in its own
 * coroutine started with safeLaunch. Both fetches run when the child views are set up and again on
 * each onResume, so the rows refresh after the user returns from the detail screens.
 */
package com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo

import android.content.Intent
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.jointcontrol.PartnerJointControlActivity
import com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.timedtask.PartnerTimedtaskActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class AirConditioningPartnerInfoFragment(mDevice: Device) : DeviceInfoFragment<AirConditioningPartnerInfoViewModel>(mDevice) {
    override fun getChildLayoutId(): Int = R.layout.air_conditioning_partner_in_for_fragment

    companion object {
        fun newInstance(mDevice: Device) = AirConditioningPartnerInfoFragment(mDevice)
    }

    override fun initChildView() {
        getPartnerTimedTask()
        getPartnerJointControl()
    }

    private fun getPartnerTimedTask() {
        //定时任务列表
        safeLaunch(this@AirConditioningPartnerInfoFragment) {
            // A failed response, or a successful one whose list is null or empty, shows a count of
            // zero; a list of three entries shows three.
            val result = viewModel.getInfraredDevice(mDevice)
            if (result.success){
                if (result.dataObject.isNullOrEmpty()){
                    view!!.findViewById<SimpleItemView>(R.id.item_partner_timedtask).setContent("已设置0个任务")
                }else{
                    view!!.findViewById<SimpleItemView>(R.id.item_partner_timedtask).setContent("已设置${result.dataObject?.size}个任务")
                }
            } else {
                view!!.findViewById<SimpleItemView>(R.id.item_partner_timedtask).setContent("已设置0个任务")
            }

        }
    }

    private fun getPartnerJointControl(){
        safeLaunch(this@AirConditioningPartnerInfoFragment) {
            // Flow errors end in the empty catch block, so the row keeps its previous text; only
            // successful emissions change it.
            viewModel.getfeathCenterAcJointControl(mDevice.id).catch {

            }.collect{
                if (it.success){
                    // The count shown is the size of the acEndDeviceMessage list inside the
                    // response.
                    view!!.findViewById<SimpleItemView>(R.id.item_partner_jointcontrol).setContent("已联控${it.dataObject?.acEndDeviceMessage?.size}个设备")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getPartnerTimedTask()
        getPartnerJointControl()
    }

    override fun bindChildListener() {
        view!!.findViewById<SimpleItemView>(R.id.item_partner_jointcontrol).setOnClickListener {
            // Navigation happens only when IdsUtils.isFastClick returns true.
            if (IdsUtils.isFastClick()){
                val intent = Intent(context, PartnerJointControlActivity::class.java)
                // The device is attached under the key "device", the same key used for the
                // timed-task screen below.
                intent.putExtra("device", mDevice)
                startActivity(intent)
            }
        }
        view!!.findViewById<SimpleItemView>(R.id.item_partner_timedtask).setOnClickListener {
            if (IdsUtils.isFastClick()){
                val intent = Intent(context, PartnerTimedtaskActivity::class.java)
                intent.putExtra("device", mDevice)
                startActivity(intent)
            }
        }
    }

    override fun initChildData() {

    }
}
