/*
 * Hosts a four-page pager with linked tabs, and an add button whose checks use counts and gateway
 * data collected from SmartViewModel. initData starts four coroutine collections that write
 * sceneSize, autosceneSize, groupSize and gateway, and the click handler in bindListener reads
 * them. A click before a collection emits sees the 0 or null defaults. The companion keeps the
 * latest instance and a requested page index, so callers can switch pages before or after the view
 * exists. The gateway fetch reruns on resume and when state is saved, and each run cancels the
 * previous one.
 */
package com.torbenix.module_scene.ui.smart

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.address.AddressListFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.autolist.AutoListFragment
import com.torbenix.module_scene.ui.group.groupdetail.GroupAddActivity
import com.torbenix.module_scene.ui.group.grouplist.GroupListFragment
import com.torbenix.module_scene.ui.scenelist.SceneListFragment
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.service_device.db.entity.Gateway
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.dialog.GatewayDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class SmartFragment : BaseViewModelFragment<SmartViewModel>() {

    override fun getLayoutId() = R.layout.fragment_smart

    override fun initView() {
        // The companion's setCurrentFragment forwards to this reference, and nothing in this class
        // clears it.
        smartFragment = this
        ImmersionBar.with(this).run {
            titleBar(requireView().findViewById<RelativeLayout>(R.id.rl_title))
            statusBarDarkFont(true, 0.2f)
            statusBarColor(R.color.grey6)
        }.init()
        // The list order fixes the page indices used below: 0 SceneListFragment, 1
        // AutoListFragment, 2 AddressListFragment, 3 GroupListFragment.
        val adapter = SimpleVPAdapter(
            this,
            arrayListOf(
                SceneListFragment.newInstance(),
                AutoListFragment.newInstance(),
                AddressListFragment.newInstance(),
                GroupListFragment.newInstance()
            )
        )
        // ViewPager2's first child is its internal RecyclerView, and turning off its overscroll
        // removes the edge glow; the as? cast leaves any other child unchanged.
        requireView().findViewById<ViewPager2>(R.id.vp2_smart).run {
            adapter.also {
                this.adapter = it
            }
            (getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
        val tabLayout = requireView().findViewById<DslTabLayout>(R.id.tl_smart)
        // Binds the tab layout to the same pager, so tab taps and swipes select the same page.
        ViewPager2Delegate(requireView().findViewById<ViewPager2>(R.id.vp2_smart), tabLayout)
        requireView().findViewById<ViewPager2>(R.id.vp2_smart).registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d("setCurrentFragmentonp: ",position.toString())
                // On index 2 the add button is hidden with INVISIBLE, which keeps its layout space
                // so the title bar does not shift; every other page shows it.
                if (position == 2)  requireView().findViewById<ImageView>(R.id.iv_smart_add).visibility = View.INVISIBLE
                else  requireView().findViewById<ImageView>(R.id.iv_smart_add).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Jumps without animation, and does nothing while the view does not exist, because view is
     * null then.
     */
    fun setCurrentFragment(position: Int) {
        view?.findViewById<ViewPager2>(R.id.vp2_smart)?.setCurrentItem(position, false)
    }

    companion object {
        /**
         * -1 means no page was requested; any other value is applied by initData once the view is
         * set up.
         */
        var companionPosition = -1
        var smartFragment : SmartFragment ?=null
        fun newInstance() = SmartFragment()
        /**
         * Records the position first, so a request made before the fragment or its view exists is
         * still applied in initData.
         */
        fun setCurrentFragment(position: Int) {
            companionPosition = position
            smartFragment?.setCurrentFragment(position)
        }
    }

    override fun initData() {
        // The stored index is never reset to -1, so a recreated fragment opens on the last
        // requested page again.
        if (companionPosition != -1)  requireView().findViewById<ViewPager2>(R.id.vp2_smart)?.setCurrentItem(companionPosition, false)
        getFetchGateway()
        getFetchLocalScenes()
        fetchAutoScenes()
        fetchGroupScenes()
    }

    /**
     * Handle to the running gateway collection, kept so each new fetch can cancel the previous
     * one.
     */
    var job: Job? = null
    private var autoJob: Job? = null
    var gateway: Gateway? = null
    fun getFetchGateway() {
        job?.cancel()
        job = safeLaunch {
            viewModel.getGateway().collect(GatewayCollector(this@SmartFragment))
        }
    }

    private fun getFetchLocalScenes() {
        safeLaunch {
            // Updates sceneSize on every list the repository flow emits, not only the first.
            viewModel.fetchLocalScenes().collect {
                sceneSize = it.size
            }
        }
    }

    private fun fetchGroupScenes() {
        safeLaunch {
            viewModel.fetchLocalGroupScenes().collect {
                groupSize = it.size
            }
        }
    }

    private fun fetchAutoScenes() {
        // Its own job, so the gateway fetch and this collector no longer cancel each other.
        autoJob?.cancel()
        autoJob = safeLaunch {
            viewModel.fetchAutoScenes().collect(AutoScenesCollector(this@SmartFragment))
        }
    }

    /**
     * All three stay 0 until their flow emits, so the limits below pass until data arrives.
     */
    var sceneSize = 0
    var groupSize = 0
    var autosceneSize = 0

    override fun bindListener() {
        requireView().findViewById<ImageView>(R.id.iv_smart_add).setOnClickListener {
            // A true id_shared_home flag blocks every add action before any page-specific check.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            val currentItem = requireView().findViewById<ViewPager2>(R.id.vp2_smart).currentItem
            // On the group page the checks run in this order: a gateway must exist, fewer than 64
            // groups must exist, and the hardware version must be at least 2111. For example, 63
            // groups on version 2110 are refused, while 63 on 2111 open GroupAddActivity.
            if (currentItem == 3) {
                if (gateway == null) {
                    notGatewayDialog()
                    return@setOnClickListener
                }
                if (groupSize >= 64) {
                    ToastUtils.showToast("群组已达上限64个")
                } else {
                    // parseInt throws NumberFormatException if the version is not a plain decimal
                    // integer; an empty or null version is refused before the parse.
                    if (gateway?.hardwareVersionNumber.isNullOrEmpty() || Integer.parseInt(gateway?.hardwareVersionNumber!!) < 2111) {
                        ToastUtils.showToast("当前网关暂不支持群组")
                        return@setOnClickListener
                    }
                    startActivity(Intent(context, GroupAddActivity::class.java))
                }
                // Every outcome on the group page returns here, so it never reaches the scene and
                // automation launch below.
                return@setOnClickListener
            }
            if (gateway == null) {
                notGatewayDialog()
                return@setOnClickListener
            } else {
                // Gateways from hardware version 2111 allow 98 local scenes and automations, older ones 46
                if (!gateway?.hardwareVersionNumber.isNullOrEmpty() && gateway?.hardwareVersionNumber?.let { it1 ->
                        Integer.parseInt(
                            it1
                        )
                    }!! >= 2111) {
                    // Scenes and automations share one limit: 60 scenes plus 38 automations make
                    // 98 and are refused, while 60 plus 37 still pass.
                    if (sceneSize + autosceneSize >= 98) {
                        ToastUtils.showToast("本地场景自动化已达上限98个")
                        return@setOnClickListener
                    }
                } else if (sceneSize + autosceneSize >= 46) {
                    ToastUtils.showToast("本地场景自动化已达上限46个")
                    return@setOnClickListener
                }
            }
            val intent = Intent(context, SelectFunctionActivity::class.java)
            val i =
                if (requireView().findViewById<ViewPager2>(R.id.vp2_smart).currentItem != 0) 1 else 0
            intent.putExtra("function", i)
            startActivity(intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Reruns the gateway fetch and cancels any fetch still running.
        getFetchGateway()
    }

    private fun notGatewayDialog() {
        val dialog = GatewayDialog()
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            // Opens device selection only when IdsUtils.isFastClick returns true, and the dialog
            // stays open in either case.
            if (IdsUtils.isFastClick()){
                dialog.startActivity(Intent(dialog.context, SelectDeviceActivity::class.java))
            }
        }
        dialog.show(childFragmentManager, "gateway")
    }
    override fun onResume() {
        super.onResume()
        // Refetches the gateway every time the fragment resumes, so the add-button checks use
        // current gateway data.
        getFetchGateway()
    }
}
