/*
 * Receives lists of combined controls and writes their count into the fragment's joint-control
 * row.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.CombinedControl
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.widget.itemview.SimpleItemView

class ItemJointControlCollector(private val fragment: PolarColorPanelFragment) :
    FlowCollector<List<CombinedControl?>?> {
    override suspend fun emit(value: List<CombinedControl?>?) {
        // A null list and an empty list both show zero. Otherwise the list size is shown, and null
        // elements count too, so three items with one null show 3.
        if (value.isNullOrEmpty()) {
            fragment.requireView().findViewById<SimpleItemView>(R.id.item_joint_control)
                .setContent("已联控0个设备")
        } else {
            fragment.requireView().findViewById<SimpleItemView>(R.id.item_joint_control)
                .setContent("已联控${value.size}个设备")
        }
    }
}
