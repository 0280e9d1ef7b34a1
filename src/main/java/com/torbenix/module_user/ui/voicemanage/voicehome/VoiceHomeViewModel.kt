/*
 * Loads the account's homes for one assistant type and marks those that assistant already
 * controls, publishing them through the types StateFlow. doCreateVoiceHome sends the ids in
 * selectHome and unSelectHome. On success it records the checked homes and reloads.
 */
package com.torbenix.module_user.ui.voicemanage.voicehome

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.torbenix.module_user.entity.VoiceHome
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.module_user.ui.newvoicehome.DUEROS
import com.torbenix.module_user.ui.newvoicehome.ROKID
import com.torbenix.module_user.ui.newvoicehome.SBK
import com.torbenix.module_user.ui.newvoicehome.TMALL
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.ToastUtils

/** Which homes an assistant (ROKID, SBK, DUEROS, TMALL) controls: several may be picked. */
class VoiceHomeViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    private val homes = MutableStateFlow<List<CheckWrapped<VoiceHome>>>(emptyList())
    /**
     * A read-only view of homes for observers.
     */
    val types: StateFlow<List<CheckWrapped<VoiceHome>>> = homes

    /**
     * Nothing here fills these lists; doCreateVoiceHome sends whatever they hold when it is
     * called.
     */
    val selectHome = ArrayList<VoiceHome>()
    val unSelectHome = ArrayList<VoiceHome>()

    /** The homes saved last for the assistant, once a save succeeded. */
    var previousCreateHome: List<VoiceHome>? = null

    suspend fun queryVoiceHomes(type: Int) {
        val response = repo.getAssistants()
        // On failure the old list stays and the message is shown.
        if (!response.success) return ToastUtils.showToast(response.msg)
        homes.value = response.dataObject.orEmpty().map { CheckWrapped(it, isOn(it, type)) }
    }

    /**
     * A flag counts only when it equals 1; an unknown type marks nothing.
     */
    private fun isOn(home: VoiceHome, type: Int) = when (type) {
        ROKID -> home.isRokid == 1
        SBK -> home.isAISpeak == 1
        DUEROS -> home.isDueros == 1
        TMALL -> home.isTmall == 1
        else -> false
    }

    /** Saves the picked and dropped homes for the assistant. */
    suspend fun doCreateVoiceHome(type: Int) {
        val gson = Gson()
        // Each list goes as a JSON array of ids, such as ["a","b"], or "[]" when empty.
        val response = repo.updateAssistants(type, gson.toJson(selectHome.map { it.id }), gson.toJson(unSelectHome.map { it.id }))
        ToastUtils.showToast(response.msg)
        if (response.success) {
            // Taken from the list as it stands before the reload below.
            previousCreateHome = homes.value.filter { it.isCheck }.map { it.o }
            queryVoiceHomes(type)
        }
    }
}
