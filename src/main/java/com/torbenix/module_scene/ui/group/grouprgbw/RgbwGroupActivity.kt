/*
 * Shows one RGBW group as five non-swipeable pages tied to a tab layout, and keeps the title in
 * step with the stored group name. initView reads the Group from the "groupScene" extra and builds
 * the pages. initData then follows that group in local storage. The group must be in the intent,
 * since every step unwraps it with !!.
 */
package com.torbenix.module_scene.ui.group.grouprgbw

import android.content.Intent

import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.module_scene.ui.group.grouplights.groupinformation.GroupInformationActivity
import com.torbenix.module_scene.ui.group.grouprgbw.delayoff.DelayOffFragment
import com.torbenix.module_scene.ui.group.grouprgbw.install.InstallFragment
import com.torbenix.module_scene.ui.group.grouprgbw.matching.MatchingFragment
import com.torbenix.module_scene.ui.group.grouprgbw.type.TypeFragment
import com.torbenix.module_scene.ui.group.grouprgbw.whitelight.WhiteLightFragment
import com.torbenix.service_scene.db.entity.Group
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_rgbw_group.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.titlebar.TitleBar4

class RgbwGroupActivity : BaseViewModelActivity<RgbwGroupViewModel>() {
    /**
     * This stays null until initView runs. After that, each non-null record from initData replaces
     * it, so the information screen receives the latest copy.
     */
    var group : Group? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_rgbw_group
    }

    override fun initView() {
        group = intent.getParcelableExtra("groupScene")
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor("#F3F3F3")
            .init()

        val fragments =
            arrayOf<BaseGroupDetailFragment<*>>(
                MatchingFragment.newInstance(group!!),
                WhiteLightFragment.newInstance(group!!),
                TypeFragment.newInstance(group!!),
                DelayOffFragment.newInstance(group!!),
                InstallFragment.newInstance(group!!),
            )
        // Keeps one page on each side of the visible page alive.
        vp2_lamp.offscreenPageLimit = 1
        vp2_lamp.adapter = SimpleVPAdapter(this, listOf(*fragments))
        // Pages change only through the tabs, which ViewPager2Delegate links to the pager.
        vp2_lamp.isUserInputEnabled = false
        ViewPager2Delegate(vp2_lamp, tl_lamp)
    }

    override fun initData() {
        safeLaunch(this) {
            viewModel.getLocalGroupName(group!!)
                .catch { }
                .collect {
                    if (it != null) {
                        group = it
                        (tb_title as TitleBar4).setTitle(it.name!!)
                    }
                }
        }
    }

    override fun bindListener() {
        tb_title.setOnRightIconClickListener {
            // The information screen opens only when isFastClick returns true.
            if(IdsUtils.isFastClick()){
                startActivity(Intent(this,GroupInformationActivity::class.java).apply {
                    putExtra("GROUP_INFOR",group)
                })
            }
        }
    }
}
