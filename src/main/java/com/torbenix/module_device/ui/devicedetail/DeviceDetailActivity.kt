/*
 * Shows the detail screen for the single Device passed in the launching intent under "device",
 * hosting one or more per-device fragments in a ViewPager2. initView builds a SimpleVPAdapter over
 * the shared fragments list, reads the device and sets up the title bar and first-run guide.
 * initData must run after that, because it dereferences device: it branches on device.type, either
 * forwarding some Zigbee models to dedicated activities and finishing, or adding a fragment and
 * calling notifyDataSetChanged. The page-change callback, onRestart and the right title icon all
 * take the device from the current page, falling back to the intent's device. Activity results are
 * either handled here (DeviceInfoActivity returned OK, so finish) or pushed down to every fragment
 * in the tree.
 */
package com.torbenix.module_device.ui.devicedetail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ir.ac.NewAcFragment
import com.torbenix.module_device.ui.devicedetail.ir.fan.FanFragment
import com.torbenix.module_device.ui.devicedetail.ir.remotecontrol.RemoteControlFragment
import com.torbenix.module_device.ui.devicedetail.wifi.bed.WiFiBedFragment
import com.torbenix.module_device.ui.devicedetail.wifi.curtain.WiFiCurtainFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.AirConditionerFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.air.AcControllerAirFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.devicelog.ThreeInOneEquipmentLogActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.freshair.AcControllerFreshAirFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat.NewHeatPanelFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.AirConditioningPartnerFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.cardpoweron.CardPowerOnFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.centerac.CenterAcFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.centerac.centerchildac.CenterChildAcFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.clotheshanger.ClothesHangerFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.control.ControlFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.curtain.CurtainFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.DsmSmartClockFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.heater.HeaterFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.NewLampFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.MonochromeLampFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.musicbg.MusicBgFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.NewCenterAcFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.newsmartlock.NewSmartLockFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.plug.Plug2Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.intelligencescene.IntelligenceScenePanelFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.newscenepanel.NewScenePanelFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.sensor.SensorFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.sensor.SoundLightAlarmFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.simple.SimpleFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.SwitchControlCoreFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.switchpanel.MagicSwitchFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.switchpanel.newswitchpanel.NewSwitchPanelFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.tempcontrolpanel.AcPanelFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.tempcontrolpanel.HeatPanelFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.temperaturehumidity.TemperatureHumidityFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.LightSpeedVoiceControlActivity
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.module_device.ui.polarcolorswitch.PolarColorSwitchActivity
import com.torbenix.module_device.ui.temperature.TemperatureActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_device_detail.*

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils

/**
 * The base class is parameterised with DeviceDetailViewModel, which supplies the viewModel used by
 * deviceName to read local device records.
 */
class DeviceDetailActivity : BaseViewModelActivity<DeviceDetailViewModel>() {

    /**
     * Created in initView and then shared with the ViewPager2; every later fragments.add must be
     * followed by notifyDataSetChanged on it, or the new page is not shown.
     */
    var vpAdapter: SimpleVPAdapter? = null
    /**
     * Set from the intent in initView; most later code dereferences it with !!, so it must be
     * assigned before initData and the listeners run.
     */
    var device: Device? = null
    /**
     * Request code for the DeviceInfoActivity launch; onActivityResult compares against it to
     * decide whether this activity handles the result itself.
     */
    private var REQUEST_DEVICE_INFO = 10001;


    override fun getLayoutId(): Int = R.layout.activity_device_detail

    /**
     * Backing list for vpAdapter; its index matches the ViewPager2 position, which onPageSelected,
     * onRestart and the right-icon listener rely on when they look up the device of the visible
     * page.
     */
    val fragments = arrayListOf<BaseDeviceDetailFragment<out DeviceDetailViewModel>>()
    override fun initView() {
        vpAdapter = SimpleVPAdapter(this, fragments)
        vp2_device_detail.adapter = vpAdapter
        // The tab strip and the three-in-one header start hidden; getDeviceDetailColor makes the
        // header visible again for od "0FAC0502".
        tl_device.setVisibility(View.GONE);
        cl_three_in_one_bg.setVisibility(View.GONE);
        // Swiping is disabled, so pages change only when code sets the current item.
        vp2_device_detail.setUserInputEnabled(false)
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor("#ffffff").init()
        tb_title.setBackgroundColor(Color.parseColor("#ffffff"));
        // The !! makes the activity crash at start if it is launched without a Parcelable Device
        // under "device".
        device = intent.getParcelableExtra<Device>("device")!!
        tb_title.setTitle(device?.name ?: "")
        // Must come after tb_title exists, because one of the guides highlights the title bar's
        // right icon.
        setNewbieGuide(device!!)
    }

    override fun initData() {
        // Only types 1, 2, 4, 5, 6 and 7 are handled; any other type leaves fragments empty, so
        // the pager shows no page.
        when (device!!.type) {
            1 -> {
                // These three od checks hand the device to a dedicated activity. Each one calls
                // finish and return, so initZigbeeDevice never runs for those models.
                if (device!!.od.equals("0FAA0D02")) {
                    val intent = Intent(this, TemperatureActivity::class.java)
                    intent.putExtra("device", device)
                    startActivity(intent)
                    finish()
                    return
                }else if (device!!.od.equals("0FAA8A09")||device!!.od.equals("0FAA8A0A")){
                    val intent = Intent(this, PolarColorSwitchActivity::class.java)
                    intent.putExtra("device", device)
                    startActivity(intent)
                    finish()
                    return
                }else if (device!!.od.equals("0FAA8A11")){
                    val intent = Intent(this, LightSpeedVoiceControlActivity::class.java)
                    intent.putExtra("device", device)
                    startActivity(intent)
                    finish()
                    return
                }
                // Every other type-1 device goes through the Zigbee path, which sets the online
                // state, builds the pages and registers the page listener.
                initZigbeeDevice(device!!)
            }
            2 -> {
                // Only "WifiCurtain" and "smartBed" add a page; any other deviceType for type 2
                // adds nothing.
                when (device?.deviceType) {
                    "WifiCurtain" -> {
                        fragments.add(WiFiCurtainFragment.newInstance(device!!))
                        vpAdapter!!.notifyDataSetChanged()
                    }
                    "smartBed" -> {
                        // The smart bed switches to a dark theme: light status bar text on the
                        // dark colour, a white title, and white back and menu icons.
                        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor("#323844").init()
                        tb_title.setBackgroundColor(Color.parseColor("#323844"));
                        tb_title.setTextColor(Color.parseColor("#ffffff"));
                        tb_title.setnewLeftIcon(R.drawable.icon_back_white)  //wifi床
                        tb_title.setWiFibacknewLeftIcon(R.drawable.icon_titlebar_black)  //wifi床
                        tb_title.setnewRightIcon(R.drawable.whtie_dian)
                        tb_title.setWiFibacknewRightIcon(R.drawable.icon_titlebar_black)  //wifi床
                        fragments.add(WiFiBedFragment.newInstance(device!!))
                        vpAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            4 -> {
                // Types 4 to 7 replace the device name set in initView with a fixed title and show
                // exactly one fragment.
                tb_title.setTitle(getString(R.string.ac_title))
                ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor("#F8F9FD").init()
                tb_title.setBackgroundColor(Color.parseColor("#F8F9FD"));
                fragments.add(NewAcFragment.newInstance(device!!))
                vpAdapter!!.notifyDataSetChanged()

            }
            5 -> {
                tb_title.setTitle(getString(R.string.remote_control_title))
                fragments.add(RemoteControlFragment.newInstance(device!!))
                vpAdapter!!.notifyDataSetChanged()
            }
            6 -> {
                tb_title.setTitle(getString(R.string.fan_title))
                fragments.add(FanFragment.newInstance(device!!))
                vpAdapter!!.notifyDataSetChanged()

            }
            7 -> {
                // Unlike the other branches, this title is a literal string rather than a string
                // resource.
                tb_title.setTitle("中央空调")
                fragments.add(CenterChildAcFragment.newInstance(device!!))
                vpAdapter!!.notifyDataSetChanged()
            }
        }

    }

    override fun bindListener() {
        // The device id sent to DeviceInfoActivity comes from the fragment on the current page
        // when there is one, and from the intent's device otherwise. The result comes back under
        // REQUEST_DEVICE_INFO.
        tb_title.setOnRightIconClickListener {
            // The screen opens only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, DeviceInfoActivity::class.java)
                intent.putExtra("device", (fragments.getOrNull(vp2_device_detail.currentItem)?.device ?: device)?.id)
                startActivityForResult(intent, REQUEST_DEVICE_INFO)
            }
        }
        // Both the left-icon listener and the title listener just close the screen.
        tb_title.setlxOnClickListener {
                finish()
        }
        tb_title.settitleOnClickListener {
            finish()
        }
        // The three-in-one header opens the equipment log for the intent's device, not for the
        // device on the current page.
        cl_three_in_one_bg.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, ThreeInOneEquipmentLogActivity::class.java)
                intent.putExtra("device", device)
                startActivity(intent)
            }
        }
    }

    /**
     * Sets the title bar's online-state indicator for the device, or hides the bar, then builds
     * the pages asynchronously and starts tracking page changes so the title follows the visible
     * device.
     */
    private fun initZigbeeDevice(device: Device) {
        // Threshold compared against nowTime - switchTime. The models listed below get the larger
        // value, so they stay in state "0" longer before the indicator switches to "1".
        var time = 7800000
        when (device.od) {
            "0FB40102","0FBE0102","0FBE0402","0FBE0502","0FBE0702","0FBE0802","0FBEA002","0FAA8A07","0FAA8A08","0FAA8105","0FAA8104","0FAA8103","0FAA8102" -> {
                // Example: with nowTime - switchTime = 10000000, a default model gets "1" (above
                // 7800000), while a model in this list gets "0" (not above 29400000).
                time = 29400000
            }
        }
        // The lock models and "0FBF0202" hide the title bar entirely, so they get no state
        // indicator. getDeviceDetailColor hides the bar for the same three codes.
        when (device.od) {
            "0FBE0202" -> {
                tb_title.setHide()
            }
            "0FBE0203" -> {
                tb_title.setHide()
            }
            "0FBF0202" ->{
                tb_title.setHide()
            }

            else -> {
                tb_title.setDeviceState(
                    when (device.lwbz) {
                        1 -> {
                            "2"
                        }
                        0->{
                            if (device.nowTime - device.switchTime >time){
                                "1"
                            }else{
                                "0"
                            }
                        }
                        else -> {
                            if (device.nowTime - device.switchTime >time){
                                "1"
                            }else{
                                "0"
                            }
                        }
                    }
                ) }
        }
        // Page building runs inside safeLaunch. Pages added there are the ones the page-change
        // callback later reads from fragments.
        safeLaunch {
            // 刷新UI
            initZigbeeDevicePages(this@DeviceDetailActivity, device)
        }
        // Registered on the Zigbee path only, so title updates on page change happen only for
        // type-1 devices.
        registerOnPageChange()
    }

    /**
     * Each call adds another callback to the pager. It is called once per initZigbeeDevice call.
     */
    private fun registerOnPageChange() {
        vp2_device_detail.registerOnPageChangeCallback(
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // 更新标题
                val item = fragments[position]
                deviceName(item.device!!)
            }
        })
    }

    /**
     * The title is loaded from the local database by id rather than taken from the Device object,
     * so a rename made elsewhere shows up here. A missing record gives an empty title.
     */
    fun deviceName(device: Device) {
        safeLaunch {
            tb_title.setTitle(
                viewModel.fetchLocalDeviceNotFlow(device.id)?.name ?: ""
            )
        }
    }

    /**
     * Maps a device's od code to the fragment that renders it. Several codes share a fragment, and
     * any code not listed falls back to SimpleFragment. Codes also handled in getDeviceDetailColor
     * should be kept in step with it, so page and theme match.
     */
    fun getDeviceDetailFragment(device: Device): BaseDeviceDetailFragment<out DeviceDetailViewModel> {
        return when (device.od) {
            "0FAA8102","0FBE0102","0FBE0402","0FBE0502","0FBE0702","0FAA8103","0FAA8104","0FAA8105"-> {
                SensorFragment.newInstance(device)
            }
            "0FAA0902" -> {
                SoundLightAlarmFragment.newInstance(device)
            }
            "0FB40102","0FBEA002" -> {
                TemperatureHumidityFragment.newInstance(device)
            }
            "0FAB0202","0FAB0602"-> {
                NewSwitchPanelFragment.newInstance(device)
            }
            "0FBF0202"-> {      //时钟
                DsmSmartClockFragment.newInstance(device)
            }
            "0FAC0503"->{       //空调伴侣
                AirConditioningPartnerFragment.newInstance(device)
            }
            "0FAA8A07","0FAA8A08","0FAA8A05","0FAA8A06","0FAA8A02","0FAA8A03","0FAA8A10"->{
                NewScenePanelFragment.newInstance(device)
            }
            "0FAA0604","0FAA0602","0FAA0704","0FAA0702","0FAA0504","0FAA0502","0FAA0511","0FAA0510" -> {
                NewSwitchPanelFragment.newInstance(device);
            }
            "0FAA0804" -> {
                NewSwitchPanelFragment.newInstance(device);
            }

            "0FBE0202","0FBE0203" -> {
                NewSmartLockFragment.newInstance(device);
            }
            "0FAA8106" -> {
                CardPowerOnFragment.newInstance(device);
            }
            "0FAA0C02"->
            {
                ClothesHangerFragment.newInstance(device);
            }
            "0FAA0E02" -> {
                CurtainFragment.newInstance(device)
            }
            "0FE60209" -> {
                CurtainFragment.newInstance(device)
            }
            "0FE60210" -> {
                CurtainFragment.newInstance(device)
            }
            "0FAA0B02","0FAA0B03" -> {
                NewLampFragment.newInstance(device)
            }
            "0FAA0D03" -> {
                MonochromeLampFragment.newInstance(device)
            }
            "0FAA0D04" -> {
                SwitchControlCoreFragment.newInstance(device)
            }
            "0FAA0202","0FAA0203","0FAA0213","0FAA0211","0FE60211" -> {
                ControlFragment.newInstance(device)
            }
            "0FAA8A04"->{
                IntelligenceScenePanelFragment.newInstance(device);
            }
            "0FAC0202" -> {
                AcPanelFragment.newInstance(device)
            }
            "0FAC0302" -> {
                HeatPanelFragment.newInstance(device)
            }
            "0FAC0502" -> {
                // The "0FAC0502" model chooses its fragment by substrings of productType, and the
                // first match wins. For example, "X_12" contains "_1" and gets
                // AcControllerAirFragment, even though it also contains "_2". A value with none of
                // the three substrings gets SimpleFragment. productType must not be null, or the
                // !! throws.
                when {
                    device.productType!!.contains("_1") -> {
                        AcControllerAirFragment.newInstance(device)
                    }
                    device.productType!!.contains("_2") -> {
                        NewHeatPanelFragment.newInstance(device)
                    }
                    device.productType!!.contains("_3") -> {
                        AcControllerFreshAirFragment.newInstance(device)
                    }
                    else -> {
                        SimpleFragment.newInstance(device)
                    }
                }
            }
            "0FBE0802" -> {
                MagicSwitchFragment.newInstance(device)
            }
            "0FAD0207" -> {
                NewCenterAcFragment.newInstance(device)
            }
            "0FE60202" -> {
                AirConditionerFragment.newInstance(device)
            }
            "0FE60203" -> {
                MusicBgFragment.newInstance(device)
            }
            "0FE60206" -> {
                HeaterFragment.newInstance(device)
            }
            "0FE60207" -> {
                CenterAcFragment.newInstance(device)
            }
            "0FC80102" -> {
                Plug2Fragment.newInstance(device)
            }
            "0FC80302" -> {
                Plug2Fragment.newInstance(device)
            }
            "0FC80403" -> {
                Plug2Fragment.newInstance(device)
            }
            "0FC80402" -> {
                Plug2Fragment.newInstance(device)
            }
            else -> {
                SimpleFragment.newInstance(device)
            }
        }
    }

    /**
     * Applies the per-model colour theme to the status bar, the title bar and cl_layout, keyed by
     * od like getDeviceDetailFragment. Unlisted codes get a white theme with dark status bar text.
     * Dark backgrounds also switch to a white title and white icons.
     */
    fun getDeviceDetailColor(device: Device) {
        when (device.od) {
            "0FAA0D04" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(false).statusBarColor("#510CEC").init()
                tb_title.setBackgroundColor(Color.parseColor("#510CEC"));
                cl_layout.setBackgroundColor(Color.parseColor("#510CEC"));
                tb_title.setTextColor(Color.parseColor("#ffffff"));
                tb_title.setnewLeftIcon(R.drawable.icon_back_white)
                tb_title.setnewRightIcon(R.drawable.whtie_dian)
            }
            "0FAC0202" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).init()
                tb_title.setBackgroundColor(Color.parseColor("#ffffff"));
                cl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            "0FAC0302" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).init()
                tb_title.setBackgroundColor(Color.parseColor("#ffffff"));
                cl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            "0FB40102","0FBEA002" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#BCDAF9").init()
                tb_title.setBackgroundColor(Color.parseColor("#BCDAF9"));
                cl_layout.setBackgroundColor(Color.parseColor("#BCDAF9"));
            }
            "0FBE0802" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).init()
                tb_title.setBackgroundColor(Color.parseColor("#ffffff"));
                cl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            "0FBE0202","0FBE0203","0FBF0202" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).init()
                tb_title.setBackgroundColor(Color.parseColor("#ffffff"));
                cl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
                // The lock and clock models hide the title bar here as well as in
                // initZigbeeDevice.
                tb_title.setHide()
            }
            "0FC80302","0FC80403","0FC80402","0FC80102" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#4FA28E").init()
                tb_title.setBackgroundColor(Color.parseColor("#4FA28E"));
                cl_layout.setBackgroundColor(Color.parseColor("#4FA28E"));
                tb_title.setTextColor(Color.parseColor("#ffffff"));
                tb_title.setnewLeftIcon(R.drawable.icon_back_white)
                tb_title.setnewRightIcon(R.drawable.whtie_dian)
            }
            "0FAA0B02", "0FAA0B03" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#F3F3F3").init()
                tb_title.setBackgroundColor(Color.parseColor("#F3F3F3"));
                cl_layout.setBackgroundColor(Color.parseColor("#F3F3F3"));
            }
            "0FAA8102", "0FAA8103", "0FAA8104", "0FAA8105", "0FBE0102", "0FBE0402", "0FBE0502", "0FBE0702" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(false).statusBarColor("#1881EA").init()
                tb_title.setBackgroundColor(Color.parseColor("#1881EA"));
                cl_layout.setBackgroundColor(Color.parseColor("#1881EA"));
                tb_title.setTextColor(Color.parseColor("#ffffff"));
                tb_title.setnewLeftIcon(R.drawable.icon_back_white)
                tb_title.setnewRightIcon(R.drawable.whtie_dian)
            }
            "0FAA8A07", "0FAA8A08","0FAA8A02", "0FAA8A03","0FAA8A06","0FAA8A05","0FAA8A10" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(false).statusBarColor("#020048").init()
                tb_title.setBackgroundColor(Color.parseColor("#020048"));
                cl_layout.setBackgroundColor(Color.parseColor("#020048"));
                tb_title.setTextColor(Color.parseColor("#ffffff"));
                tb_title.setnewLeftIcon(R.drawable.icon_back_white)
                tb_title.setnewRightIcon(R.drawable.whtie_dian)
            }
            "0FAC0503" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#F8F9FD").init()
                tb_title.setBackgroundColor(Color.parseColor("#F8F9FD"));
                cl_layout.setBackgroundColor(Color.parseColor("#F8F9FD"));
            }
            "0FAC0502"->{
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#F8F9FD").init()
                // Only this model shows the three-in-one header. bringToFront keeps it drawn above
                // sibling views in the same parent.
                cl_three_in_one_bg.visibility=View.VISIBLE;
                cl_three_in_one_bg.bringToFront()
                // Gson.fromJson returns null when actions is null or empty, hence the null check.
                // The readings are strings that are parsed with toFloat below.
                val action = Gson().fromJson(device.actions, NtelligentAirConditionerAction::class.java)
                if (action!=null){
                    // The label is set from the raw strings before the emptiness check, so it
                    // appears even when a reading is blank. The grade card is only updated when
                    // both readings are present.
                    tv_wenshidu.setText("温度"+action.getNowTemplate()+"℃  |  湿度"+action.getNowHumidity()+"%  ")
                    // toFloat throws NumberFormatException if either non-empty string is not a
                    // valid number.
                    if (!TextUtils.isEmpty(action.getNowTemplate())&&!TextUtils.isEmpty(action.getNowHumidity())){
                        // Grades are checked in order, and the first match wins. Temp 22, humidity
                        // 50 gives "优". Temp 28, humidity 55 gives "良". Temp 31, humidity 75 gives
                        // "差". Temp 31, humidity 50 matches nothing and gives "未知".
                        if (action.getNowTemplate()!!.toFloat()>=18&&action.getNowTemplate()!!.toFloat()<=25
                                &&action.getNowHumidity()!!.toFloat()>=40&&action.getNowHumidity()!!.toFloat()<=70){
                            card_view.setCardBackgroundColor(Color.parseColor("#1FD71C"))
                            tv_type.setText("优");
                        }else if (action.getNowTemplate()!!.toFloat() in 26.0..30.0 && action.getNowHumidity()!!.toFloat() <= 60){
                            card_view.setCardBackgroundColor(Color.parseColor("#E0CE00"))
                            tv_type.setText("良");
                        }else if (action.getNowTemplate()!!.toFloat() >= 30&&action.getNowHumidity()!!.toFloat() >= 70){
                            card_view.setCardBackgroundColor(Color.parseColor("#F61122"))
                            tv_type.setText("差");
                        }else{
                            card_view.setCardBackgroundColor(Color.parseColor("#BCB9E9"))
                            tv_type.setText("未知");
                        }
                    }
                }

                tb_title.setBackgroundColor(Color.parseColor("#F8F9FD"));
                cl_layout.setBackgroundColor(Color.parseColor("#F8F9FD"));
                // The tab layout is styled here, but it stays hidden unless other code makes it
                // visible, because initView sets it to GONE.
                tl_device.setItemAutoEquWidth(true)
                tl_device.tabLayoutConfig?.tabSelectColor = Color.parseColor("#2D77FB")
                tl_device.tabLayoutConfig?.tabDeselectColor = Color.parseColor("#A6BEEA")
                tl_device.tabIndicator.setIndicatorDrawable(applicationContext.resources.getDrawable(R.drawable.icon_air_bottom_selection))
            }
            "0FAA0604", "0FAA0602", "0FAA0704",
            "0FAA0702", "0FAA0504", "0FAA0502",
            "0FAA0511", "0FAA0510", "0FAA0804", "0FAB0202", "0FAB0602" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(false).statusBarColor("#D8E3EB").init()
                tl_device.setItemAutoEquWidth(true)
                tb_title.setBackgroundColor(Color.parseColor("#D8E3EB"));
                cl_layout.setBackgroundColor(Color.parseColor("#D8E3EB"));
            }
            "0FAD0207" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#E6EDF8").init()
                tb_title.setBackgroundColor(Color.parseColor("#E6EDF8"));
                cl_layout.setBackgroundColor(Color.parseColor("#E6EDF8"));
            }
            "0FAA0D03" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#F3F3F3").init()
                tb_title.setBackgroundColor(Color.parseColor("#F3F3F3"));
                cl_layout.setBackgroundColor(Color.parseColor("#F3F3F3"));
            }
            "0FAA8A04" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#EFF3F7").init()
                tb_title.setBackgroundColor(Color.parseColor("#EFF3F7"));
                cl_layout.setBackgroundColor(Color.parseColor("#EFF3F7"));
            }
            "0FAA0C02" -> {
                // This branch creates a second ImmersionBar and calls init on it again with no
                // options after the first one has been configured.
                val mImmersionBar = ImmersionBar.with(this)
                val mImmersionBar2 = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(true).statusBarColor("#4C65FA").init()
                tb_title.setBackgroundColor(Color.parseColor("#4C65FA"));
                cl_layout.setBackgroundColor(Color.parseColor("#4C65FA"));
                tb_title.setTextColor(Color.parseColor("#ffffff"));
                tb_title.setnewLeftIcon(R.drawable.icon_back_white)
                tb_title.setnewRightIcon(R.drawable.whtie_dian)
                mImmersionBar2.init()
            }
            "0FE60210", "0FE60209" -> {
                val mImmersionBar2 = ImmersionBar.with(this)
                mImmersionBar2.statusBarDarkFont(true).init()

                tb_title.setBackgroundColor(Color.parseColor("#ffffff"));
                cl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
                tb_title.setTextColor(Color.parseColor("#000000"));
            }
            "0FE60203", "0FE60206" -> {
                val mImmersionBar2 = ImmersionBar.with(this)
                mImmersionBar2.statusBarDarkFont(true).init()
                tb_title.setBackgroundColor(Color.parseColor("#ffffff"));
                cl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            "0FAA0211", "0FAA0213", "0FAA0203", "0FAA0202", "0FE60211" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(false).statusBarColor("#4C65FA").init()
                tb_title.setBackgroundColor(Color.parseColor("#4C65FA"));
                cl_layout.setBackgroundColor(Color.parseColor("#4C65FA"));
                tb_title.setTextColor(Color.parseColor("#ffffff"));
                tb_title.setnewLeftIcon(R.drawable.icon_back_white)
                tb_title.setnewRightIcon(R.drawable.whtie_dian)
            }
            "0FAA0902", "0FAA8106" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(false).statusBarColor("#1881EA").init()
                tb_title.setBackgroundColor(Color.parseColor("#1881EA"));
                cl_layout.setBackgroundColor(Color.parseColor("#1881EA"));
                tb_title.setTextColor(Color.parseColor("#ffffff"));
                tb_title.setnewLeftIcon(R.drawable.icon_back_white)
                tb_title.setnewRightIcon(R.drawable.whtie_dian)
            }
            "0FE60202" -> {
                val mImmersionBar = ImmersionBar.with(this)
                mImmersionBar.statusBarDarkFont(false).statusBarColor("#0132AD").init()
                tb_title.setBackgroundColor(Color.parseColor("#0132AD"));
                cl_layout.setBackgroundColor(Color.parseColor("#0132AD"));
                tb_title.setTextColor(Color.parseColor("#ffffff"));
                tb_title.setnewLeftIcon(R.drawable.icon_back_white)
                // This model also gets rounded backgrounds behind the left and right title icons.
                tb_title.setbacknewLeftIcon(R.drawable.bg_radius_9_b6cafb)
                tb_title.setnewRightIcon(R.drawable.whtie_dian)
                tb_title.setbacknewRightIcon(R.drawable.bg_radius_9_b6cafb)
            }
            else -> {
                ImmersionBar.with(this).statusBarDarkFont(true).init()
                tb_title.setBackgroundColor(Color.parseColor("#ffffff"));
                cl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }



    /**
     * Shows a first-run guide for curtain and switch-panel models only. setShowCounts(1) with a
     * label tells NewbieGuide to show each labelled guide once, so the curtain guide ("9") and the
     * switch guide ("4") are tracked separately.
     */
    private fun setNewbieGuide(device: Device) {
        when (device.od) {
            "0FAA0E02" -> {
                NewbieGuide.with(
                    this
                ).setShowCounts(1).setLabel("9").addGuidePage(GuidePage.newInstance().setEverywhereCancelable(false).setLayoutRes(
                    R.layout.layout_guide_page6,
                    R.id.tv_ok
                )).build().show()
            }
            "0FAA0502","0FAA0504","0FAA0510","0FAA0511","0FAA0602","0FAA0604","0FAA0702","0FAA0704","0FAA0804","0FAB0202","0FAB0602" -> {
                // The right icon of the title bar is looked up so the second guide page can circle
                // it, with padding 10. Both pages can be dismissed only through R.id.tv_ok,
                // because tapping elsewhere is disabled.
                val view = tb_title.findViewById<ImageView>(R.id.iv_right)
                NewbieGuide.with(this)
                    .setShowCounts(1)
                    .setLabel("4")
                    .addGuidePage(
                        GuidePage.newInstance()
                            .setEverywhereCancelable(false)
                            .setLayoutRes(R.layout.layout_guide_page3, R.id.tv_ok)
                    )
                    .addGuidePage(GuidePage.newInstance().setEverywhereCancelable(false).setLayoutRes(
                        R.layout.layout_guide_page4,
                        R.id.tv_ok
                    ).addHighLight(view, HighLight.Shape.CIRCLE, 10))
                    .build()
                    .show()
            }
            else -> {
                //不启引导页
            }
        }
    }

    /**
     * A successful return from DeviceInfoActivity closes this screen, and that result is not
     * passed to any fragment. Every other result goes to every fragment, not only the one that
     * made the request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 处理自己接收的
        if (requestCode == REQUEST_DEVICE_INFO && resultCode == Activity.RESULT_OK) {
            finish()
            return
        }
        // 以下仅仅是在传递给子指定的fragment
        val frames = supportFragmentManager.fragments

        val size = frames.size

        for (i in 0 until size) {
            val fragment = frames[i]

            if (fragment != null) {

                handleResult(fragment, requestCode, resultCode, data)

            }

        }

    }


    /**
     * Depth-first delivery: the fragment receives the result first, then each child fragment in
     * turn, recursively, so fragments nested at any depth see it. A null fragment is skipped.
     */
    private fun handleResult(fragment: Fragment?, requestCode: Int, resultCode: Int, data: Intent?) {

        fragment?.onActivityResult(requestCode, resultCode, data)

        val frames = fragment?.childFragmentManager?.fragments

        if (frames != null) {
            for (value in frames) {
                handleResult(value, requestCode, resultCode, data)

            }
        }

    }

    /**
     * Filters list in place to devices of the same kind as device, with productType containing "_"
     * as the test. If device.productType is "A_1", every entry without "_" is removed. If it is
     * "A1", every entry with "_" is removed. All productType values involved must be non-null, or
     * the !! throws.
     */
    fun init0FAA8A09(device: Device,list: MutableList<Device>){
        // A ListIterator is used because removing items during a for-each over the list would
        // throw ConcurrentModificationException.
        val listIterator = list.listIterator()
        if (device.productType!!.contains("_")){
            while (listIterator.hasNext()){
                val next = listIterator.next()
                if (!next.productType!!.contains("_")){
                    listIterator.remove()
                }
            }
        }else{
            while (listIterator.hasNext()){
                val next = listIterator.next()
                if (next.productType!!.contains("_")){
                    listIterator.remove()
                }
            }
        }
        // 根据_判断
    }

    /**
     * Refreshes the title when the user comes back to this screen, for example after renaming the
     * device in DeviceInfoActivity. It uses the device of the visible page, or the intent's device
     * when there are no pages.
     */
    override fun onRestart() {
        super.onRestart()
        // 刷新数据
        // 刷新UI
        val item = fragments.getOrNull(vp2_device_detail.currentItem)
        deviceName((item?.device ?: device)!!)
    }
}
