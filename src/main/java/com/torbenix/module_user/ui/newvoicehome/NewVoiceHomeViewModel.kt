/*
 * Holds two lists of VoiceHome entries, one selected and one unselected, and wraps repo calls in
 * cold flows that run only when collected. getAssistants emits one repo response. updateAssistants
 * sends whatever the lists hold at collection time.
 */
package com.torbenix.module_user.ui.newvoicehome

import android.util.Log
import androidx.lifecycle.ViewModel
import com.torbenix.module_user.entity.VoiceHome
import com.torbenix.module_user.repo.UserRepo
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class NewVoiceHomeViewModel : ViewModel(){
    private val repo = UserRepo.INSTANCE

    val selectHome = ArrayList<VoiceHome>()
    val unSelectHome = ArrayList<VoiceHome>()

    fun getAssistants(): Flow<BaseResponse<List<VoiceHome>>> = flow {
        emit(repo.getAssistants())
    }

    /**
     * Each list is reduced to its ids and serialized by Gson as a JSON array string, so ids a and
     * b become ["a","b"] and an empty list becomes [].
     */
    fun updateAssistants(voiceType : Int): Flow<BaseResponse<Boolean>> = flow {
        val list = ArrayList<String>()
        selectHome.forEach {
            list.add(it.id)
        }
        val unSelectList = ArrayList<String>()
        unSelectHome.forEach {
            unSelectList.add(it.id)
        }
        Log.e("why", list.toString() + "unselect" + unSelectList.toString())
        val listS = Gson().toJson(list)
        val unSelect = Gson().toJson(unSelectList)
        emit(repo.updateAssistants(voiceType, listS, unSelect))
    }
}
