/*
 * Shows the lamp passed in the intent under "device": its name fills the title bar and the name
 * row, and the details row shows how many group relations are stored locally for it. initData
 * starts two collectors on the shared view model. One keeps group filled with every locally stored
 * light group, all unchecked. The other rewrites the count text on each emission. Tapping the
 * details row posts the device as a sticky EventBus event and passes group as an intent extra, so
 * the next screen reads both.
 */
package com.torbenix.module_device.ui.temperature.details

import android.content.Intent
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.temperature.details.Informationequipment.InformationEquipmentActivity
import com.torbenix.module_device.ui.temperature.details.Informationequipment.InformationEquipmentViewModel
import com.torbenix.service_device.db.entity.Device
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.entity.GroupCheck
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * Details of the two-colour-temperature lamp (extra "device"): its name and the light groups it is
 * in, which open [InformationEquipmentActivity] as the single-colour lamp's info page does.
 */
class ColorTemperatureDetailsActivity : BaseViewModelActivity<InformationEquipmentViewModel>() {

    var device: Device? = null
    val group = ArrayList<GroupCheck>()

    override fun getLayoutId() = R.layout.activity_color_temperature_details

    override fun initView() {
        device = intent.getParcelableExtra("device")
        findViewById<TitleBar>(R.id.tb_title).setTitle(device?.name ?: "")
        findViewById<SimpleItemView>(R.id.item_device_name).setContent(device?.name ?: "")
    }

    override fun initData() {
        // With no device in the intent nothing is collected, so the count text is never set and
        // group stays empty.
        val device = device ?: return
        safeLaunch {
            viewModel.fetchLocalScenesType("light").collect { groups ->
                group.clear()
                // Each emission replaces the whole list, and every entry starts unchecked.
                groups.forEach { group.add(GroupCheck(it.id, it.name, false)) }
            }
        }
        safeLaunch {
            viewModel.getGroupSceneDeviceRelationBeans(device.id).collect {
                findViewById<SimpleItemView>(R.id.item_device_datails).setContent("已配置${it.size}组")
            }
        }
    }

    override fun bindListener() {
        findViewById<SimpleItemView>(R.id.item_device_datails).setOnClickListener {
            // When the stored flag id_shared_home is true, the row only shows a toast and the
            // group page is not opened.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                // A sticky post stays available to a subscriber that registers after the new
                // activity starts; group holds whatever the light-group flow last emitted.
                EventBus.getDefault().postSticky(device)
                startActivity(Intent(this, InformationEquipmentActivity::class.java).putExtra("group", group))
            }
        }
    }
}
