/*
 * Renders a Gateway into GatewayDetailInforActivity's views each time a flow emits one. It fills
 * the image, name, formatted switch time, both MACs, the dotted software and hardware versions and
 * the two switches, and it stores the name in activity.newname for the rename dialog. The version
 * numbers also decide whether the timed-task row and its divider are shown.
 */
package com.torbenix.module_device.ui.gateway.gatewaydetailinfor

import android.view.View
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Gateway
import com.kyleduo.switchbutton.SwitchButton
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.util.SPUtil
import pers.dpal.common.widget.itemview.SimpleItem2View
import pers.dpal.common.widget.itemview.SimpleItemView

class GatewayDetailInforActivityInitViewCollector(private val activity: GatewayDetailInforActivity):
    FlowCollector<Gateway?> {
    override suspend fun emit(it: Gateway?) {
        // A null gateway, or a null image or name, throws here through !!.
        activity.findViewById<SimpleItemView>(R.id.item_device_image).setRightIcon(it?.imgUrl!!)
        activity.findViewById<SimpleItem2View>(R.id.item_device_name).setContent(it.name!!)
        activity.newname = it.name!!
        val format = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")

        val date = format.format(Date(it.switchTime))
        activity.findViewById<SimpleItem2View>(R.id.item_device_time).setContent(date)
        activity.findViewById<SimpleItem2View>(R.id.item_device_mac).setContent(it.zigbeeMac!!)
        activity.findViewById<SimpleItem2View>(R.id.item_device_wifi).setContent(it.wifiMac!!)
        val softwareVersionNumber = it.softwareVersionNumber
        if (softwareVersionNumber == null) {
            activity.findViewById<SimpleItem2View>(R.id.item_device_software).setContent("")
        } else {
            // 版本号逐位插入点号显示
            val sb = StringBuilder(softwareVersionNumber)
            sb.insert(1, ".")
            sb.insert(3, ".")
            sb.insert(5, ".")
            activity.findViewById<SimpleItem2View>(R.id.item_device_software).setContent(sb.toString())
        }
        val hardwareVersionNumber = it.hardwareVersionNumber
        if(hardwareVersionNumber == null) {
            activity.findViewById<SimpleItem2View>(R.id.item_device_hardware).setContent("")
        } else {
            val sb = StringBuilder(hardwareVersionNumber)
            sb.insert(1, ".")
            sb.insert(3, ".")
            sb.insert(5, ".")
            activity.findViewById<SimpleItem2View>(R.id.item_device_hardware).setContent(sb.toString())
        }

        // setCheckedNoEvent restores state without firing the change listener, so loading doesn't
        // send a modifyGateway call.
        activity.findViewById<SwitchButton>(R.id.sb_auto_join).setCheckedNoEvent(it.zdrwbz == "Y")
        if (it.zdrwbz == "Y") {
            activity.findViewById<SwitchButton>(R.id.sb_auto_join).setThumbDrawableRes(R.drawable.yuan_true)
        } else {
            activity.findViewById<SwitchButton>(R.id.sb_auto_join).setThumbDrawableRes(R.drawable.yuan_false)
        }

        activity.findViewById<SwitchButton>(R.id.sb_auto_news).setCheckedNoEvent(it.gatewayPush == 1)
        if (it.gatewayPush == 1) {
            activity.findViewById<SwitchButton>(R.id.sb_auto_news).setThumbDrawableRes(R.drawable.yuan_true)
        } else {
            activity.findViewById<SwitchButton>(R.id.sb_auto_news).setThumbDrawableRes(R.drawable.yuan_false)
        }

        // Only the auto-join switch is disabled for a shared home.
        if (SPUtil.getBoolean("id_shared_home", false)) {
            activity.findViewById<SwitchButton>(R.id.sb_auto_join).isEnabled = false
        }

        // 软件版本≥108且硬件版本≥2111时才显示定时任务入口
        if(softwareVersionNumber.isNullOrEmpty() || softwareVersionNumber.toInt() < 108 || hardwareVersionNumber.isNullOrEmpty() || hardwareVersionNumber.toInt() < 2111){
            activity.findViewById<SimpleItem2View>(R.id.item_timed_task).visibility = View.GONE
            activity.findViewById<View>(R.id.line_timed_task).visibility = View.GONE
        } else {
            activity.findViewById<SimpleItem2View>(R.id.item_timed_task).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.line_timed_task).visibility = View.VISIBLE
        }
    }
}
