/*
 * Turns the entry screen's list, add, rename and delete into UserRepo calls; add reads the home id
 * from SPUtil at call time.
 */
package com.torbenix.module_user.ui.voicemanage.dueroshotel

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.entity.DuerosHotelParam
import com.torbenix.module_user.repo.UserRepo
import pers.dpal.common.util.SPUtil

class DuerosHotelViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    suspend fun list() = repo.getHotelDueros()

    /** A new entry for the current home. */
    suspend fun add(name: String) = repo.addHotelDueros(DuerosHotelParam(homeId = SPUtil.getString(SPUtil.HOME_ID), name = name))

    /**
     * copy keeps every other field of the entry, including its id.
     */
    suspend fun rename(entry: DuerosHotelParam, name: String) = repo.modifyHotelDueros(entry.copy(name = name))

    /**
     * A null id is sent as an empty string.
     */
    suspend fun delete(entry: DuerosHotelParam) = repo.delHotelDueros(entry.id ?: "")
}
