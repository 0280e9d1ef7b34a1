/*
 * Shows one pager page per panel module that shares the launching device's zigbeeMac, with one tab
 * per module whose label follows that module's stored name. initView loads the group from local
 * storage and turns each recognised module into a switch or scene fragment. It refills the
 * fragments list behind the pager adapter and jumps to the page matching the launching device's
 * productType suffix. Each page change, and each return through onRestart, recomputes an
 * online/offline state and title colour for that page's device using flowDevice's rules. The title
 * bar's right icon opens device info for the current page; a successful result closes this screen,
 * and any other result is passed down to every fragment.
 */
package com.torbenix.module_device.ui.polarcolorswitch

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.module_device.ui.polarcolorswitch.panelscene.PanelSceneFragment
import com.torbenix.module_device.ui.polarcolorswitch.panelswitch.PanelSwitchFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ZyMbAction
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_polar_color_switch.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

class PolarColorSwitchActivity :
    BaseViewModelActivity<PolarColorSwitchViewModel>() {

    /**
     * Launching device, read from the intent extra "device". Reconnection in initData always uses
     * this device, not the device of the page in view.
     */
    var device: Device? = null

    /**
     * Set to true by getAllDeviceDetailFragment whenever it creates a PanelSceneFragment. initView
     * then uses the productType suffix as the page index directly, instead of subtracting one.
     */
    var numboolean: Boolean =false
    /**
     * Request code for DeviceInfoActivity; onActivityResult matches it to decide whether to close
     * this screen.
     */
    private var REQUEST_DEVICE_INFO = 10001

    /**
     * The pager adapter's backing list, kept in the same order as the tabs added to tl_smart. Page
     * position i maps to fragments[i] in the page callback, bindListener and onRestart.
     */
    private val fragments = arrayListOf<BaseDeviceDetailFragment<out DeviceDetailViewModel>>()

    private var vpAdapter: SimpleVPAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_polar_color_switch

    override fun initView() {
        tb_color_title.setTextColor(Color.parseColor("#ffffff"))
        // The !! makes a missing extra fail here rather than at a later use.
        device = intent.getParcelableExtra<Device>("device")!!
        safeLaunch {
            //从zigbeeMac查询出整个组设备
            viewModel.fetchLocalDevices(device?.zigbeeMac!!).apply {
                // Clearing first keeps a repeated load from stacking duplicate pages.
                fragments.clear()
                for (i in indices) {
                    val deviceAll = get(i)
                    //筛选出有效的模块类型
                    getAllDeviceDetailFragment(deviceAll)?.let {
                        fragments.add(it)
                        with(
                            TextView(AppHelper.context).apply {
                                setPadding(
                                    DensityUtil.dp2px(12f),
                                    0,
                                    DensityUtil.dp2px(12f),
                                    0
                                )
                                gravity = Gravity.CENTER
                                // Each tab collects its own device flow, so a rename elsewhere
                                // relabels the tab. The empty catch ends collection quietly on
                                // error.
                                safeLaunch {
                                    //获取屏弹名称，同时监听修改
                                    viewModel.observeDevice(deviceAll.id).catch {
                                    }.collect {
                                        text =
                                            it.name.toString()
                                    }
                                }
                            }
                        ) {
                            // Inside with, this is the new TextView, so the label is appended to
                            // tl_smart.
                            tl_smart.addView(this)
                        }


                    }
                }
                // The adapter holds this same fragments list, so notifying it after the refill is
                // what makes the new pages appear.
                vpAdapter!!.notifyDataSetChanged()

                //找到选中的模块位置
                if (device?.productType!!.contains("_"))
                {
                    // Example: productType "0A_2" gives listIndex 2. That selects page 2 when a
                    // scene page was created (numboolean) and page 1 otherwise.
                    val listIndex =   device?.productType!!.split("_")
                        .get(1).toInt()
                    if(numboolean)
                    {
                        vp2_index.setCurrentItem(listIndex)
                    }else
                    {
                        vp2_index.setCurrentItem(listIndex-1)
                    }



                }


            }
        }

//设置引导页
        setNewbieGuide(device!!)


        // The adapter is given the fragments list object itself, which the coroutine above fills
        // in place.
        vpAdapter = SimpleVPAdapter(this, fragments)
        vp2_index.apply {
            adapter = vpAdapter
            isUserInputEnabled = true
        }.also {
            val tabLayout = tl_smart
            // Ties tab selection and page selection together. The statements after this cast the
            // pager's first child to its internal RecyclerView and turn off prefetch and item
            // caching, so off-screen pages are neither prepared ahead nor kept.
            ViewPager2Delegate(it, tabLayout)
        }
        (vp2_index.getChildAt(0) as RecyclerView).layoutManager!!
            .isItemPrefetchEnabled = false
        (vp2_index.getChildAt(0) as RecyclerView).setItemViewCacheSize(0)

        // This runs before the callback below is registered, so this initial selection does not go
        // through the title update.
        vp2_index.setCurrentItem(0)
        vp2_index.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Page 0 repeats flowDevice's logic inline, while every other page calls flowDevice
            // with its fragment's device, so both paths give the same title state.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val fragment = fragments[position]
                if (position != 0) {
                    //更新device数据并且更新标题栏

                    flowDevice(fragment.device!!)
                } else {
                    // Offline threshold in milliseconds: 490 minutes (29,400,000) for the listed
                    // od values and 130 minutes (7,800,000) for any other.
                    val focas =
                        when (fragment.device!!.od) {
                            "0FAA8A08",
                            "0FAA8102",
                            "0FAA8103",
                            "0FAA8104",
                            "0FAA8105",
                            "0FB40102",
                            "0FBE0102",
                            "0FBE0402",
                            "0FBE0502",
                            "0FBE0702",
                            "0FBEA002" -> 490 * 60 * 1000
                            else -> 130 * 60 * 1000
                        }
                    //判断是否是离网
                    val deviceState = when {
                        fragment.device!!.lwbz == 1 -> "2"
                        fragment.device!!.nowTime - fragment.device!!.switchTime > focas     -> "1"
                        else -> "0"
                    }
                    //更新设备名称
                    safeLaunch {
                        viewModel.fetchLocalDeviceNotFlow(fragment.device!!.id)
                            .also {
                                tb_color_title.setTitle(it?.name ?: "")
                            }
                    }

                    //更新标题栏
                    if (!fragment.device!!.productType!!.contains("_"))
                    {
                        tb_color_title.setDeviceState(deviceState)
                        tb_color_title.setBackgroundColor(Color.parseColor("#020048"))
                        ImmersionBar.with(this@PolarColorSwitchActivity)
                            .statusBarDarkFont(false)
                            .statusBarColor("#020048")
                            .init()
                    }else
                    {
                        tb_color_title.setDeviceState(deviceState)
                        tb_color_title.setBackgroundColor(Color.parseColor("#015686"))
                        ImmersionBar.with(this@PolarColorSwitchActivity)
                            .statusBarDarkFont(false)
                            .statusBarColor("#015686")
                            .init()
                    }
                }
            }
        })

    }


    /**
     * Button count per productType; 0 means unrecognised, and for an 0FAA8A0A device it stops a
     * scene page from being created. For "0A" the count is read from the device's JSON property as
     * ZyMbAction, with a default ZyMbAction if the parse gives null. A sceneCount of 6 gives 6,
     * and a sceneCount of 0 becomes 4.
     */
    private fun getButtonSize(device: Device): Int {
        return when (device.productType) {
            "02", "07" -> 3
            "03" -> 8
            "04", "08", "05" -> 6
            "06", "09" -> 4
            "10" -> 6
            "0A" -> (Gson().fromJson(
                device.property,
                ZyMbAction::class.java
            ) ?: ZyMbAction()).run {
                val count = sceneCount.toInt()
                if (count == 0) 4 else count
            }
            else -> 0
        }
    }
    /**
     * Tapping either the title's lx element or the title text starts a reconnection of the
     * launching device. isFastClick gates repeated taps, and a toast appears only when the
     * response reports success.
     */
    override fun initData() {
        tb_color_title.setlxOnClickListener {
            if (IdsUtils.isFastClick()) {
                safeLaunch {
                    val response = viewModel.reconnectionDevice(this@PolarColorSwitchActivity.device!!)
                    if (response.success) {
                        ToastUtils.showToast("尝试重连中。。。")
                    }
                }
            }
        }
        tb_color_title.settitleOnClickListener {
            if (IdsUtils.isFastClick()) {
                safeLaunch {
                    val response = viewModel.reconnectionDevice(this@PolarColorSwitchActivity.device!!)
                    if (response.success) {
                        ToastUtils.showToast("尝试重连中。。。")
                    }
                }
            }
        }
    }


    //根据设备状态更新标题栏
    fun flowDevice(device:Device)
    {
        // Shared by onPageSelected and onRestart. It derives the state from lwbz and the time
        // since switchTime, reloads the stored name for the title, then colours the title bar and
        // status bar.
        val focas =
            when (device.od) {
                "0FAA8A08",
                "0FAA8102",
                "0FAA8103",
                "0FAA8104",
                "0FAA8105",
                "0FB40102",
                "0FBE0102",
                "0FBE0402",
                "0FBE0502",
                "0FBE0702",
                "0FBEA002" -> 490 * 60 * 1000
                else -> 130 * 60 * 1000
            }
        //判断是否是离网
        val deviceState = when {
            // An lwbz of 1 gives "2" before the time check. Otherwise, with the 130-minute
            // threshold, a nowTime − switchTime of 8,000,000 ms exceeds 7,800,000 and gives "1",
            // while 7,000,000 gives "0".
            device.lwbz == 1 -> "2"
            device.nowTime - device.switchTime > focas     -> "1"
            else -> "0"
        }
        //更新设备名称
        safeLaunch {
            // The name is read from storage instead of from the fragment's copy of the device; a
            // missing record leaves an empty title.
            viewModel.fetchLocalDeviceNotFlow(device.id)
                .also {
                    tb_color_title.setTitle(it?.name ?: "")
                }
        }

        // A productType without "_" gets #020048 and any other gets #015686. The status bar takes
        // the same colour with light icons.
        if (!device.productType!!.contains("_"))
        {
            tb_color_title.setDeviceState(deviceState)
            tb_color_title.setBackgroundColor(Color.parseColor("#020048"))
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor("#020048")
                .init()
        }else
        {
            tb_color_title.setDeviceState(deviceState)
            tb_color_title.setBackgroundColor(Color.parseColor("#015686"))
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor("#015686")
                .init()
        }


    }



    /**
     * Opens device info for the page in view, passing only that device's id; the result comes back
     * in onActivityResult.
     */
    override fun bindListener() {
        tb_color_title.setOnRightIconClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, DeviceInfoActivity::class.java)
                val device = fragments[vp2_index.currentItem].device
                intent.putExtra("device", device?.id)
                startActivityForResult(intent, REQUEST_DEVICE_INFO)
            }
        }
    }

    /**
     * Only od 0FAA8A09 and 0FAA8A0A produce a page. A productType containing "_" gives a switch
     * page, and any other gives a scene page. For 0FAA8A0A, a scene page also needs a nonzero
     * getButtonSize. Creating a scene page sets numboolean, which nothing here resets.
     */
    private fun getAllDeviceDetailFragment(device: Device): BaseDeviceDetailFragment<out DeviceDetailViewModel>? {
        return when (device.od) {
            "0FAA8A09" -> {
                if (device.productType!!.contains("_")) {
                    PanelSwitchFragment.newInstance(device)
                } else {
                    numboolean = true
                    PanelSceneFragment.newInstance(device)
                }
            }
            "0FAA8A0A" -> {
                if (device.productType!!.contains("_")) {
                    PanelSwitchFragment.newInstance(device)
                } else {
                    if (getButtonSize(device) != 0) {
                        numboolean = true
                        PanelSceneFragment.newInstance(device)
                    } else null
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Shows a guide that circles the title bar's right icon. It appears only when the launching
     * device has one of the two panel od values and a "_" in productType. setShowCounts(1) with
     * label "10" limits the library to showing it once for that label.
     */
    private fun setNewbieGuide(device: Device) {
        if (device.od == "0FAA8A09" ||device.od == "0FAA8A0A") {
            if (device.productType!!.contains("_")) {
                val ivRight = tb_color_title.findViewById<ImageView>(R.id.iv_bar_right)
                val imageBottom: View = ivRight as View
                NewbieGuide.with(this)//传入activity
                    .setShowCounts(1)//设置页面显示次数，默认无限次
                    .setLabel("10")//设置引导层标示符,用于区分不同引导层，必须唯
                    .addGuidePage(
                        GuidePage.newInstance() //返回一个新的GuidePage对象，它是一个引导页
                            .setEverywhereCancelable(false) //设置点击任意地方，跳转下一页或消失
                            .setLayoutRes(
                                R.layout.layout_guide_page4,
                                R.id.tv_ok
                            ) //加载自定义的布局，并设置mToNextBtn的id
                            .addHighLight(
                                imageBottom,
                                HighLight.Shape.CIRCLE,10
                            ) //添加需要高亮显示的view,要高亮显示的view以及它的形状
                    ) //添加引导页
                    .build() //得到引导层Controller
                    .show() //显示效果
            }

        }

    }

    // 处理设置界面返回来的数据，调用onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from DeviceInfoActivity closes this screen; any other result is forwarded to
        // every attached fragment.
        if (requestCode == REQUEST_DEVICE_INFO && resultCode== Activity.RESULT_OK)
        {
            finish()
        }else{
            for (i in 0 until supportFragmentManager.fragments.size) {
                val fragment = supportFragmentManager.fragments[i]
                if (fragment != null) {
                    handleResult(fragment,requestCode,resultCode,data)
                }
            }
        }


    }
    /**
     * Walks the fragment tree depth-first, giving the result to each fragment and then to each of
     * its child fragments.
     */
    private fun handleResult(fragment: Fragment?,requestCode: Int, resultCode: Int,data: Intent?)
    {
        fragment?.onActivityResult(requestCode, resultCode, data)
        fragment?.childFragmentManager?.fragments?.forEach {
            handleResult(it,requestCode,resultCode,data)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRestart() {
        super.onRestart()
        // On return from another screen, the current page's title is recomputed, because the
        // time-based state and the stored name may have changed in the meantime.
        val device = (fragments[vp2_index.currentItem]).device!!
        flowDevice(device)
    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
