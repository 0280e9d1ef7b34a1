/*
 * Shows the voice-management home screen, where each assistant row opens the same voice setup
 * screen with its own assistant_type extra, and the hotel row opens a separate screen. Only
 * bindListener has work to do, since initView and initData are empty.
 */
package com.torbenix.module_user.ui.voicemanage

import android.content.Intent
import android.widget.RelativeLayout
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.voicemanage.dueroshotel.DuerosHotelActivity
import com.torbenix.module_user.ui.voicemanage.voicehome.VoiceHomeActivity
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.util.IdsUtils

/**
 * 语音管理: Home
 */
class VoiceManageActivity : BaseViewModelActivity<VoiceManageViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_voice_manage

    override fun initView() {

    }

    override fun initData() {

    }

    override fun bindListener() {
        // Each handler starts its screen only when IdsUtils.isFastClick() returns true, so a tap
        // that makes it return false does nothing.
        findViewById<RelativeLayout>(R.id.rl_rokid_config).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, VoiceHomeActivity::class.java)
                // The rows differ only in this extra: rl_rokid_config sends 0, rl_sbk_config 1,
                // rl_dueros_config 2 and rl_tmall_config 3, and VoiceHomeActivity receives the
                // value.
                intent.putExtra("assistant_type", 0)
                startActivity(intent)
            }
        }
        findViewById<RelativeLayout>(R.id.rl_sbk_config).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, VoiceHomeActivity::class.java)
                intent.putExtra("assistant_type", 1)
                startActivity(intent)
            }
        }
        findViewById<RelativeLayout>(R.id.rl_dueros_config).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, VoiceHomeActivity::class.java)
                intent.putExtra("assistant_type", 2)
                startActivity(intent)
            }
        }
        findViewById<RelativeLayout>(R.id.rl_tmall_config).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, VoiceHomeActivity::class.java)
                intent.putExtra("assistant_type", 3)
                startActivity(intent)
            }
        }
        findViewById<RelativeLayout>(R.id.rl_dueros_hotel).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                // This row goes to DuerosHotelActivity with no extras, unlike the four rows that
                // share VoiceHomeActivity.
                val intent = Intent(this, DuerosHotelActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
