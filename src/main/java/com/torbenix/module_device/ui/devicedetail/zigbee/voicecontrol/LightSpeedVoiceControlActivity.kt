/*
 * Shows a voice-control screen for one device: five fragment pages in a ViewPager2 linked to a tab
 * layout, and a title bar whose name and state follow a flow from the view model. The device comes
 * from the "device" intent extra and is read in initView. The pages, the state rule and the flow
 * key all depend on it. The right title icon opens DeviceInfoActivity for a result. An OK result
 * closes this screen, and any other result is passed down to every fragment, including nested
 * ones.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.VoiceAirConditionerFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.curtains.VoiceCurtainsFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.dimming.VoiceDimmingFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.intelligence.VoiceIntelligenceFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.scene.VoiceSceneFragment
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.service_device.db.entity.Device
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.titlebar.TitleBar4

class LightSpeedVoiceControlActivity : BaseViewModelActivity<LightSpeedVoiceControlViewModel>() {
    /**
     * Null until initView reads the intent extra; each page fragment is created with this same
     * instance.
     */
    var device: Device? = null
    /**
     * Request code that lets onActivityResult tell the device info screen's result apart from
     * results meant for fragments.
     */
    private var REQUEST_DEVICE_INFO = 10001

    /**
     * Only RESULT_OK for REQUEST_DEVICE_INFO finishes the activity. Every other combination,
     * including unrelated request codes, is sent to each top-level fragment and its descendants.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_DEVICE_INFO && resultCode == Activity.RESULT_OK) {
            finish()
        } else {
            supportFragmentManager.let {
                for (i in 0 until it.fragments.size) {
                    val fragment = it.fragments[i]
                    fragment?.let {
                        handleResult(it, requestCode, resultCode, data)
                    }
                }
            }
        }
    }

    /**
     * Depth-first: the fragment gets the result before its children, then each child recurses into
     * its own childFragmentManager, so nested fragments that started requests also receive it.
     */
    private fun handleResult(fragment: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
        fragment.onActivityResult(requestCode, resultCode, data)
        val fs = fragment.childFragmentManager.fragments
        fs.forEach {
            it?.let {
                handleResult(it, requestCode, resultCode, data)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_light_speed_voice_control

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.tb_title))
            .statusBarDarkFont(false)
            .statusBarColor(R.color.black).init()

        device = intent.getParcelableExtra("device")
        findViewById<TitleBar4>(R.id.tb_title).setTextColor(Color.parseColor("#ffffff"))

        //分类页面
        findViewById<ViewPager2>(R.id.vp2_index).apply {
            // Keeps one page on each side of the current one created.
            offscreenPageLimit = 1
            // The list order is the page order, so it decides which page each tab in tl_mode
            // selects once ViewPager2Delegate links them.
            adapter = SimpleVPAdapter(
                this@LightSpeedVoiceControlActivity,
                arrayListOf<BaseDeviceDetail1Fragment<*>>(
                    VoiceCurtainsFragment.newInstance(device!!),
                    VoiceDimmingFragment.newInstance(device!!),
                    VoiceIntelligenceFragment.newInstance(device!!),
                    VoiceSceneFragment.newInstance(device!!),
                    VoiceAirConditionerFragment.newInstance(device!!)
                )
            )
            isUserInputEnabled = true
            ViewPager2Delegate(this, this@LightSpeedVoiceControlActivity.findViewById<DslTabLayout>(R.id.tl_mode))
        }
        // Index 0 is taken to be ViewPager2's internal RecyclerView; the type check leaves any
        // other child untouched before the edge overscroll effect is turned off.
        findViewById<ViewPager2>(R.id.vp2_index).getChildAt(0)
            .apply {
                if (this is RecyclerView) {
                    overScrollMode = View.OVER_SCROLL_NEVER
                }
            }
        // Offline threshold in milliseconds, longer for these device models
        val offlineTime: Int = if (device!!.od == "0FBE0102" || device!!.od == "0FBE0402" ||
            device!!.od == "0FBE0502" || device!!.od == "0FBE0702" || device!!.od == "0FBEA002" ||
            device!!.od == "0FB40102" || device!!.od == "0FAA8104" || device!!.od == "0FAA8103" ||
            device!!.od == "0FAA8102" || device!!.od == "0FAA8105" || device!!.od == "0FAA8A08"
        ) {
            (8 * 60 * 60 + 10 * 60) * 1000
        } else {
            (2 * 60 * 60 + 10 * 60) * 1000
        }
        // Errors in the flow are swallowed by catch, so the title stops updating without any
        // message. Each emitted non-null device refreshes the title name and state.
        safeLaunch {
            viewModel.observeDevice(device!!.id)
                .catch { }
                .collect {
                    it?.let { it1 ->
                        it1.name?.let { name ->
                            findViewById<TitleBar4>(R.id.tb_title).setTitle(name)
                        }
                        // An lwbz of 1 gives "2" whatever the times are. Otherwise the gap nowTime
                        // − switchTime is compared with offlineTime. For an unlisted model the
                        // threshold is (7200 + 600) × 1000 = 7,800,000 ms, so a gap of 8,000,000
                        // gives "1" and a gap of 7,000,000 gives "0". Listed models use 29,400,000
                        // ms.
                        val deviceState = if (it1.lwbz != null && it1.lwbz == 1) {
                            "2"
                        } else {
                            if (it1.nowTime - it1.switchTime > offlineTime) {
                                "1"
                            } else {
                                "0"
                            }
                        }
                        findViewById<TitleBar4>(R.id.tb_title).setDeviceState(deviceState)
                    }
                }
        }
    }

    override fun initData() {

    }

    override fun bindListener() {
        // Opens the info screen only when IdsUtils.isFastClick() returns true. It passes the
        // device id rather than the parcelable, so the extra is null if device was never set.
        findViewById<TitleBar4>(R.id.tb_title).setOnRightIconClickListener {
            if (IdsUtils.isFastClick()) {
                val intent =
                    Intent(
                        this@LightSpeedVoiceControlActivity,
                        DeviceInfoActivity::class.java
                    )
                intent.putExtra("device", device?.id)
                startActivityForResult(intent, REQUEST_DEVICE_INFO)
            }
        }
    }


}
