package com.torbenix.module_oblatix.ui.playback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.repo.OblatixRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlaybackViewModel : ViewModel() {

    private val oblatixRepo = OblatixRepo.INSTANCE

    /** Saves the camera's (encrypted) verify code on the app's server; the screen does not wait for it. */
    fun updateVideoCode(camera: OblatixCamera): Job =
        viewModelScope.launch { runCatching { oblatixRepo.updateVideoCode(camera) } }
}
