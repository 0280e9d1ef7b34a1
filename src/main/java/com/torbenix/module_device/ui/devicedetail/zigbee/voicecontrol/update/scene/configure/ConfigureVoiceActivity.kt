/*
 * Shows a fixed catalogue of voice commands and hides every entry whose code already matches a
 * voiceSceneNumber in the "voiceScenes" intent extra. It returns the entry the user picks as the
 * "voice" extra with RESULT_OK. initData relies on voiceScenes, which initView reads. bindListener
 * turns taps into the adapter's single select position and confirms it with tv_sure. Only entries
 * of type "0" can be picked. Entries of type "1" have an empty code and are drawn with the
 * adapter's other row layout as group labels.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.configure

import android.app.Activity
import android.content.Intent

import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceMessage
import com.torbenix.module_device.entity.VoiceScene

import kotlinx.android.synthetic.main.activity_configure_voice.*

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

/**
 * 配置语音场景
 */
class ConfigureVoiceActivity : BaseViewModelActivity<ConfigureVoiceViewModel>() {
    /**
     * Stays null when the extra is absent, and then no catalogue entry is hidden.
     */
    var voiceScenes: List<VoiceScene>? = null
    var rvAdapter = ConfigureVoiceRVAdapter()

    /**
     * Each entry is name, code and type. A name can hold several phrases joined by "|", and they
     * are shown as one string.
     */
    private val voiceMessageList = arrayListOf(
        VoiceMessage("不需要唤醒词", "", "1"),
        VoiceMessage("打开灯", "0A01", "0"),
        VoiceMessage("关闭灯", "0A02", "0"),
        VoiceMessage("我走了", "0A03", "0"),
        VoiceMessage("需要唤醒词", "", "1"),
        VoiceMessage("明亮场景|明亮模式", "1A01", "0"),
        VoiceMessage("温馨场景|温馨模式", "1A02", "0"),
        VoiceMessage("柔光场景|柔光模式", "1A03", "0"),
        VoiceMessage("全关场景|全关模式", "1A04", "0"),
        VoiceMessage("用餐场景|用餐模式", "1A05", "0"),
        VoiceMessage("观影场景|观影模式|我要看电视", "1A06", "0"),
        VoiceMessage("睡眠场景|睡眠模式|我要睡觉了", "1A07", "0"),
        VoiceMessage("晨起场景|晨起模式|我要起床了", "1A08", "0"),
        VoiceMessage("阅读场景|阅读模式|我要看书了|我要学习了", "1A09", "0"),
        VoiceMessage("起夜场景|起夜模式", "1A0A", "0"),
        VoiceMessage("会客场景|会客模式", "1A0B", "0"),
        VoiceMessage("卓悦场景|卓悦模式", "1A0C", "0"),
        VoiceMessage("演示场景|演示模式", "1A0D", "0"),
        VoiceMessage("会议场景|会议模式", "1A0E", "0"),
    )

    override fun getLayoutId(): Int = R.layout.activity_configure_voice

    override fun initView() {
        voiceScenes = intent.getParcelableArrayListExtra<VoiceScene>("voiceScenes")
        rv_voice_device.layoutManager = NewLinearLayoutManager(this)
        rv_voice_device.adapter = rvAdapter
        rv_voice_device.itemAnimator = null
        rv_voice_device.addItemDecoration(
            LinearItemDecoration(
                this,
                0f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
    }

    override fun initData() {
        rvAdapter.clear()
        // Example: if voiceScenes holds a number equal to "1A02", that entry is skipped and each
        // later row moves up one adapter position.
        voiceMessageList.forEach { voice ->
            var isSelect = false
            voiceScenes?.forEach { voiceScene ->
                if (voice.code == voiceScene.voiceSceneNumber) {
                    isSelect = true
                    return@forEach
                }
            }
            if (!isSelect) {
                rvAdapter.add(CheckWrapped(voice))
            }
        }
        // A full refresh is needed because the rows are added one by one with no per-item
        // notification.
        rvAdapter.notifyDataSetChanged()

    }

    override fun bindListener() {
        rvAdapter.apply {
            setOnItemClickListener { _, position ->
                if (getItem(position).o.type == "0") {
                    // Tapping the already selected row clears it. Example: with select at 3,
                    // tapping 3 gives -1, and tapping 5 gives 5.
                    select = if (select == position) -1 else position
                    tv_text.text = "已选择${getItem(position).o.name}"
                    notifyDataSetChanged()
                }
            }
        }
        tv_sure.setOnClickListener {
            // A value below zero means nothing is picked, either because nothing was tapped or
            // because the last tap cleared the selection.
            if (rvAdapter.select < 0) {
                ToastUtils.showToast("请选择场景")
                return@setOnClickListener
            }
            val intent = Intent()
            // select is an adapter position, so it indexes the filtered rows and not
            // voiceMessageList.
            intent.putExtra("voice", rvAdapter.getItem(rvAdapter.select).o)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
