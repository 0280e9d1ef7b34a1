package com.torbenix.module_scene.ui.group.grouprgbw

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class RgbwGroupViewModel : ViewModel() {
    val groupRepo = GroupRepo.INSTANCE


    /**
     * Looks the group up by id only and forwards every emission, so the title follows later
     * changes to the stored name.
     */
    fun getLocalGroupName(group:Group) = flow<Group?>{
        groupRepo.getlocalGroupName(group.id).collect{
            emit(it)
        }
    }


    /** Colour page: the group's lamps to one RGB colour. */
    suspend fun setColor(group: Group, red: Int, green: Int, blue: Int): BaseResponse<String> =
        groupRepo.setNewLampOpenColor(group, red, green, blue)

    /** White-light page: the white channel at a brightness (0-100). */
    suspend fun setWhite(group: Group, brightness: Int): BaseResponse<String> =
        groupRepo.newLampWiteOpenColor(group, brightness)

    /** Mode page: a colour mode by its number ("1" first). */
    suspend fun setMode(group: Group, mode: String): BaseResponse<String> =
        groupRepo.setNewLampOpenModelColor(group, mode)

    /** Every page's off button. */
    suspend fun turnOff(group: Group): BaseResponse<String> = groupRepo.groupRelayOpenOrClose(group.id, "2")
}
