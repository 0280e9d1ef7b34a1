/*
 * Edits or adds one light action in a linkage, using two pages in a ViewPager2: a control page
 * (switch state, duration, brightness, colour temperature) and a mode page (mode duration and mode
 * index). initView copies the Intent extras into the view model. A sticky EventBus event supplies
 * mode, endId and id. initData then parses the existing action JSON to prefill the view model and
 * pick the starting page. Pressing complete sends the current page's values: an update call when
 * id is set, an add call when it is empty. It then returns mode and the action JSON as the result
 * and finishes.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.control.UpdateLinkageControlFragment
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.mode.UpdateLinkageModeFragment
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateCurtainBean
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_update_linkage.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.ToastUtils

class UpdateLinkageActivity : BaseViewModelActivity<UpdateLinkageViewModel>() {

    override fun getLayoutId() = R.layout.activity_update_linkage

    /**
     * Registration comes first because a sticky event is delivered as soon as the subscriber
     * registers. mode, endId and id are therefore set before any later step runs.
     */
    override fun initView() {
        //注册Eventbus
        EventBus.getDefault().register(this);

        //初始化公共数据
        viewModel.actions = intent.getStringExtra("action") ?: ""
        // endType picks the device or group branches in deviceUpdControl and deviceUpdMode. An
        // empty or other value matches no branch, so complete does nothing.
        viewModel.endType = intent.getStringExtra("endtype") ?: ""
        // Only the add branches read this, through device!!.id, so it must be present when id is
        // empty.
        viewModel.device = intent.getParcelableExtra("device")

        val adapter = SimpleVPAdapter(
            this, arrayListOf(
                UpdateLinkageControlFragment.newInstance(),
                UpdateLinkageModeFragment.newInstance()
            )
        )
        vp2_upd_smart.adapter = adapter
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        vp2_upd_smart.offscreenPageLimit = 2
        // Swiping is off, so the page changes only through the tab clicks in bindListener or
        // through dealData.
        vp2_upd_smart.isUserInputEnabled = false
        (vp2_upd_smart.getChildAt(0) as? RecyclerView)?.overScrollMode =
            View.OVER_SCROLL_NEVER

    }

    override fun initData() {
        // Restyles the two tab cards whenever the page changes. It is registered before dealData
        // so that a jump to page 1 there also updates the tabs.
        vp2_upd_smart.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // This assumes tl_upd_index holds one CardView per page, in page order, each with
                // a TextView as its first child. The selected tab is raised and shown in blue with
                // white text.
                tl_upd_index.getChildAt(position).apply {
                    this as CardView
                    cardElevation = DensityUtil.dp2pxF(5f)
                    (getChildAt(0) as TextView).apply {
                        setBackgroundColor(
                            ResourcesCompat.getColor(
                                resources, R.color.blue6, null
                            )
                        )
                        setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.white, null
                            )
                        )
                    }
                }

                // With exactly two pages, 1 - position is the other tab: position 0 gives 1 and 1
                // gives 0. That tab is flattened and reset to a transparent background with dark
                // text.
                tl_upd_index.getChildAt(1 - position)?.apply {
                    this as CardView
                    cardElevation = DensityUtil.dp2pxF(0f)
                    (getChildAt(0) as TextView).apply {
                        setBackgroundColor(
                            ResourcesCompat.getColor(
                                resources, android.R.color.transparent, null
                            )
                        )
                        setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.black3, null
                            )
                        )
                    }
                }
            }
        })
        // This runs after the callback is registered, so the starting page chosen from the saved
        // action restyles the tabs.
        dealData()
    }

    /**
     * Fills the view model from the saved action JSON and opens the matching page. Gson returns
     * null for an empty string, so with no action the let block is skipped and the control page
     * stays selected.
     */
    private fun dealData() {
        val gson = Gson()
        val smartActionData =
            gson.fromJson(viewModel.actions, SetColorTemperaturePercentageRequest::class.java)
        smartActionData?.let {
            // Empty brightness or colour temperature strings leave the view model defaults in
            // place. Non-empty ones must be integer strings.
            if (it.setBrightness.isNotEmpty()) {
                viewModel.newsetBrightness = it.setBrightness.toInt()
            }
            if (it.setColorTemperature.isNotEmpty()) {
                viewModel.newsetColorTemperature = it.setColorTemperature.toInt()
            }
            // State "SETMODE" marks a mode action. For example
            // {"state":"SETMODE","duration":"30","modeIndex":"3"} gives modeDuration 30 and
            // modeIndex 3 and opens page 1. Any other state, such as a switch state, fills
            // duration and switchState and opens page 0. duration and modeIndex are parsed without
            // an emptiness check, so they must hold integer strings here.
            if (it.state == "SETMODE") {
                viewModel.modeDuration = it.duration.toInt()
                viewModel.modeIndex = it.modeIndex.toInt()
                vp2_upd_smart.currentItem = 1
            } else {
                viewModel.duration = it.duration.toInt()
                viewModel.switchState = it.state
                vp2_upd_smart.currentItem = 0
            }
        }

    }

    /**
     * Sticky, so it also receives an event posted before this activity registered. It runs on the
     * main thread. A null or empty id later selects the add path instead of the update path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(updateCurtainBean: UpdateCurtainBean) {
        Log.d("onEvent: ", "sticky收到")
        viewModel.mode = updateCurtainBean.mode
        viewModel.endId = updateCurtainBean.endId
        viewModel.id = updateCurtainBean.id
    }

    override fun bindListener() {
        tl_upd_index_1.setOnClickListener { vp2_upd_smart.currentItem = 0 }
        tl_upd_index_2.setOnClickListener { vp2_upd_smart.currentItem = 1 }
        tv_upd_complete.setOnClickListener {
            // Page 0 sends the control values and page 1 the mode values. No other page exists.
            when (vp2_upd_smart.currentItem) {
                0 -> {
                    deviceUpdControl()
                }
                1 -> {
                    deviceUpdMode()
                }
            }
        }
    }

    /**
     * Splits four ways on endType and id. For a device or a group, a set id updates the existing
     * action with switchUpdateNetWork, and an empty id adds one with switchCustomizeNetWork. Every
     * branch sends the same map shape, serialised by Gson into a JSON object.
     */
    private fun deviceUpdControl() {
        if (viewModel.endType == "device") {                         //单个设备
            if (!viewModel.id.isNullOrEmpty()) {                    //设备1-1的修改
                val myMap = hashMapOf<String, Any?>()
                myMap["type"] = "light"
                myMap["state"] = viewModel.switchState
                myMap["duration"] = viewModel.duration
                myMap["setBrightness"] = viewModel.newsetBrightness
                // Colour temperature is added for a single device only when its endDevice od
                // matches this code. Otherwise only state, duration and brightness are sent.
                if (viewModel.endDevice?.od == "0FAA0D02") {
                    myMap["setColorTemperature"] = viewModel.newsetColorTemperature
                }
                // The network call runs in a coroutine, so the code after it runs only once the
                // result has arrived.
                safeLaunch {
                    val result = viewModel.switchUpdateNetWork(
                        viewModel.endId!!,
                        Gson().toJson(myMap),
                        viewModel.endType!!,
                        viewModel.id!!,
                        "customize"
                    )
                    // Only success returns a result and closes the screen. On failure the activity
                    // stays open with the user's values still in the view model.
                    if (result.success) {
                        val intent = Intent()
                        intent.putExtra("mode", viewModel.mode)
                        // The caller receives the same JSON that was sent, together with mode, so
                        // it can show the action without fetching it again.
                        intent.putExtra("action", Gson().toJson(myMap))
                        setResult(RESULT_OK, intent)
                        finish()
                        ToastUtils.showToast(result.msg)
                    }
                }
            } else if (viewModel.id.isNullOrEmpty() && viewModel.endType == "device") {        //设备1-n的新增
                val myMap = hashMapOf<String, Any?>()
                myMap["type"] = "light"
                myMap["state"] = viewModel.switchState
                myMap["duration"] = viewModel.duration
                myMap["setBrightness"] = viewModel.newsetBrightness
                if (viewModel.endDevice?.od == "0FAA0D02") {
                    myMap["setColorTemperature"] = viewModel.newsetColorTemperature
                }
                safeLaunch {
                    val result = viewModel.switchCustomizeNetWork(
                        viewModel.endId!!,
                        viewModel.device!!.id,
                        Gson().toJson(myMap),
                        "device",
                        "customize",
                        viewModel.mode
                    )
                    if (result.success) {
                        val intent = Intent()
                        intent.putExtra("mode", viewModel.mode)
                        intent.putExtra("action", Gson().toJson(myMap))
                        setResult(RESULT_OK, intent)
                        finish()
                        ToastUtils.showToast(result.msg)
                    }
                }
            }
        } else if (!viewModel.id.isNullOrEmpty() && viewModel.endType == "group") {      //群组设备1-1 的修改
            val myMap = hashMapOf<String, Any?>()
            myMap["type"] = "light"
            myMap["state"] = viewModel.switchState
            myMap["duration"] = viewModel.duration
            myMap["setBrightness"] = viewModel.newsetBrightness
            // Groups always include colour temperature, unlike the single-device branches, which
            // check od first.
            myMap["setColorTemperature"] = viewModel.newsetColorTemperature
            safeLaunch {
                val result = viewModel.switchUpdateNetWork(
                    viewModel.endId!!,
                    Gson().toJson(myMap),
                    viewModel.endType!!,
                    viewModel.id!!,
                    "customize"
                )
                if (result.success) {
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(myMap))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(result.msg)
                }
            }

        } else if (viewModel.id.isNullOrEmpty() && viewModel.endType == "group") {   //群组设备1-n的新增
            val myMap = hashMapOf<String, Any?>()
            myMap["type"] = "light"
            myMap["state"] = viewModel.switchState
            myMap["duration"] = viewModel.duration
            myMap["setBrightness"] = viewModel.newsetBrightness
            myMap["setColorTemperature"] = viewModel.newsetColorTemperature
            safeLaunch {
                val result = viewModel.switchCustomizeNetWork(
                    viewModel.endId!!,
                    viewModel.device!!.id,
                    Gson().toJson(myMap),
                    "group",
                    "customize",
                    viewModel.mode
                )
                if (result.success) {
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(myMap))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(result.msg)
                }
            }
        }
    }

    /**
     * Uses the same four-way split as deviceUpdControl. The state is fixed to "SETMODE", so
     * dealData reopens this action on the mode page. Brightness and colour temperature are not
     * sent.
     */
    private fun deviceUpdMode() {
        if (viewModel.endType == "device") {                         //单个设备
            if (!viewModel.id.isNullOrEmpty()) {                    //设备1-1的修改
                val myMap = hashMapOf<String, Any?>()
                myMap["type"] = "light"
                myMap["state"] = "SETMODE"
                myMap["duration"] = viewModel.modeDuration
                // Mode 9 is sent as -1 and every other index is sent unchanged, so 9 gives -1 and
                // 4 gives 4.
                myMap["modeIndex"] = if (viewModel.modeIndex != 9) viewModel.modeIndex else -1  //模式9按-1下发
                safeLaunch {
                    val result = viewModel.switchUpdateNetWork(
                        viewModel.endId!!,
                        Gson().toJson(myMap),
                        viewModel.endType!!,
                        viewModel.id!!,
                        "customize"
                    )
                    if (result.success) {
                        val intent = Intent()
                        intent.putExtra("mode", viewModel.mode)
                        intent.putExtra("action", Gson().toJson(myMap))
                        setResult(RESULT_OK, intent)
                        finish()
                        ToastUtils.showToast(result.msg)
                    }
                }
            } else if (viewModel.id.isNullOrEmpty() && viewModel.endType == "device") {        //设备1-n的新增
                val myMap = hashMapOf<String, Any?>()
                myMap["type"] = "light"
                myMap["state"] = "SETMODE"
                myMap["duration"] = viewModel.modeDuration
                // Uses the same mode 9 to -1 mapping as the update branch, so both paths store the
                // same index.
                myMap["modeIndex"] = if (viewModel.modeIndex != 9) viewModel.modeIndex else -1
                safeLaunch {
                    val result = viewModel.switchCustomizeNetWork(
                        viewModel.endId!!,
                        viewModel.device!!.id,
                        Gson().toJson(myMap),
                        "device",
                        "customize",
                        viewModel.mode
                    )
                    if (result.success) {
                        val intent = Intent()
                        intent.putExtra("mode", viewModel.mode)
                        intent.putExtra("action", Gson().toJson(myMap))
                        setResult(RESULT_OK, intent)
                        finish()
                        ToastUtils.showToast(result.msg)
                    }
                }
            }
        } else if (!viewModel.id.isNullOrEmpty() && viewModel.endType == "group") {      //群组设备1-1 的修改
            val myMap = hashMapOf<String, Any?>()
            myMap["type"] = "light"
            myMap["state"] = "SETMODE"
            myMap["duration"] = viewModel.modeDuration
            // The group update sends the same mode map as the device update; only the endType
            // passed with it differs.
            myMap["modeIndex"] = if (viewModel.modeIndex != 9) viewModel.modeIndex else -1
            safeLaunch {
                val result = viewModel.switchUpdateNetWork(
                    viewModel.endId!!,
                    Gson().toJson(myMap),
                    viewModel.endType!!,
                    viewModel.id!!,
                    "customize"
                )
                if (result.success) {
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(myMap))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(result.msg)
                }
            }

        } else if (viewModel.id.isNullOrEmpty() && viewModel.endType == "group") {   //群组设备1-n的新增
            val myMap = hashMapOf<String, Any?>()
            myMap["type"] = "light"
            myMap["state"] = "SETMODE"
            myMap["duration"] = viewModel.modeDuration
            // The mode-9 mapping repeats in all four branches, so any change to it must be made in
            // each one.
            myMap["modeIndex"] = if (viewModel.modeIndex != 9) viewModel.modeIndex else -1
            safeLaunch {
                val result = viewModel.switchCustomizeNetWork(
                    viewModel.endId!!,
                    viewModel.device!!.id,
                    Gson().toJson(myMap),
                    "group",
                    "customize",
                    viewModel.mode
                )
                if (result.success) {
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(myMap))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(result.msg)
                }
            }
        }
    }

    /**
     * Pairs with the registration in initView, so the bus stops delivering events to this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
