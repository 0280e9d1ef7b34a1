package com.torbenix.module_scene.ui.group.grouprgbw

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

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

}
