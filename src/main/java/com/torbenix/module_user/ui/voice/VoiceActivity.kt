/*
 * Shows a fixed vertical list of five voice-assistant entries and opens a matching screen on tap.
 * initView sets up the RecyclerView, fills voiceNewRVAdapter and refreshes it. bindListener then
 * maps the clicked position to a target activity. Three positions share VoiceHomeActivity and are
 * told apart by an assistant_type extra. The add order in initView must match the position cases
 * in bindListener.
 */
package com.torbenix.module_user.ui.voice

import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_user.R
import com.torbenix.module_user.entity.VoiceBean
import com.torbenix.module_user.ui.voicemanage.coolflag.CoolFlagActivity
import com.torbenix.module_user.ui.voicemanage.dueroshotel.DuerosHotelActivity
import com.torbenix.module_user.ui.voicemanage.voicehome.VoiceHomeActivity

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.IdsUtils

class VoiceActivity : BaseViewModelActivity<VoiceViewModel>(){
    /**
     * A single instance: initView fills it and bindListener attaches the click handler to it.
     */
    val rvAdapter = voiceNewRVAdapter()
    override fun getLayoutId(): Int {
        return R.layout.activity_voice
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_voice_device).run {
            layoutManager = LinearLayoutManager(this@VoiceActivity, RecyclerView.VERTICAL, false)
        }
        // The float arguments are both 0 and the colour is transparent, with setShowTop(true)
        // applied on the decoration.
        findViewById<RecyclerView>(R.id.rv_voice_device).addItemDecoration(
            LinearItemDecoration(
                this@VoiceActivity,
                0.0f,
                ResourcesCompat.getColor(
                    resources,
                    android.R.color.transparent,
                    null
                ),
                0.0f
            ).apply {
                setShowTop(true)
            }
        )

        findViewById<RecyclerView>(R.id.rv_voice_device).adapter = rvAdapter


        rvAdapter.run {
            // Cleared first so the five entries are not appended again if initView runs a second
            // time.
            clear()

            // The adapter picks each icon from the VoiceBean number, while clicks are handled by
            // list position. The two agree only because the entries are added in 0 to 4 order.
            add(VoiceBean(0, "小度家居版"))
            add(VoiceBean(1, "酷旗语音面板"))
            add(VoiceBean(2, "声必可"))
            add(VoiceBean(3, "天猫精灵"))
            add(VoiceBean(4, "小度酒店版"))

            notifyDataSetChanged()
        }
    }

    override fun bindListener() {

        rvAdapter.setOnItemClickListener  { _, position ->
            if (IdsUtils.isFastClick()) {
                when (position) {

                    //小度家居版
                    0 -> {
                        val intent = Intent(this@VoiceActivity, VoiceHomeActivity::class.java)
                        // Positions 0, 2 and 3 all open VoiceHomeActivity, with assistant_type 2,
                        // 1 and 3 respectively. For example, tapping the third row (position 2)
                        // sends 1.
                        intent.putExtra("assistant_type", 2)
                        startActivity(intent)
                    }
                    //酷旗语音面板
                    1 -> {
                        val intent = Intent(this@VoiceActivity, CoolFlagActivity::class.java)
                        startActivity(intent)
                    }
                    //声必可
                    2 -> {
                        val intent = Intent(this@VoiceActivity, VoiceHomeActivity::class.java)
                        intent.putExtra("assistant_type", 1)
                        startActivity(intent)
                    }
                    //天猫精灵
                    3 -> {
                        val intent = Intent(this@VoiceActivity, VoiceHomeActivity::class.java)
                        intent.putExtra("assistant_type", 3)
                        startActivity(intent)
                    }
                    //小度酒店版
                    4 -> {
                        val intent = Intent(this@VoiceActivity, DuerosHotelActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Nothing to load, since the whole list is built in initView.
     */
    override fun initData() {

    }
}
