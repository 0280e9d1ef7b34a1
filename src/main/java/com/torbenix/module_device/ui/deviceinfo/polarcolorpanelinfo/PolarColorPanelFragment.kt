/*
 * Builds the detail panel for one Device and switches its layout on spreadingType: for "02" it
 * shows relay and actuation switches with linkage info, and otherwise it shows only joint control.
 * initChildView reads the starting switch states from the device's property JSON and registers
 * with EventBus. initChildData starts the data coroutines, and openSwitch and closeSwitch (with
 * their unbound variants) write the open and close summary texts. Relay and linkage reports arrive
 * as sticky EventBus events on the main thread; they redraw the switches and cancel the uptimer
 * that failMqtt starts to roll the switches back after 5 s. onDestroy cancels that timer and
 * unregisters from EventBus.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.LinkageEntity
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.UpdateSwitchInForActivity
import com.torbenix.module_device.ui.devicejointcontrol.DeviceJointControlActivity
import com.torbenix.module_mqtt.entity.MqttDeviceLinkage
import com.torbenix.module_mqtt.entity.MqttDeviceRelay
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.torbenix.service_device.deviceaction.SwitchProperty
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton

import java.math.BigDecimal

import kotlin.math.roundToInt

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.event.LinkageDeviceEvent
import pers.dpal.common.event.RelayDeviceEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemInForView
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * The Device is handed to DeviceInfoFragment, and this class reads it as mDevice for every view
 * decision and request below.
 */
class PolarColorPanelFragment(mDevice: Device) :
    DeviceInfoFragment<PolarColorPanelViewModel>(mDevice) {


    /**
     * Each job field holds one coroutine handle, and it is cancelled before the slot is relaunched
     * so at most one coroutine per slot runs: job1 holds the linkage search from initView1, job2
     * the combined-control fetch and job3 the initChildDataAction.
     */
    var job1: Job? = null
    var job2: Job? = null
    var job3: Job? = null
    var job4: Job? = null
    /**
     * job5 is cancelled whenever a successful relay or linkage report arrives in onEvent.
     */
    var job5: Job? = null
    var job7: Job? = null
    var job9: Job? = null
    var flag = 0

    var mqttswitch = false
    /**
     * failMqtt assigns this timer and the successful relay event cancels it, so a reply within 5 s
     * stops the switches from being reverted.
     */
    var uptimer: CountDownTimer? = null//指令超时计时

    /**
     * Holds nine labels in order. A SETMODE modeIndex of n picks entry n - 1, and "-1" picks index
     * 8, the last entry.
     */
    var modeName = arrayOf(
        "冷光呼吸",
        "暖光呼吸",
        "日光呼吸",
        "强冷暖呼吸",
        "弱冷暖呼吸",
        "冷暖呼吸交替",
        "冷暖渐变",
        "冷暖日光跳变",
        "停止模式"
    )
    /**
     * Passed as the "arraylinkage" extra whenever the open or close row starts
     * UpdateSwitchInForActivity.
     */
    var arrayLinkageEntity = arrayListOf<LinkageEntity>()

    companion object {
        // Only wraps the constructor; the fragment keeps the given Device as mDevice.
        fun newInstance(device: Device) = PolarColorPanelFragment(device)
    }

    //布局
    override fun getChildLayoutId(): Int {
        return R.layout.polar_color_panel_fragment
    }

    /**
     * The registration check keeps a second call from registering twice, which EventBus would
     * reject; onDestroy does the matching unregister.
     */
    override fun initChildView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Devices with spreadingType "02" get the relay layout. Every other type hides the shake,
        // actuation, linkage, open, close and delete rows and shows only joint control.
        if (mDevice.spreadingType == "02") {
            initView1()
            // If parsing yields null, a default SwitchProperty is used so that relay can still be
            // read.
            val property = Gson().fromJson(mDevice.property, SwitchProperty::class.java)?:
            SwitchProperty()
            val relay = property.relay
            // With no relay text the relay switch starts on. The NoEvent setters change the state
            // without calling the checked-change listener, so restoring state sends no command.
            if (relay==null||relay.isEmpty()) {
                requireView().findViewById<SwitchButton>(R.id.sb_jsq).setCheckedImmediatelyNoEvent(
                    true
                )
            } else {
                // OPEN is tested before CLOSE. For a CLOSE value the suffix sets the actuation
                // switch, so "CLOSE_01" leaves the relay off and actuation on, while "CLOSE_00"
                // turns both off.
                if (relay.contains("OPEN")) {
                    requireView().findViewById<SwitchButton>(R.id.sb_jsq)
                        .setCheckedImmediatelyNoEvent(true)
                } else if (relay.contains("CLOSE")) {
                    requireView().findViewById<SwitchButton>(R.id.sb_jsq)
                        .setCheckedImmediatelyNoEvent(false)
                    if (relay.contains("_00")) {
                        requireView().findViewById<SwitchButton>(R.id.sb_actuation)
                            .setCheckedImmediatelyNoEvent(false)
                    } else if (relay.contains("_01")) {
                        requireView().findViewById<SwitchButton>(R.id.sb_actuation)
                            .setCheckedImmediatelyNoEvent(true)
                    }
                }
            }
            // The linkage and actuation rows follow the relay switch: they are visible only while
            // it is off and hidden while it is on.
            if (!requireView().findViewById<SwitchButton>(R.id.sb_jsq).isChecked) {
                requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.line_liandong).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.item_actuation_switch).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.line_actuation).visibility = View.VISIBLE
            } else {
                requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong).visibility = View.GONE
                requireView().findViewById<View>(R.id.line_liandong).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.item_actuation_switch).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.line_actuation).visibility = View.GONE
            }
        } else {
            // This is the non-"02" layout, where joint control is the only device-specific row
            // left visible.
            requireView().findViewById<SimpleItemView>(R.id.item_joint_control).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.line_joint_control).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.item_shake_effect).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.line_shake).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.item_actuation_switch).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.line_actuation).visibility = View.GONE

            requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.line_liandong).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_open).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_close).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_close).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.item_delete).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_delete).visibility = View.GONE
        }
    }

    //搜索联动信息
    private fun initView1() {
        // The !! throws if productType is null, so for "02" devices productType must be set before
        // the view is built.
        val productType = mDevice.productType!!
        val opentype = productType.contains("_")//带摇头功能
        // Only product types containing an underscore show the shake and joint-control rows and
        // run the linkage search; for other types this method changes nothing.
        if (opentype) {
            requireView().findViewById<RelativeLayout>(R.id.item_shake_effect).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.line_shake).visibility = View.VISIBLE
            requireView().findViewById<SimpleItemView>(R.id.item_joint_control).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.line_joint_control).visibility = View.VISIBLE
            // Any running search is cancelled first, so calling this again from the MQTT handlers
            // restarts the search instead of running two.
            job1?.cancel()
            job1 = safeLaunch(initView1Action(this@PolarColorPanelFragment))
        }
    }

    //开关状态未绑定
    fun openSwitchNull() {
        // Shows the unbound label for the open state; closeSwitchNull and a null argument to
        // closeSwitch do the same for the close state.
        requireView().findViewById<TextView>(R.id.tmper_duration_open).text = "未绑定"
    }

    //开启状态信息
    fun openSwitch(acActionopen: SetColorTemperaturePercentageRequest) {
        // A non-empty duration selects the detailed form, whose text ends in " | {duration}档". An
        // empty duration falls through to the plain open, pause or close labels further down.
        if (acActionopen.duration.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tmper_open).visibility =
                View.GONE
            // OPEN shows brightness, and adds colour temperature only when setColorTemperature is
            // non-empty.
            if (acActionopen.state == "OPEN") {
                if (acActionopen.setColorTemperature.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                        "亮度${acActionopen.setBrightness}% | ${acActionopen.duration}档"
                } else {

                    requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                        "亮度${acActionopen.setBrightness}% 色温${acActionopen.setColorTemperature}% | ${acActionopen.duration}档"
                }
            } else if (acActionopen.state == "CLOSE") {
                requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                    "关闭" + " | ${acActionopen.duration}档"
            } else if (acActionopen.state == "SETMODE") {
                // The mode text is written first, and a recognised modeState below overwrites it.
                // So a command with modeIndex "3" and modeState "ColorfulJump" ends up showing the
                // ColorfulJump label.
                if (acActionopen.modeIndex.isNotEmpty())
                    if (acActionopen.modeIndex == "-1") {
                        requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                            modeName[8] + " | ${acActionopen.duration}档"
                    } else {
                        // modeIndex is one-based here: "1" shows modeName[0] and "8" shows
                        // modeName[7].
                        requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                            modeName[acActionopen.modeIndex.toInt() - 1] + " | ${acActionopen.duration}档"
                    }
                requireView().findViewById<TextView>(R.id.tmper_open).visibility =
                    View.GONE
                if (acActionopen.modeState.isNotEmpty()) {
                    when (acActionopen.modeState) {
                        "BreathingLamp" -> {
                            requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                                "呼吸灯模式"
                        }
                        "ColorfulJump" -> {
                            requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                                "七彩跳变模式"
                        }
                        "ColorfulGradient" -> {
                            requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                                "七彩渐变模式"
                        }
                    }
                }
            } else if (acActionopen.state == "AdjustBrightness") {
                requireView().findViewById<TextView>(R.id.tmper_open).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tmper_open)
                    .setBackgroundResource(R.drawable.bg_color_white)
                // Converts white from the 0–255 scale to a percentage. It divides to two decimals
                // with half-up rounding before scaling, so "128" gives 128/255 = 0.50, then 50.0,
                // and shows 50%.
                val b2 = BigDecimal(acActionopen.white.toDouble().toString())
                val b1 = BigDecimal(255.toDouble().toString())
                val ww = ((b2.divide(
                    b1, 2,
                    BigDecimal.ROUND_HALF_UP
                ).toDouble() * 100)).roundToInt()
                requireView().findViewById<TextView>(R.id.tmper_duration_open)
                    .setText(" | 亮度$ww% | ${acActionopen.duration}档")
            } else if (acActionopen.state == "AdjustColor") {
                requireView().findViewById<TextView>(R.id.tmper_open).visibility =
                    View.VISIBLE
                // Pure white uses the white drawable, and any other RGB value paints the swatch
                // with that exact colour.
                if (acActionopen.red == "255" && acActionopen.green == "255" && acActionopen.blue == "255") {
                    requireView().findViewById<TextView>(R.id.tmper_open)
                        .setBackgroundResource(R.drawable.bg_color_white)
                } else {
                    requireView().findViewById<TextView>(R.id.tmper_open).setBackgroundColor(
                        Color.rgb(
                            acActionopen.red.toInt(),
                            acActionopen.green.toInt(),
                            acActionopen.blue.toInt()
                        )
                    )
                }
                val hsv =
                    FloatArray(3) //下标0代表色相，下标1代表饱和度，下标2代表亮度 如果需要HSV亮度 乘以255  如果需要百分比的亮度 乘以100
                // RGBToHSV fills hsv in place, and the brightness shown is the V component, which
                // equals the largest channel divided by 255.
                Color.RGBToHSV(
                    acActionopen.red.toInt(),
                    acActionopen.green.toInt(),
                    acActionopen.blue.toInt(),
                    hsv
                )
                // Worked example: RGB 128, 64, 0 gives V = 128/255 ≈ 0.502, which rounds to 50%.
                val hh = (hsv[2] * 100).roundToInt()
                requireView().findViewById<TextView>(R.id.tmper_duration_open)
                    .setText(" | 亮度$hh% | ${acActionopen.duration}档")
            }
        } else {
            // Without a duration, SETMODE shows only a mode-state label. If modeState is empty or
            // unrecognised, the text is left as it was.
            if (acActionopen.state == "SETMODE") {
                requireView().findViewById<TextView>(R.id.tmper_open).visibility =
                    View.GONE
                if (acActionopen.modeState.isNotEmpty()) {
                    when (acActionopen.modeState) {
                        "BreathingLamp" -> {
                            requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                                "呼吸灯模式"
                        }
                        "ColorfulJump" -> {
                            requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                                "七彩跳变模式"
                        }
                        "ColorfulGradient" -> {
                            requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                                "七彩渐变模式"
                        }
                    }
                }
            } else {
                // Any state other than OPEN or PAUSE, including an empty one, is shown with the
                // close label.
                requireView().findViewById<TextView>(R.id.tmper_open).visibility =
                    View.GONE
                if (acActionopen.state == "OPEN") {
                    // An OPEN with a percentage such as "60" shows the open label followed by 60%,
                    // and without a percentage the open label is shown alone.
                    if (acActionopen.percentage.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                            "开启" + acActionopen.percentage + "%"
                    } else {
                        requireView().findViewById<TextView>(R.id.tmper_duration_open).text =
                            "开启"
                    }

                } else if (acActionopen.state == "PAUSE") {
                    requireView().findViewById<TextView>(R.id.tmper_duration_open).text = "暂停"
                } else {
                    requireView().findViewById<TextView>(R.id.tmper_duration_open).text = "关闭"
                }
            }
        }

    }

    //关闭状态为未绑定
    fun closeSwitchNull() {
        requireView().findViewById<TextView>(R.id.tmper_duration_close).text = "未绑定"
    }

    //关闭状态信息
    fun closeSwitch(acActionclose: SetColorTemperaturePercentageRequest?) {
        // Mirrors openSwitch for the close-state views, except that this method also accepts null,
        // which hides the colour swatch and shows the unbound label.
        if (acActionclose != null) {
            if (acActionclose.duration.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tmper_close).visibility =
                    View.GONE
                if (acActionclose.state == "OPEN") {
                    if (acActionclose.setColorTemperature.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                            "亮度${acActionclose.setBrightness}% | ${acActionclose.duration}档"
                    } else {
                        requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                            "亮度${acActionclose.setBrightness}% 色温${acActionclose.setColorTemperature}% | ${acActionclose.duration}档"
                    }
                } else if (acActionclose.state == "CLOSE") {

                    requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                        "关闭" + " | ${acActionclose.duration}档"
                } else if (acActionclose.state == "SETMODE") {
                    // Uses the same one-based modeIndex mapping as openSwitch, with "-1" taking
                    // the last modeName entry.
                    if (acActionclose.modeIndex.isNotEmpty())
                        if (acActionclose.modeIndex == "-1") {
                            requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                modeName[8] + " | ${acActionclose.duration}档"
                        } else {
                            requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                modeName[acActionclose.modeIndex.toInt() - 1] + " | ${acActionclose.duration}档"
                        }
                    requireView().findViewById<TextView>(R.id.tmper_close).visibility =
                        View.GONE
                    if (acActionclose.modeState.isNotEmpty()) {
                        when (acActionclose.modeState) {
                            "BreathingLamp" -> {
                                requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "呼吸灯模式"
                            }
                            "ColorfulJump" -> {
                                requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "七彩跳变模式"
                            }
                            "ColorfulGradient" -> {
                                requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "七彩渐变模式"
                            }
                        }
                    }
                } else if (acActionclose.state == "AdjustBrightness") {
                    requireView().findViewById<TextView>(R.id.tmper_close).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tmper_close)
                        .setBackgroundResource(R.drawable.bg_color_white)
                    // Uses the same white-to-percentage rounding as openSwitch, so a white of
                    // "255" gives 1.00 and shows 100%.
                    val b2 = BigDecimal(acActionclose.white.toDouble().toString())
                    val b1 = BigDecimal(255.toDouble().toString())
                    val ww = ((b2.divide(
                        b1, 2,
                        BigDecimal.ROUND_HALF_UP
                    ).toDouble() * 100)).roundToInt()
                    requireView().findViewById<TextView>(R.id.tmper_duration_close)
                        .setText(" | 亮度$ww% | ${acActionclose.duration}档")
                } else if (acActionclose.state == "AdjustColor") {
                    requireView().findViewById<TextView>(R.id.tmper_close).visibility =
                        View.VISIBLE
                    if (acActionclose.red == "255" && acActionclose.green == "255" && acActionclose.blue == "255") {
                        requireView().findViewById<TextView>(R.id.tmper_close)
                            .setBackgroundResource(R.drawable.bg_color_white)
                    } else {
                        requireView().findViewById<TextView>(R.id.tmper_close).setBackgroundColor(
                            Color.rgb(
                                acActionclose.red.toInt(),
                                acActionclose.green.toInt(),
                                acActionclose.blue.toInt()
                            )
                        )
                    }
                    val hsv =
                        FloatArray(3) //下标0代表色相，下标1代表饱和度，下标2代表亮度 如果需要HSV亮度 乘以255  如果需要百分比的亮度 乘以100
                    Color.RGBToHSV(
                        acActionclose.red.toInt(),
                        acActionclose.green.toInt(),
                        acActionclose.blue.toInt(),
                        hsv
                    )
                    // As in openSwitch, brightness is the HSV value channel times 100, rounded to
                    // the nearest integer.
                    val hh = (hsv[2] * 100).roundToInt()
                    requireView().findViewById<TextView>(R.id.tmper_duration_close)
                        .setText(" | 亮度$hh% | ${acActionclose.duration}档")
                }
            } else {
                if (acActionclose.state == "SETMODE") {
                    requireView().findViewById<TextView>(R.id.tmper_close).visibility =
                        View.GONE
                    if (acActionclose.modeState.isNotEmpty()) {
                        when (acActionclose.modeState) {
                            "BreathingLamp" -> {
                                requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "呼吸灯模式"
                            }
                            "ColorfulJump" -> {
                                requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "七彩跳变模式"
                            }
                            "ColorfulGradient" -> {
                                requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "七彩渐变模式"
                            }
                        }
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tmper_close).visibility =
                        View.GONE
                    if (acActionclose.state == "OPEN") {
                        if (acActionclose.percentage.isNotEmpty()) {
                            requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                "开启" + acActionclose.percentage + "%"
                        } else {
                            requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                                "开启"
                        }

                    } else if (acActionclose.state == "PAUSE") {
                        requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                            "暂停"
                    } else {
                        requireView().findViewById<TextView>(R.id.tmper_duration_close).text =
                            "关闭"
                    }
                }
            }
        } else {
            // With no close action, the colour swatch is hidden so no stale colour remains next to
            // the unbound label.
            requireView().findViewById<TextView>(R.id.tmper_close).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tmper_duration_close).text = "未绑定"
        }
    }
    //请求接口
    override fun initChildData() {
        // Cancels any earlier fetch before starting a new one. The fetch needs zigbeeMac and
        // productType to be non-null, or the !! throws inside the coroutine.
        job2?.cancel()
        job2 = safeLaunch {
            viewModel.fetchCombinedControl(
                mDevice.zigbeeMac!!,
                mDevice.productType!!,
                mDevice.gatewayId
            )
        }
        // Runs alongside the combined-control fetch in its own slot, so the two are cancelled
        // independently.
        job3?.cancel()
        job3 = safeLaunch(initChildDataAction(this@PolarColorPanelFragment))
    }
    //mqtt
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(relayDeviceEvent: RelayDeviceEvent) {
        // Because the subscription is sticky, the last relay event posted before registration is
        // delivered as soon as this fragment registers.
        val mqttOffice =
            Gson().fromJson(relayDeviceEvent.data, MqttDeviceRelay::class.java)
        // Only a successful 8A relay report is accepted. Cancelling uptimer here
        // stops failMqtt's onFinish from reverting the switches after a reply has arrived.
        if (mqttOffice.deviceType == "8A"
            && mqttOffice.type == "relay"
            && mqttOffice.state == "00") {
            CommonLoadingDialog.dismiss()
            uptimer?.cancel()
            // Reruns the linkage search before applying controlType, so the linkage texts are
            // refreshed along with the switches.
            initView1()
            // A report without controlType still clears the loading dialog and timer but leaves
            // the switches unchanged.
            val s = mqttOffice.controlType
            if (s != null) {
                isMqttSwitch(s)
            }
            job5?.cancel()
        }
    }



    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(linkageDeviceEvent: LinkageDeviceEvent) {
        // Sticky delivery applies here as well, so a linkage report posted while the fragment was
        // not registered is handled as soon as it registers.
        val mqttAirconditioning =
            Gson().fromJson(linkageDeviceEvent.data, MqttDeviceLinkage::class.java)
        // Only a successful 8A linkage report is accepted. The linkage search is then
        // rerun to refresh the open and close texts.
        if (mqttAirconditioning.deviceType == "8A"
            && mqttAirconditioning.type == "linkage"
            && mqttAirconditioning.state == "00") {
            initView1()
            job5?.cancel()
        }
    }

    override fun bindChildListener() {
        //联控
        requireView().findViewById<SimpleItemView>(R.id.item_joint_control).setOnClickListener {
            // The joint-control screen opens only when IdsUtils.isFastClick() returns true, and
            // the device goes with it as a Parcelable extra.
            if (IdsUtils.isFastClick()){
                val intent = Intent(activity, DeviceJointControlActivity::class.java)
                intent.putExtra("device", mDevice as Parcelable)
                startActivity(intent)
            }

        }
        //切换开关
        requireView().findViewById<SwitchButton>(R.id.sb_actuation)
            .setOnCheckedChangeListener(SbActuationCheckedListener(this@PolarColorPanelFragment))
        //继电器开关
        requireView().findViewById<SwitchButton>(R.id.sb_jsq)
            .setOnCheckedChangeListener(SbJsqCheckedListener(this@PolarColorPanelFragment))
        //设置开关打开联动信息
        requireView().findViewById<LinearLayout>(R.id.ll_open).setOnClickListener {
            // Members of a shared home, flagged by the "id_shared_home" preference, get a toast
            // and no screen.
            if (SPUtil.getBoolean("id_shared_home", false)) {

                ToastUtils.showToast("分享家庭没有该权限")

            } else {
                // The open row and the close row start the same screen with the same extras.
                val intent = Intent(context, UpdateSwitchInForActivity::class.java)
                intent.putExtra("arraylinkage", arrayLinkageEntity)
                // The device is posted as a sticky event before the activity starts, so a
                // subscriber that registers later still receives it.
                EventBus.getDefault().postSticky(mDevice)
                startActivity(intent)
            }
        }
        //设置开关关闭联动信息
        requireView().findViewById<LinearLayout>(R.id.ll_close).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {

                ToastUtils.showToast("分享家庭没有该权限")

            } else {

                val intent = Intent(context, UpdateSwitchInForActivity::class.java)
                intent.putExtra("arraylinkage", arrayLinkageEntity)
                EventBus.getDefault().postSticky(mDevice)
                startActivity(intent)
            }
        }

        //解绑联动
        requireView().findViewById<CardView>(R.id.card_delete).setOnClickListener {
            // Uses the same shared-home check as the open and close rows before the unbind
            // confirmation can be shown.
            if (SPUtil.getBoolean("id_shared_home", false)) {

                ToastUtils.showToast("分享家庭没有该权限")

            } else {

                //确认解绑设备
                showUnbindDialog()
            }
        }
    }


    /**
     * Dialog：确认解绑联动信息
     */
    private fun showUnbindDialog() {
        // The device name is put into the confirmation message.
        val message = "确认解绑${mDevice.name}的联动关系吗?"

        val config = CommonDialog(
            "解绑联动关系",
            message,
            getString(R.string.common_cancel),
            getString(R.string.common_sure2)
        )
        // The listener is given both the dialog and this fragment, so the confirm action can reach
        // the fragment's state.
        config.setPositiveListener(UnbindConfirmListener(config,this@PolarColorPanelFragment))
        config.show(childFragmentManager, "unbind")
    }

    //是否为mqtt操作
    private fun isMqttSwitch(controlType: String) {
        // Only the exact value "OPEN" counts as relay on. It hides the linkage, delete and
        // actuation rows and sets the relay switch without firing its listener.
        if (controlType == "OPEN") {
            requireView().findViewById<SwitchButton>(R.id.sb_jsq).setCheckedNoEvent(true)
            requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.line_liandong).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.item_delete).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_delete).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.item_actuation_switch).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.line_actuation).visibility = View.GONE
        } else {
            // Any other value turns the relay off. The suffix sets actuation: "CLOSE_00" turns it
            // off and "CLOSE_01" turns it on, and a value with neither suffix leaves it unchanged.
            if (controlType.contains("_00")) {
                requireView().findViewById<SwitchButton>(R.id.sb_actuation).setCheckedNoEvent(false)
            } else if (controlType.contains("_01")) {
                requireView().findViewById<SwitchButton>(R.id.sb_actuation).setCheckedNoEvent(true)
            }
            // This path shows the linkage and actuation rows again but leaves the delete row as it
            // was.
            requireView().findViewById<SwitchButton>(R.id.sb_jsq).setCheckedNoEvent(false)
            requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.line_liandong).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.item_actuation_switch).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.line_actuation).visibility = View.VISIBLE
        }
    }

    //指令失败恢复钮
    fun failMqtt(controlType: String) {
        // The timer runs 5000 ms with 100 ms ticks. The ticks do nothing, so only the end of the
        // timer matters.
        uptimer = object : CountDownTimer(5000, 100) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Undoes the requested switch change when no successful relay report has cancelled the
            // timer. A requested "OPEN" puts the relay back off, and "CLOSE_01" puts the relay
            // back on and actuation back off.
            override fun onFinish() {
                CommonLoadingDialog.dismiss()
                if(controlType.contains("OPEN")){
                    requireView().findViewById<SwitchButton>(R.id.sb_jsq).setCheckedNoEvent(false)
                }else if(controlType.contains("CLOSE")){
                    requireView().findViewById<SwitchButton>(R.id.sb_jsq).setCheckedNoEvent(true)
                    if (controlType.contains("_00")){
                        requireView().findViewById<SwitchButton>(R.id.sb_actuation).setCheckedNoEvent(true)
                    }else if (controlType.contains("_01")){
                        requireView().findViewById<SwitchButton>(R.id.sb_actuation).setCheckedNoEvent(false)
                    }
                }
                ToastUtils.showToast("请求超时请重试")
            }
        }.start()
    }

    /**
     * The timer is cancelled first so its onFinish cannot reach requireView after the fragment is
     * gone. Unregistering stops further event delivery to this fragment.
     */
    override fun onDestroy() {
        uptimer?.cancel()
        uptimer = null
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


}
