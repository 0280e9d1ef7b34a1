/*
 * Device detail page for a single-colour-temperature lamp, built on DeviceInfoFragment.
 * initChildView starts two coroutines on the view model's flows. The first rebuilds the group list
 * from local scenes of type "light". The second shows how many entries fetchLocalDevice returns
 * for this device. Clicking the details item sends the device as a sticky EventBus event and opens
 * InformationEquipmentActivity with the current group list. Users in a shared home are stopped
 * with a toast.
 */
package com.torbenix.module_device.ui.deviceinfo.monochromelampinfo

import android.content.Intent

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.temperature.details.Informationequipment.InformationEquipmentActivity
import com.torbenix.service_device.db.entity.Device

import kotlinx.android.synthetic.main.monochrome_lamp_in_for_fragment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.entity.GroupCheck
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * @desc : 单色温灯
 */
class MonochromeLampInfoFragment(mDevice: Device)
    : DeviceInfoFragment<MonochromeLampInfoViewModel>(mDevice){
    /**
     * Keeps the scene query so that a repeat of initChildView cancels the earlier collection
     * before starting a new one.
     */
    var job: Job? = null
    var group: ArrayList<GroupCheck> = arrayListOf()
    companion object{
        fun newInstance(mDevice: Device) =
            MonochromeLampInfoFragment(mDevice)
    }
    override fun getChildLayoutId(): Int {
        return R.layout.monochrome_lamp_in_for_fragment
    }
    override fun initChildView() {
        // 查询灯光类型的所有场景分组
        job?.cancel()
        job = safeLaunch {
            viewModel.fetchLocalScenesType("light")
                .catch {  }
                .collect {
                    // Each emission replaces the whole list, and every entry starts unchecked
                    // (false).
                    group.clear()
                    it.forEach {
                        val groupCheck = GroupCheck(it.id, it.name, false)
                        group.add(groupCheck)
                    }
                }
        }
        viewModel.apply{
            safeLaunch{
                fetchLocalDevice(mDevice.id)
                    .catch {   }
                    .collect{
                        // For example, a list of 3 shows "已配置3组". Errors are swallowed by catch,
                        // so a failed query leaves the text unchanged.
                        item_device_datails.setContent("已配置${it.size}组")
                    }
            }
        }

    }
    override fun bindChildListener() {
        item_device_datails.setOnClickListener{
            // When the "id_shared_home" flag is true, the handler returns before any navigation.
            val loginHome = SPUtil.getBoolean("id_shared_home", false)
            if (loginHome) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()){
                // The device is posted as a sticky event, so the activity can still receive it
                // after it starts. Nothing happens when IdsUtils.isFastClick returns false.
                EventBus.getDefault().postSticky(mDevice)
                val intent =
                    Intent(activity, InformationEquipmentActivity::class.java)
                // The list is sent as it stands at click time, so it is empty if the scene query
                // has not yet emitted.
                intent.putExtra("group", group)
                startActivity(intent)
            }
        }
    }
    override fun initChildData() {

    }
}
