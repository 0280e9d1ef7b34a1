/*
 * Shows the detail screen for one lighting group: it reads a Group from the launching intent,
 * builds a six-page ViewPager whose fragments each receive that group, and keeps a row of six tab
 * headers in step with the pager. A header click in onClick only moves the pager. The pager's
 * page-selected callback then calls changeTab, which recolors the labels, moves the indicator
 * images and, on pages 0 and 2, shows a one-time guide overlay. initData and bindListener use
 * group, which initView fills, and setPattern lets other code change the title bar text.
 */
package com.torbenix.module_scene.ui.group.grouplights

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.groupdelayoff.GroupDelayOffFragment
import com.torbenix.module_scene.ui.group.grouplights.groupdimming.GroupDimmingFragment
import com.torbenix.module_scene.ui.group.grouplights.groupinformation.GroupInformationActivity
import com.torbenix.module_scene.ui.group.grouplights.grouppersonality.GroupPersonalityFragment
import com.torbenix.module_scene.ui.group.grouplights.groupscene.GroupSceneFragment
import com.torbenix.module_scene.ui.group.grouplights.grouptype.GroupTypeFragment
import com.torbenix.module_scene.ui.group.grouprgbw.install.InstallFragment
import com.torbenix.service_scene.db.entity.Group
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_groupdetails.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils

class GroupdetailsActivity : BaseViewModelActivity<GroupdetailsViewModel>(),View.OnClickListener {
    class activityClass {
        companion object {
            /**
             * Static slot for an instance of this activity, assigned in initView and not cleared
             * anywhere in this class.
             */
            var groupdetailsActivity: GroupdetailsActivity? = null
        }
    }

    /**
     * The last text setPattern sent to the title bar; null until setPattern is first called.
     */
    var title: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_groupdetails
    }

    /**
     * Null until initView reads the intent extra. Each value emitted by initData's flow replaces
     * it, and bindListener passes the current value on.
     */
    var group :Group? =null

    override fun initView() {
        activityClass.groupdetailsActivity = this
        // If the "groupScene" extra is absent this yields null, and the group!! at the adapter
        // creation below then throws.
        group = intent.getParcelableExtra("groupScene")
        Log.d("initView: ", group.toString())
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor("#3B5284").init()
        ll_dimming.setOnClickListener(this)
        ll_scene.setOnClickListener(this)
        ll_personalize.setOnClickListener(this)
        ll_delayoff.setOnClickListener(this)
        ll_type.setOnClickListener(this)
        ll_gear.setOnClickListener(this)
        // The adapter builds its fragments from the group as it is now, so later replacements of
        // group by initData do not reach the pages already created.
        val  adapter =  MyAdapter(supportFragmentManager,group!!)
        vp2_smart.adapter = adapter
        // Highlights the first tab to match the pager's starting page 0; this call also brings up
        // page 0's guide overlay.
        changeTab(0)
        vp2_smart.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
            override fun onPageSelected(position: Int) {
                // Every position from 0 to 5 is forwarded unchanged, and the adapter has exactly
                // six pages, so each selection ends in changeTab(position).
                when(position){
                    0 -> changeTab(position)
                    1 -> changeTab(position)
                    2 -> changeTab(position)
                    3 -> changeTab(position)
                    4 -> changeTab(position)
                    5 -> changeTab(position)
                }
            }
            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }
    /**
     *切换tab
     */
    private fun changeTab(i: Int) {
        // In each case the chosen label becomes #1EC290, the others #999999, and only the chosen
        // indicator image is VISIBLE. The personalize tab works the other way: its label is never
        // recolored and is instead hidden while index 2 is active. For example, i=3 turns
        // tv_delayoff green, shows iv_delayoff and leaves tv_personalize visible. Any index
        // outside 0 to 5 changes nothing.
        when (i) {
            3 -> {
                tv_dimming.setTextColor(Color.parseColor("#999999"))
                tv_scene.setTextColor(Color.parseColor("#999999"))
                tv_delayoff.setTextColor(Color.parseColor("#1EC290"))
                tv_gear.setTextColor(Color.parseColor("#999999"))
                tv_type.setTextColor(Color.parseColor("#999999"))
                iv_dimming.visibility = View.INVISIBLE
                iv_scene.visibility = View.INVISIBLE
                iv_delayoff.visibility = View.VISIBLE
                iv_type.visibility = View.INVISIBLE
                iv_gear.visibility = View.INVISIBLE
                iv_personalize.visibility = View.INVISIBLE
                tv_personalize.visibility = View.VISIBLE
            }

            0 -> {
                tv_dimming.setTextColor(Color.parseColor("#1EC290"))
                tv_scene.setTextColor(Color.parseColor("#999999"))
                tv_gear.setTextColor(Color.parseColor("#999999"))
                tv_type.setTextColor(Color.parseColor("#999999"))
                tv_delayoff.setTextColor(Color.parseColor("#999999"))
                iv_dimming.visibility = View.VISIBLE
                iv_scene.visibility =  View.INVISIBLE
                iv_gear.visibility = View.INVISIBLE
                iv_delayoff.visibility =  View.INVISIBLE
                iv_type.visibility =  View.INVISIBLE
                iv_personalize.visibility =  View.INVISIBLE
                tv_personalize.visibility = View.VISIBLE
                // With a show count of 1, this guide appears once for label "7". Its layout comes
                // from the module_device resources, and because it is not cancelable everywhere,
                // it closes through the tv_ok view given with the layout.
                NewbieGuide.with(this)
                    .setShowCounts(1)//控制引导图显示次数
                    .setLabel("7") //设置引导层标示区分不同引导层
                    .addGuidePage( GuidePage.newInstance().setEverywhereCancelable(false)
                        .setLayoutRes(com.torbenix.module_device.R.layout.layout_guide_page2, com.torbenix.module_device.R.id.tv_ok))
                    .build().show()
            }
            1 -> {
                tv_dimming.setTextColor(Color.parseColor("#999999"))
                tv_scene.setTextColor(Color.parseColor("#1EC290"))
                tv_gear.setTextColor(Color.parseColor("#999999"))
                tv_type.setTextColor(Color.parseColor("#999999"))
                tv_delayoff.setTextColor(Color.parseColor("#999999"))
                iv_dimming.visibility = View.INVISIBLE
                iv_scene.visibility = View.VISIBLE
                iv_gear.visibility = View.INVISIBLE
                iv_delayoff.visibility =  View.INVISIBLE
                iv_type.visibility =  View.INVISIBLE
                iv_personalize.visibility =  View.INVISIBLE
                tv_personalize.visibility = View.VISIBLE
            }

            2 -> {
                tv_dimming.setTextColor(Color.parseColor("#999999"))
                tv_scene.setTextColor(Color.parseColor("#999999"))
                tv_gear.setTextColor(Color.parseColor("#999999"))
                tv_type.setTextColor(Color.parseColor("#999999"))
                tv_delayoff.setTextColor(Color.parseColor("#999999"))
                iv_dimming.visibility = View.INVISIBLE
                iv_scene.visibility =  View.INVISIBLE
                iv_gear.visibility = View.INVISIBLE
                iv_delayoff.visibility =  View.INVISIBLE
                iv_type.visibility =  View.INVISIBLE
                iv_personalize.visibility =  View.VISIBLE
                tv_personalize.visibility = View.INVISIBLE
                // Same one-time guide mechanism as page 0, but it uses label "8" and a layout from
                // this module's own resources, so the two overlays are counted separately.
                NewbieGuide.with(this)
                    .setShowCounts(1)//控制引导图显示次数
                    .setLabel("8") //设置引导层标示区分不同引导层
                    .addGuidePage( GuidePage.newInstance().setEverywhereCancelable(false)
                        .setLayoutRes(R.layout.layout_guide_scene_page1, R.id.tv_ok))
                    .build().show()
            }
            4 -> {
                tv_dimming.setTextColor(Color.parseColor("#999999"))
                tv_scene.setTextColor(Color.parseColor("#999999"))
                tv_gear.setTextColor(Color.parseColor("#999999"))
                tv_type.setTextColor(Color.parseColor("#1EC290"))
                tv_delayoff.setTextColor(Color.parseColor("#999999"))
                iv_dimming.visibility = View.INVISIBLE
                iv_scene.visibility =  View.INVISIBLE
                iv_gear.visibility = View.INVISIBLE
                iv_delayoff.visibility =  View.INVISIBLE
                iv_type.visibility =  View.VISIBLE
                iv_personalize.visibility =  View.INVISIBLE
                tv_personalize.visibility = View.VISIBLE
            }

            5 -> {
                tv_dimming.setTextColor(Color.parseColor("#999999"))
                tv_scene.setTextColor(Color.parseColor("#999999"))
                tv_delayoff.setTextColor(Color.parseColor("#999999"))
                tv_gear.setTextColor(Color.parseColor("#1EC290"))
                tv_type.setTextColor(Color.parseColor("#999999"))
                iv_dimming.visibility = View.INVISIBLE
                iv_scene.visibility = View.INVISIBLE
                iv_gear.visibility = View.VISIBLE
                iv_delayoff.visibility =  View.INVISIBLE
                iv_type.visibility =  View.INVISIBLE
                iv_personalize.visibility =  View.INVISIBLE
                tv_personalize.visibility = View.VISIBLE
            }

            else -> {}
        }
    }

    /**
     * All six fragments are created up front. Their order in the list sets the page indices that
     * onClick and changeTab rely on: dimming, scene, personalize, delay-off, type, then the
     * install page under the gear tab.
     */
    class MyAdapter(fm: FragmentManager, group: Group) :
        FragmentPagerAdapter(fm) {
        var fragments: MutableList<Fragment> = ArrayList()
        init {
            fragments.add(GroupDimmingFragment.newInstance(group))
            fragments.add(GroupSceneFragment.newInstance(group))
            fragments.add(GroupPersonalityFragment.newInstance(group))
            fragments.add(GroupDelayOffFragment.newInstance(group))
            fragments.add(GroupTypeFragment.newInstance(group))
            fragments.add(InstallFragment.newInstance(group))
        }

        /**
         * Returns the instance built in init rather than a new one; FragmentPagerAdapter asks for
         * it only when no fragment is already registered for that position.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Because super is not called, FragmentPagerAdapter's detach step is skipped, so a page's
         * fragment stays attached even when it is far from the visible page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // pages are kept instead of being destroyed
        }
    }

    override fun initData() {
        // Each group emitted by the view model's flow replaces the field. The empty catch ends the
        // flow quietly if it fails upstream, and group keeps its last value.
        safeLaunch {
            viewModel.getLocalGroupName(group!!).catch { }.collect { localGroup -> group = localGroup }
        }
    }


    override fun bindListener() {
        tb_titledetails.setOnRightIconClickListener {
            // The click goes on only when isFastClick returns true; otherwise the handler returns
            // at once.
            if (!IdsUtils.isFastClick()) return@setOnRightIconClickListener
            val intent = Intent(this, GroupInformationActivity::class.java)
            // Sends the current group, which may be the replacement that initData collected rather
            // than the one from the intent.
            intent.putExtra("GROUP_INFOR", group)
            startActivity(intent)
        }
    }

    /**
     * 设置标题栏数据
     */
    fun setPattern(bright: Int, colorTemperature: Int, onSwitch: Boolean) {
        // For example, bright=80, colorTemperature=50, onSwitch=true gives "亮度80% 色温50%". When
        // onSwitch is false the text is "已关闭", whatever the two numbers are. title!! cannot fail
        // on the next line because title was just assigned.
        title = if (onSwitch) {
            "亮度" + bright + "% 色温" + colorTemperature + "%"
        } else {
            "已关闭"
        }
        tb_titledetails.setPattern(title!!)
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by identity against the six header layouts. Only the pager
        // position is set here; the highlight follows through the page-selected callback into
        // changeTab.
        when (v) {
            ll_dimming -> {
                vp2_smart.currentItem = 0
            }
            ll_scene -> {
                vp2_smart.currentItem = 1
            }
            ll_personalize -> {
                vp2_smart.currentItem = 2
            }
            ll_delayoff -> {
                vp2_smart.currentItem = 3
            }
            ll_type -> {
                vp2_smart.currentItem = 4
            }
            ll_gear -> {
                vp2_smart.currentItem = 5
            }
        }
    }

}
