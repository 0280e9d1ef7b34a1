/*
 * Rebuilds the activity's group selection lists for each emitted list of device-group relations,
 * then shows the linked groups or the empty view.
 */
package com.torbenix.module_device.ui.temperature.details.Informationequipment

import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean

import kotlinx.coroutines.flow.FlowCollector

class GroupScenesCollector(private val activity: InformationEquipmentActivity) :
	FlowCollector<List<GroupDeviceRelationBean>> {
	override suspend fun emit(value: List<GroupDeviceRelationBean>) {
		activity.newGroup.clear()
		activity.newShowGroup.clear()
		activity.groupCount = 0
		// screen appends to newGroup and newShowGroup, so it must run after the clears above.
		activity.screen(value)
		if (value.isNotEmpty()) {
			activity.hideEmpty()
			activity.groupCount = value.size
			activity.selefecthLocalGroup(value)
		} else {
			//显示空的列表
			activity.showEmpty()
		}
	}
}
