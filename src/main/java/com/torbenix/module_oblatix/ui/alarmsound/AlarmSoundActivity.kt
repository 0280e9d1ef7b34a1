/*
 * Saves the alarm sound picked in a radio group for one camera. The choice goes through the view
 * model with the home's child token and the camera serial. The server's message is shown, and the
 * screen closes on code "200".
 */
package com.torbenix.module_oblatix.ui.alarmsound

import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.repo.OblatixRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.util.ToastUtils

/**
 * A camera's alarm sound (extra camera): short beep (0), long beep (1) or silent (2).
 */
class AlarmSoundActivity : BaseViewModelActivity<AlarmSoundViewModel>() {
    lateinit var camera: OblatixCamera

    override fun getLayoutId(): Int = R.layout.activity_alarm_sound

    override fun preInitView() {
        // The !! throws if the extra is missing, so callers must always pass the camera.
        camera = intent.getParcelableExtra("camera")!!
    }

    override fun initView() {}

    override fun initData() {}

    override fun bindListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val click = AlarmSoundClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener { click() }
    }

    internal suspend fun saveAlarmSound() {
        // With no button checked the id is -1, which falls to 0, the short beep.
        val type = when (findViewById<RadioGroup>(R.id.rg_sound).checkedRadioButtonId) {
            R.id.rb_sound_long -> 1
            R.id.rb_sound_silent -> 2
            else -> 0
        }
        // Errors from the flow are caught and shown as a toast, so the screen stays open.
        viewModel.setCameraAlarmSoundState(OblatixRepo.INSTANCE.childToken, camera.deviceSerial, type)
            .catch { ToastUtils.showToast(it.message) }
            .collect {
                ToastUtils.showToast(it.msg)
                if (it.code == "200") finish()
            }
    }
}
