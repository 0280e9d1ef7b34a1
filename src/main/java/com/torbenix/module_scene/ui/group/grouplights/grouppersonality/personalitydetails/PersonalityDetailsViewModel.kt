/*
 * Passes edits, deletions and refreshes for a customised scene group from the details screen to
 * the shared GroupRepo. Each suspend method hands its arguments to the repository unchanged. The
 * two that return a value give back the repository's BaseResponse. The ViewModel holds no state of
 * its own beyond the repository reference, so callers must invoke these methods from a coroutine.
 */
package com.torbenix.module_scene.ui.group.grouplights.grouppersonality.personalitydetails

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean

import pers.dpal.common.net.BaseResponse

class PersonalityDetailsViewModel : ViewModel() {
    /**
     * Holds the same GroupRepo.INSTANCE reference that GroupSceneViewModel uses, so both screens
     * work against one repository object.
     */
    private val groupRepo = GroupRepo.INSTANCE

    fun getGroupRepo(): GroupRepo {
        return groupRepo
    }

    /**
     * 定制情景组详情页修改，名字和颜色
     */
    suspend fun detailsPersonalityGroup(
        groupQuickRelationBean: GroupQuickRelationBean,
        name: String,
        brightness: Int,
        colorTemperature: Int
    ): BaseResponse<GroupQuickRelationBean> {
        // Name, brightness and colour temperature are not checked here; any validation or range
        // limits are left to the repository.
        return groupRepo.modifyPersonalityGroup(
            groupQuickRelationBean,
            name,
            brightness,
            colorTemperature
        )
    }

    /*
    * 删除定制情景组
    * */
    suspend fun deletePersonalityGroup(
        groupQuickRelationBean: GroupQuickRelationBean
    ): BaseResponse<Boolean> {
        return groupRepo.deletePersonalityGroup(
            groupQuickRelationBean
        )
    }

    /**
     * 刷新定制情景组数据
     */
    suspend fun fetchLocalGroupQuickRelation(
        groupQuickRelationBean: GroupQuickRelationBean
    ) {
        // Nothing is returned, so the caller cannot tell from this call whether the local refresh
        // succeeded.
        groupRepo.updateLocalQuickRelation(groupQuickRelationBean)
    }
}
