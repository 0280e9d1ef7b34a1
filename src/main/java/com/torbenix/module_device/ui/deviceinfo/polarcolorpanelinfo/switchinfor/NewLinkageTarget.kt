package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor

import android.content.Intent

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateCurtainBean
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group

import org.greenrobot.eventbus.EventBus

/**
 * The target a new custom linkage is made for, from the wizard's extras: the picked group if
 * there is one ("newarrGroup"), else the picked device ("newarrDevice"); the panel side is "mode".
 * A left-over sticky edit is dropped, so the editor adds a new linkage instead of changing one.
 */
fun newLinkageTarget(intent: Intent): UpdateCurtainBean {
    EventBus.getDefault().removeStickyEvent(UpdateCurtainBean::class.java)
    val groups = intent.getParcelableArrayListExtra<Group>("newarrGroup").orEmpty()
    val devices = intent.getParcelableArrayListExtra<Device>("newarrDevice").orEmpty()
    return UpdateCurtainBean(
        intent.getStringExtra("mode").toString(),
        if (groups.isNotEmpty()) groups[0].id else devices[0].id
    )
}

/** "group" when the wizard picked a group, else "device". */
fun newLinkageEndType(intent: Intent): String =
    if (intent.getParcelableArrayListExtra<Group>("newarrGroup").isNullOrEmpty()) "device" else "group"
