/*
 * Saves an RGBW group's fade gear in two places. updateRemoteGear sends it to the cloud through
 * GroupRepo. updateLocalProperty writes it as a JSON action onto the group object in memory and
 * into its stored row.
 */
package com.torbenix.module_scene.ui.group.grouprgbw.install

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import pers.dpal.common.net.BaseResponse

class InstallViewModel : ViewModel() {

    private val groupRepo = GroupRepo.INSTANCE

    /** The gear (fade duration 0 to 5) goes into the group's action in the cloud. */
    suspend fun updateRemoteGear(group: Group, gearValue: Int): BaseResponse<Group> = groupRepo.modifyGroupAction(group, gearValue)

    suspend fun updateLocalProperty(group: Group, gearValue: Int) {
        // Gear 3, for example, becomes the action {"duration":3}.
        val action = Gson().toJson(hashMapOf("duration" to gearValue))
        group.action = action
        groupRepo.updateLocalAction(action, group.id)
    }
}
