/*
 * Shows the detail screen for one device. initView reads the device id from the intent and loads
 * the Device through DeviceInfoViewModel inside safeLaunch. It then puts the fragment chosen by
 * getDeviceInfoFragment into fl_device_info. The device field stays null until that load finishes,
 * and both the delete dialog and deleteDevice read it to pick their text and their view-model
 * call. Activity results are passed by hand to every fragment and, recursively, to each fragment's
 * children.
 */
package com.torbenix.module_device.ui.deviceinfo

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.accontrollerairinfo.AcControllerAirInfoFragment
import com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.AirConditioningPartnerInfoFragment
import com.torbenix.module_device.ui.deviceinfo.cardpoweroninfo.CardPowerOnInfoFragment
import com.torbenix.module_device.ui.deviceinfo.curtaininfo.CurtainInfoFragment
import com.torbenix.module_device.ui.deviceinfo.curtaininfo.WiFiCurtainInfoFragment
import com.torbenix.module_device.ui.deviceinfo.lampinfo.LampInfoFragment
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.LightSpeedVoiceControlInfoFragment
import com.torbenix.module_device.ui.deviceinfo.monochromelampinfo.MonochromeLampInfoFragment
import com.torbenix.module_device.ui.deviceinfo.newswitchinfo.NewSwitchInfoFragment
import com.torbenix.module_device.ui.deviceinfo.pluginfo.PlugInfoFragment
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.PolarColorPanelFragment
import com.torbenix.module_device.ui.deviceinfo.sensorinfo.SensorInfoFragment
import com.torbenix.module_device.ui.deviceinfo.simpleinfo.SimpleInfoFragment
import com.torbenix.module_device.ui.deviceinfo.smartBedinfo.SmartBedInfoFragment
import com.torbenix.module_device.ui.deviceinfo.smartlockinfo.SmartLockInfoFragment
import com.torbenix.module_device.ui.deviceinfo.tempcontrolpanelinfo.TempControlPanelInfoFragment
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

class DeviceInfoActivity : BaseViewModelActivity<DeviceInfoViewModel>() {
    /**
     * Null until the coroutine in initView returns. While it is null, the delete dialog uses the
     * IR wording and deleteDevice matches no branch, so nothing is deleted.
     */
    var device: Device? = null

    /**
     * Taken from the "device" extra. Every delete call passes this id rather than a field of the
     * loaded Device.
     */
    lateinit var deviceId: String

    override fun getLayoutId() = R.layout.activity_device_info

    override fun initView() {
        deviceId = intent.getStringExtra("device")!!
        // The fragment and the guide are set up only if getDevice returns a non-null Device;
        // otherwise the container stays empty.
        safeLaunch {
            device = viewModel.getDevice(deviceId)
            device?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_device_info, getDeviceInfoFragment(it))
                    .commit()
                setNewbieGuide(it)
            }
        }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            // When the SPUtil flag "id_shared_home" is true, a toast is shown and the dialog never
            // opens. The title bar action below repeats the same check.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            // The dialog opens only when IdsUtils.isFastClick() returns true for this click.
            if (IdsUtils.isFastClick()) {
                showDeleteDialog()
            }
        }
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightTextClickListener
            }
            if (IdsUtils.isFastClick()) {
                showDeleteDialog()
            }
        }
    }

    override fun initData() {

    }

    fun getDeviceInfoFragment(device: Device): DeviceInfoFragment<out DeviceInfoViewModel> {
        // The fragment is chosen from device.od alone, except for "0FAC0502". Several codes share
        // a branch, so "0FAA0602" belongs to the same group as the codes listed under the comment
        // after it. Any code not listed falls through to SimpleInfoFragment.
        return when (device.od) {
            "0FC80402",
            "0FC80403" -> PlugInfoFragment.newInstance(device)

            "0FAA0602",
            //触摸开关
            "0FAB0202",
            "0FAB0602",
            "0FAA0702",
            "0FAA0704",
            "0FAA0804",
            "0FAA0502",
            "0FAA0504",
            "0FAA0510",
            "0FAA0511",
            "0FAA0604" -> NewSwitchInfoFragment.newInstance(device)
            "0FAA0D03" -> MonochromeLampInfoFragment.newInstance(device)

            //彩灯
            "0FAA0B03" -> LampInfoFragment.newInstance(device)
            "0FAA0D04" -> MonochromeLampInfoFragment.newInstance(device)

            //窗帘
            "0FE60209", "0FE60210",
            "0FAA0E02" -> CurtainInfoFragment.newInstance(device)

            //空调控制器
            "0FAC0502" -> {
                // For example, a productType containing "_1" such as "A_1" gets the air-info
                // fragment, while "A_2" gets the simple one.
                if(device.productType!!.contains("_1")){
                    AcControllerAirInfoFragment.newInstance(device)
                } else {
                    SimpleInfoFragment.newInstance(device)
                }
            }
            //空调伴侣
            "0FAC0503" -> AirConditioningPartnerInfoFragment.newInstance(device)
            "0FC80102", "0FC80302" -> PlugInfoFragment.newInstance(device)

            "0FAA8A09", "0FAA8A0A" -> PolarColorPanelFragment.newInstance(device)

            //语音控制器 - 灵速
            "0FAA8A11" -> LightSpeedVoiceControlInfoFragment.newInstance(device)

            "0FAC0202" -> TempControlPanelInfoFragment.newInstance(device)
            "0FAC0302" -> TempControlPanelInfoFragment.newInstance(device)

            // 卡片触发式上电
            "0FAA8106" -> CardPowerOnInfoFragment.newInstance(device)

            // 智能锁
            "0FBF0202", "0FBE0203", "0FBE0202" -> SmartLockInfoFragment.newInstance(device)

            "0FBE0402" -> SensorInfoFragment.newInstance(device)
            "0FBE0702" -> SensorInfoFragment.newInstance(device)

            "0FAA8102", "0FAA8103", "0FAA8105" -> SensorInfoFragment.newInstance(device)

            "0FBEA002" -> SensorInfoFragment.newInstance(device)
            "0FBE0102", "0FB40102", "0FBE0502" -> SensorInfoFragment.newInstance(device)

            //智能窗帘
            "WifiCurtain" -> WiFiCurtainInfoFragment.newInstance(device)

            // 智能床垫
            "smartBed" -> SmartBedInfoFragment.newInstance(device)
            else -> SimpleInfoFragment.newInstance(device)
        }
    }

    private fun showDeleteDialog() {
        // Only type 1 gets the first message. Every other type, including 2 and a null device,
        // gets the IR wording.
        val content = if (device?.type == 1) {
            getString(R.string.device_info_delete_content)
        } else {
            getString(R.string.device_info_delete_ir_content)
        }
        val dialog = CommonDialog(
            getString(R.string.device_info_delete_title), content,
            getString(R.string.common_cancel), getString(R.string.common_sure2)
        )
        // Confirming only calls deleteDevice, and the delete path is chosen there from the device
        // type.
        dialog.setPositiveListener {
            deleteDevice()
        }
        dialog.show(supportFragmentManager, "delete_device")

    }

    /**
     * Each branch calls a different view-model delete and finishes the activity once that call
     * returns inside safeLaunch. Types 3, 9 to 70, values above 71 and a null device match no
     * branch, so nothing happens.
     */
    private fun deleteDevice() {
        when {
            device?.type == 1 -> {
                // For od "0FAA8A09" with a "_" in productType, deletion is refused with a toast
                // and the view model is not called. Without the "_", the device is deleted like
                // any other type 1 device.
                if (device?.od == "0FAA8A09" && device?.productType!!.contains("_")) {
                    ToastUtils.showToast("请在多功能开关的本体中进行删除")
                } else {
                    safeLaunch {
                        viewModel.deleteDevice(deviceId)
                        finish()
                    }
                }
            }
            device?.type == 2 -> {
                safeLaunch {
                    viewModel.deleteWifiDevice(deviceId)
                    finish()
                }
            }
            // With a null type both tests are false, because the range check on a null Int?
            // returns false.
            device?.type in 4..8 || device?.type == 71 -> {
                safeLaunch {
                    viewModel.deleteIrDevice(deviceId)
                    finish()
                }
            }
        }
    }

    /**
     * 设置新手引导页
     */
    fun setNewbieGuide(device: Device) {
        // Only the two codes that also map to PolarColorPanelFragment get a guide, and only when
        // productType contains "_".
        if (device.od == "0FAA8A09" || device.od == "0FAA8A0A") {
            if (device.productType!!.contains("_")) {
                // setShowCounts(1) with label "5" limits the guide to one showing for that label.
                // The page cannot be dismissed by tapping elsewhere, only through tv_ok in
                // layout_guide_page5.
                NewbieGuide.with(this)
                    .setShowCounts(1)//最多显示次数
                    .setLabel("5")
                    .addGuidePage(
                        GuidePage.newInstance()
                            .setEverywhereCancelable(false)
                            .setLayoutRes(R.layout.layout_guide_page5, R.id.tv_ok)
                    )
                    .build()
                    .show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Walks the fragment list by index and hands each top-level fragment to handleResult.
        val size = supportFragmentManager.fragments.size
        for(i in 0 until size){
            val fragment = supportFragmentManager.fragments[i]
            handleResult(fragment, requestCode, resultCode, data)
        }

    }

    /**
     * Delivers the result to the fragment itself first, then recurses depth-first into its child
     * fragments, so nested fragments at any depth receive it. A null fragment is skipped.
     */
    private fun handleResult(fragment: Fragment?, requestCode: Int, resultCode: Int, data: Intent?) {
        fragment?.onActivityResult(requestCode, resultCode, data)
        fragment?.childFragmentManager?.fragments?.run {
            forEach { childFragment ->
                handleResult(childFragment, requestCode, resultCode, data)
            }
        }
    }
}
