/*
 * Builds a tabbed screen that pairs a DslTabLayout with a ViewPager2. initView adds one centered
 * text tab per bottomNameList entry, fills the pager with six fragments through SimpleVPAdapter,
 * and then links the two widgets with ViewPager2Delegate. Tabs and pages are matched only by
 * index, so the tab order and the fragment order must stay in step.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.airconditioner.VoiceAirConditionerInfoFragment
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.curtain.VoiceCurtainsInfoFragment
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.dimming.VoiceDimmingInfoFragment
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.intelligence.VoiceIntelligenceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.mainequipment.VoiceMainEquipmentInfoFragment
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.scene.VoiceSceneInfoFragment
import com.gyf.immersionbar.ImmersionBar

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.widget.titlebar.TitleBar4

class VoiceTipsActivity : BaseViewModelActivity<VoiceTipsViewModel>() {
    /**
     * Each string becomes one tab label in list order. The entry at index i labels
     * fragmentList[i], so adding, removing or reordering a name needs the same change to the
     * fragment list.
     */
    var bottomNameList = arrayListOf("光速语音控制盒", "窗帘", "调光灯", "智能灯", "场景", "红外空调")

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_tips
    }

    override fun initView() {
        // Ties the status bar to the title bar view and gives it a solid color with light
        // (non-dark) icons and text. The white title text set next keeps that contrast.
        ImmersionBar.with(this)
            .statusBarView(findViewById<TitleBar4>(R.id.tb_title))
            .statusBarDarkFont(false)
            .statusBarColor("#355B97")
            .init()
        findViewById<TitleBar4>(R.id.tb_title).setTextColor(Color.parseColor("#ffffff"))
        findViewById<ViewPager2>(R.id.vp2_index).apply {
            // Keeps one page on each side of the visible page built ahead of time, so neighbouring
            // fragments are ready when the user swipes to them.
            offscreenPageLimit = 1
        }
        for (name in bottomNameList) {
            val tvText: TextView = TextView(AppHelper.getContext())
            // Adds 12dp of horizontal padding on both sides and none vertically, which spaces the
            // tab labels apart.
            tvText.setPadding(DensityUtil.dp2px(dp = 12f), 0, DensityUtil.dp2px(dp = 12f), 0)
            tvText.gravity = Gravity.CENTER
            tvText.text = name
            // Tabs are appended in loop order, and that order is the index the delegate matches
            // against pager positions.
            findViewById<DslTabLayout>(R.id.tl_mode).addView(tvText)
        }
        //创建Fragment列表
        val fragmentList = arrayListOf<BaseFragment<*>>(
            VoiceMainEquipmentInfoFragment.newInstance(),
            VoiceCurtainsInfoFragment.newInstance(),
            VoiceDimmingInfoFragment.newInstance(),
            VoiceIntelligenceInfoFragment.newInstance(),
            VoiceSceneInfoFragment.newInstance(),
            VoiceAirConditionerInfoFragment.newInstance()
        )
        findViewById<ViewPager2>(
            R.id.vp2_index
        ).adapter = SimpleVPAdapter(this, fragmentList)
        findViewById<ViewPager2>(
            R.id.vp2_index
        ).isUserInputEnabled = true
        // Links the pager and the tab layout so that choosing a tab and swiping pages stay in
        // step. The delegate instance is not stored.
        ViewPager2Delegate(findViewById<ViewPager2>(R.id.vp2_index), findViewById<DslTabLayout>(R.id.tl_mode)
        )
        // Reaches the RecyclerView that ViewPager2 keeps as its first child. Turning off its
        // overscroll removes the edge effect when swiping past the first or last page. The type
        // check skips this if the child is anything else.
        val childAt = findViewById<ViewPager2>(
            R.id.vp2_index
        ).getChildAt(0)
        if (childAt is RecyclerView) {
            childAt.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }


    }

    override fun initData() {
    }

    override fun bindListener() {
    }

}
