/*
 * Screen where the user sets an open action and a close action for one target and then sees a
 * one-line summary of each. initView reads the device and the device and group lists from the
 * launching intent. Tapping ll_open or ll_close checks the first device's od code, or else the
 * first group's type, and starts one of four editor screens with mode OPEN or CLOSE. When an
 * editor returns RESULT_OK, onActivityResult parses its JSON "action" extra into a
 * SetColorTemperaturePercentageRequest and hands it to openSwitch or closeSwitch, which fill the
 * matching summary views. While registered on the default EventBus, onEvent marks the open or
 * close row as succeeded or failed from linkage events.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor

import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.lamp.LightBeltControllerActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchcontrolswitch.SwitchControlCoreSwitchActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.curtaion.dateils.CurtainDetailsActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchcontrol.SwitchControlActivity
import com.torbenix.module_mqtt.entity.MqttDeviceLinkage
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson

import java.math.BigDecimal

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.event.LinkageDeviceEvent
import pers.dpal.common.util.IdsUtils

class SwitchInForActivity : BaseViewModelActivity<SwitchInForViewModel>() {

    /**
     * Device passed in under "device". Each editor screen receives it unchanged as a Parcelable;
     * it stays null if the extra was absent.
     */
    var device: Device?=null
    /**
     * Request code used for every editor launch. onActivityResult reads the "mode" extra of any
     * RESULT_OK result without comparing the request code.
     */
    private val REQUEST_SWITCH = 1000
    /**
     * Last raw "action" JSON and "mode" string received from an editor. If an extra is missing,
     * calling toString() on the null value stores the four-letter text "null".
     */
    var newdata = ""
    var newmode = ""
    /**
     * Nine labels. For modeIndex "-1" the entry at index 8 is shown; any other modeIndex "n" shows
     * the entry at n-1.
     */
    var modeName= arrayOf("冷光呼吸","暖光呼吸","日光呼吸","强冷暖呼吸","弱冷暖呼吸",
        "冷暖呼吸交替","冷暖渐变","冷暖日光跳变","停止模式")

    /**
     * Devices and groups chosen by the caller. Only element 0 decides which editor opens, and
     * devices win over groups because the group branch is an else-if.
     */
    var newArrDevice = arrayListOf<Device>()
    var newArrGroup = arrayListOf<Group>()

    override fun getLayoutId(): Int {
        return R.layout.activity_switch_in_for
    }

    /**
     * Guarded by isRegistered, so a repeated initView cannot register twice. Pairs with the
     * guarded unregister in onDestroy.
     */
    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this@SwitchInForActivity)) {
            EventBus.getDefault().register(this@SwitchInForActivity)
        }

        device=intent.getParcelableExtra("device")

        // Missing list extras fall back to empty lists. If both lists are empty, the open and
        // close rows do nothing when tapped.
        newArrDevice= intent.getParcelableArrayListExtra("newarrDevice")?: arrayListOf<Device>()
        newArrGroup= intent.getParcelableArrayListExtra("newarrGroup")?: arrayListOf<Group>()

    }

    override fun bindListener() {


        // Confirm returns RESULT_OK with no result data. The summaries shown on this screen are
        // not passed back to the caller.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            this.setResult(RESULT_OK)
            this.finish()
        }


        // od "0FAA0D02" or "0FAA0D03" opens SwitchControlActivity, "0FAA0D04" the core-switch
        // editor, "0FAA0E02" curtain details and "0FAA0B03" the light-belt controller. A non-empty
        // device list with any other od opens nothing, even when groups exist. Group types light,
        // curtain and rgbw map to the same editors; rgbw goes to the light-belt one.
        findViewById<LinearLayout>(R.id.ll_open).setOnClickListener {
            if (newArrDevice.size > 0) {
                if (newArrDevice[0].od == "0FAA0D02" || newArrDevice[0].od == "0FAA0D03") {
                    switchControl(true)
                } else if (newArrDevice[0].od == "0FAA0D04") {
                    switchControlCoreSwitch(true)
                } else if (newArrDevice[0].od == "0FAA0E02") {
                    curtainDetails(true)
                } else if (newArrDevice[0].od == "0FAA0B03") {
                    rgbwDetails(true)
                }
            } else if (newArrGroup.size > 0) {
                if (newArrGroup[0].type == "light") {
                    switchControl(true)
                } else if (newArrGroup[0].type == "curtain") {
                    curtainDetails(true)
                } else if (newArrGroup[0].type == "rgbw") {
                    rgbwDetails(true)
                }
            }
        }

        // Same dispatch as ll_open, but passes false, so the editor receives mode "CLOSE" and its
        // result updates the close row.
        findViewById<LinearLayout>(R.id.ll_close).setOnClickListener {
            if (newArrDevice.size > 0) {
                if (newArrDevice[0].od == "0FAA0D02" || newArrDevice[0].od == "0FAA0D03") {
                    switchControl(false)
                } else if (newArrDevice[0].od == "0FAA0D04") {
                    switchControlCoreSwitch(false)
                } else if (newArrDevice[0].od == "0FAA0E02") {
                    curtainDetails(false)
                } else if (newArrDevice[0].od == "0FAA0B03") {
                    rgbwDetails(false)
                }
            } else if (newArrGroup.size > 0) {
                if (newArrGroup[0].type == "light") {
                    switchControl(false)
                } else if (newArrGroup[0].type == "curtain") {
                    curtainDetails(false)
                } else if (newArrGroup[0].type == "rgbw") {
                    rgbwDetails(false)
                }
            }
        }

    }



    /**
     * Parses data as MqttDeviceLinkage JSON. State "00" with OPEN shows success_open, hides
     * img_open and makes ll_open unclickable. Any other state with OPEN hides img_open and shows
     * card_cl_open instead. CLOSE does the same on the close views. The equals calls are
     * case-sensitive, so "open" matches no branch, and unmatched events change nothing.
     */
    @Subscribe()
    fun onEvent(linkageDeviceEvent: LinkageDeviceEvent){
        val linkage= Gson().fromJson(linkageDeviceEvent.data,MqttDeviceLinkage::class.java)
        if (linkage.state=="00" && linkage.startSwitchState.equals("OPEN",false)){
            findViewById<TextView>(R.id.success_open).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.img_open).visibility=View.GONE
            findViewById<LinearLayout>(R.id.ll_open).isClickable=false

        } else if (linkage.state=="00" && linkage.startSwitchState.equals("CLOSE",false)){
            findViewById<TextView>(R.id.success_close).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.img_close).visibility=View.GONE
            findViewById<LinearLayout>(R.id.ll_close).isClickable=false
        }else if (linkage.state!="00" && linkage.startSwitchState.equals("OPEN",false)){
            findViewById<ImageView>(R.id.img_open).visibility=View.GONE
            findViewById<CardView>(R.id.card_cl_open).visibility=View.VISIBLE
        }else if (linkage.state!="00" && linkage.startSwitchState.equals("CLOSE",false)){
            findViewById<ImageView>(R.id.img_close).visibility=View.GONE
            findViewById<CardView>(R.id.card_cl_close).visibility=View.VISIBLE
        }
    }




    /**
     * Builds the summary for the open row in tmper_duration_open and decides whether the colour
     * swatch tmper_open is visible. A non-empty duration selects formats that end with the
     * duration and a level suffix. An empty duration selects shorter formats. States not listed
     * leave the previous text in place.
     */
    private fun openSwitch(acActionopen: SetColorTemperaturePercentageRequest) {
        if (acActionopen.duration.isNotEmpty()) {
            findViewById<TextView>(R.id.tmper_open).visibility=View.GONE
            // OPEN shows the brightness percent, then the colour-temperature percent when
            // setColorTemperature is non-empty, then the duration.
            if (acActionopen.state == "OPEN") {
                if (acActionopen.setColorTemperature.isEmpty()) {
                    findViewById<TextView>(R.id.tmper_duration_open).text="亮度"+acActionopen.setBrightness+"% | "+acActionopen.duration+"档"
                } else {
                    findViewById<TextView>(R.id.tmper_duration_open).text="亮度"+acActionopen.setBrightness+"% 色温"+acActionopen.setColorTemperature+"% | "+acActionopen.duration+"档"
                }
            } else if (acActionopen.state == "CLOSE") {
                findViewById<TextView>(R.id.tmper_duration_open).text="关闭"+" | "+acActionopen.duration+"档"
            } else if (acActionopen.state == "SETMODE") {
                // Example: modeIndex "3" shows modeName[2], the third label, and "-1" shows
                // modeName[8]. An empty modeIndex writes no text here.
                if (acActionopen.modeIndex.isNotEmpty()){
                    if (acActionopen.modeIndex=="-1"){
                        findViewById<TextView>(R.id.tmper_duration_open).text=""+modeName[8]+" | "+acActionopen.duration+"档"
                    }else{
                         findViewById<TextView>(R.id.tmper_duration_open).text=""+modeName[acActionopen.modeIndex.toInt()-1]+" | "+acActionopen.duration+"档"
                    }
                }

                findViewById<TextView>(R.id.tmper_open).visibility=View.GONE
                // A non-empty modeState overwrites the modeIndex text just written with a fixed
                // label, and no duration is added. Unknown modeState values keep the modeIndex
                // text.
                if (acActionopen.modeState.isNotEmpty()) {
                    when(acActionopen.modeState){
                        "BreathingLamp"->{
                            findViewById<TextView>(R.id.tmper_duration_open).text="呼吸灯模式"
                        }
                        "ColorfulJump"->{
                            findViewById<TextView>(R.id.tmper_duration_open).text="七彩跳变模式"
                        }
                        "ColorfulGradient"->{
                            findViewById<TextView>(R.id.tmper_duration_open).text="七彩渐变模式"
                        }
                    }
                }

            }else if (acActionopen.state=="AdjustBrightness") {
                findViewById<TextView>(R.id.tmper_open).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tmper_open).setBackgroundResource(R.drawable.bg_color_white)
                // white holds a 0–255 channel value. It is divided by 255, rounded half-up to two
                // decimals, then scaled to a percent. Example: white "128" gives 0.50, shown as
                // 50%.
                val subVccPer: BigDecimal= BigDecimal(acActionopen.white.toDouble().toString())
                val allVccPer=subVccPer.divide(BigDecimal(255.0.toString()),2, BigDecimal.ROUND_HALF_UP)
                val a=   allVccPer.toDouble()
                findViewById<TextView>(R.id.tmper_duration_open).text=" | "+"亮度"+ (a*100).roundToInt()   +"% | "+acActionopen.duration+"档"
            } else if (acActionopen.state=="AdjustColor"){
                findViewById<TextView>(R.id.tmper_open).visibility=View.VISIBLE
                // Only pure white, with all three strings equal to "255", uses the white drawable.
                // Every other colour is painted as a flat background built from the three
                // channels.
                if (acActionopen.red=="255" &&acActionopen.green=="255" && acActionopen.blue=="255" ){
                    findViewById<TextView>(R.id.tmper_open).setBackgroundResource(R.drawable.bg_color_white)
                }else{
                    findViewById<TextView>(R.id.tmper_open)  .setBackgroundColor(
                        Color.rgb(
                            acActionopen.red.toInt(),
                            acActionopen.green.toInt(),
                            acActionopen.blue.toInt()
                        ))
                }

                val hsv = FloatArray(3) // 由 RGB 换算亮度
                // Brightness is the HSV value, max(r, g, b) / 255. Example: 255,0,0 shows 100%,
                // and 128,64,0 gives 0.502, shown as 50%.
                Color.RGBToHSV(acActionopen.red.toInt(), acActionopen.green.toInt(), acActionopen.blue.toInt(), hsv)
                findViewById<TextView>(R.id.tmper_duration_open).text = " | " + "亮度" + (hsv[2] * 100).roundToInt() + "%" + " | " + acActionopen.duration + "档"
            }

        }else{
            // Without a duration, SETMODE shows only a modeState label. modeIndex is ignored on
            // this path.
            if (acActionopen.state == "SETMODE") {
                findViewById<TextView>(R.id.tmper_open).visibility=View.GONE
                if (acActionopen.modeState.isNotEmpty()) {
                    when(acActionopen.modeState){
                        "BreathingLamp"->{
                            findViewById<TextView>(R.id.tmper_duration_open).text="呼吸灯模式"
                        }
                        "ColorfulJump"->{
                            findViewById<TextView>(R.id.tmper_duration_open).text="七彩跳变模式"
                        }
                        "ColorfulGradient"->{
                            findViewById<TextView>(R.id.tmper_duration_open).text="七彩渐变模式"
                        }
                    }
                }
            }else{
                findViewById<TextView>(R.id.tmper_open).visibility=View.GONE
                // Example: OPEN with percentage "40" appends 40 and a percent sign, and an empty
                // percentage shows the open label alone. PAUSE and CLOSE show fixed labels.
                if (acActionopen.state == "OPEN") {
                    if (acActionopen.percentage.isNotEmpty()) {
                        findViewById<TextView>(R.id.tmper_duration_open).text="开启"+acActionopen.percentage+"%"
                    }else{
                        findViewById<TextView>(R.id.tmper_duration_open).text="开启"
                    }
                } else if (acActionopen.state == "PAUSE") {
                    findViewById<TextView>(R.id.tmper_duration_open).text="暂停"
                } else if (acActionopen.state == "CLOSE") {
                    findViewById<TextView>(R.id.tmper_duration_open).text="关闭"
                }
            }
        }
    }

    /**
     * Same branches and formats as openSwitch, but writes to tmper_close and tmper_duration_close.
     * A change to one summary format has to be repeated in the other method to keep both rows
     * consistent.
     */
    private fun closeSwitch(acActionclose: SetColorTemperaturePercentageRequest) {
        if (acActionclose.duration.isNotEmpty()) {
            findViewById<TextView>(R.id.tmper_close).visibility=View.GONE
            if (acActionclose.state == "OPEN") {
                if (acActionclose.setColorTemperature.isEmpty()) {
                    findViewById<TextView>(R.id.tmper_duration_close).text="亮度"+acActionclose.setBrightness+"% | "+acActionclose.duration+"档"
                } else {
                    findViewById<TextView>(R.id.tmper_duration_close).text="亮度"+acActionclose.setBrightness+"% 色温"+acActionclose.setColorTemperature+"% | "+acActionclose.duration+"档"
                }
            } else if (acActionclose.state == "CLOSE") {
                findViewById<TextView>(R.id.tmper_duration_close).text="关闭"+" | "+acActionclose.duration+"档"
            } else if (acActionclose.state == "SETMODE") {
                if (acActionclose.modeIndex.isNotEmpty()){
                    if (acActionclose.modeIndex=="-1"){
                        findViewById<TextView>(R.id.tmper_duration_close).text=""+modeName[8]+" | "+acActionclose.duration+"档"
                    }else{
                         // Same index rule as the open row: "n" picks modeName[n-1].
                         findViewById<TextView>(R.id.tmper_duration_close).text=""+modeName[acActionclose.modeIndex.toInt()-1]+" | "+acActionclose.duration+"档"
                    }
                }
                findViewById<TextView>(R.id.tmper_close).visibility=View.GONE
                if (acActionclose.modeState.isNotEmpty()) {
                    when(acActionclose.modeState){
                        "BreathingLamp"->{
                            findViewById<TextView>(R.id.tmper_duration_close).text="呼吸灯模式"
                        }
                        "ColorfulJump"->{
                            findViewById<TextView>(R.id.tmper_duration_close).text="七彩跳变模式"
                        }
                        "ColorfulGradient"->{
                            findViewById<TextView>(R.id.tmper_duration_close).text="七彩渐变模式"
                        }
                    }
                }
            }else if (acActionclose.state=="AdjustBrightness") {
                findViewById<TextView>(R.id.tmper_close).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tmper_close).setBackgroundResource(R.drawable.bg_color_white)
                val subVccPer: BigDecimal= BigDecimal(acActionclose.white.toDouble().toString())
                // Same rounding as the open row: white "255" gives 1.00, shown as 100%.
                val allVccPer=subVccPer.divide(BigDecimal(255.0.toString()),2, BigDecimal.ROUND_HALF_UP)
                val a=   allVccPer.toDouble()

                findViewById<TextView>(R.id.tmper_duration_close) .text=" | "+"亮度"+ (a*100).roundToInt()   +"% | "+acActionclose.duration+"档"
            } else if (acActionclose.state=="AdjustColor"){
                findViewById<TextView>(R.id.tmper_close).visibility=View.VISIBLE
                if (acActionclose.red=="255" && acActionclose.green=="255" && acActionclose.blue=="255" ){
                    findViewById<TextView>(R.id.tmper_close).setBackgroundResource(R.drawable.bg_color_white)
                }else{
                    findViewById<TextView>(R.id.tmper_close)  .setBackgroundColor(Color.rgb(acActionclose.red.toInt(),acActionclose.green.toInt(),acActionclose.blue.toInt()))
                }

                val hsv = FloatArray(3) // 由 RGB 换算亮度
                // HSV value again: 0,0,255 shows 100%.
                Color.RGBToHSV(acActionclose.red.toInt(), acActionclose.green.toInt(), acActionclose.blue.toInt(), hsv)
                findViewById<TextView>(R.id.tmper_duration_close).text = " | " + "亮度" + (hsv[2] * 100).roundToInt() + "%" + " | " + acActionclose.duration + "档"
            }

        }else{
            if (acActionclose.state == "SETMODE") {
                findViewById<TextView>(R.id.tmper_close).visibility=View.GONE
                if (acActionclose.modeState.isNotEmpty()) {
                    when(acActionclose.modeState){
                        "BreathingLamp"->{
                            findViewById<TextView>(R.id.tmper_duration_close).text="呼吸灯模式"
                        }
                        "ColorfulJump"->{
                            findViewById<TextView>(R.id.tmper_duration_close).text="七彩跳变模式"
                        }
                        "ColorfulGradient"->{
                            findViewById<TextView>(R.id.tmper_duration_close).text="七彩渐变模式"
                        }
                    }
                }
            }else{
                findViewById<TextView>(R.id.tmper_close).visibility=View.GONE
                // OPEN with a non-empty percentage shows it with a percent sign. PAUSE and CLOSE
                // use fixed labels.
                if (acActionclose.state == "OPEN") {
                    if (acActionclose.percentage.isNotEmpty()) {
                        findViewById<TextView>(R.id.tmper_duration_close).text="开启"+acActionclose.percentage+"%"
                    }else{
                        findViewById<TextView>(R.id.tmper_duration_close).text="开启"
                    }

                } else if (acActionclose.state == "PAUSE") {
                    findViewById<TextView>(R.id.tmper_duration_close).text="暂停"
                } else if (acActionclose.state == "CLOSE") {

                    findViewById<TextView>(R.id.tmper_duration_close).text="关闭"
                }
            }
        }
    }



    /**
     * Unregisters after super.onDestroy so no further linkage events reach the destroyed views.
     * The isRegistered check makes this a no-op if registration never happened.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this@SwitchInForActivity)) {
            EventBus.getDefault().unregister(this@SwitchInForActivity)
        }
    }


    /**
     * Launches only when IdsUtils.isFastClick returns true. The editor receives mode, device and
     * both lists, and must return RESULT_OK with "mode" and "action" extras for a summary to
     * appear.
     */
    private fun switchControl(b: Boolean) {
        if (IdsUtils.isFastClick()) {
            val intent = Intent(AppHelper.context, SwitchControlActivity::class.java)
            intent.putExtra("mode", if (b) "OPEN" else "CLOSE")
            intent.putExtra("device", device as Parcelable?)
            intent.putExtra("newarrDevice", newArrDevice)
            intent.putExtra("newarrGroup", newArrGroup)
            startActivityForResult(intent,REQUEST_SWITCH)
        }
    }


    /**
     * Light-belt editor, used for od "0FAA0B03" and group type rgbw. Receives the same extras as
     * switchControl.
     */
    private fun rgbwDetails(b: Boolean) {
        if (IdsUtils.isFastClick()) {
            val intent = Intent(AppHelper.context, LightBeltControllerActivity::class.java)
            intent.putExtra("mode", if (b) "OPEN" else "CLOSE")
            intent.putExtra("device", device as Parcelable?)
            intent.putExtra("newarrDevice", newArrDevice)
            intent.putExtra("newarrGroup", newArrGroup)
            startActivityForResult(intent,REQUEST_SWITCH)
        }
    }


    /**
     * Unlike the other three launchers, this one puts no group list in the intent.
     */
    private fun switchControlCoreSwitch(b: Boolean) {
        if (IdsUtils.isFastClick()) {
            val intent = Intent(AppHelper.context, SwitchControlCoreSwitchActivity::class.java)
            intent.putExtra("mode", if (b) "OPEN" else "CLOSE")
            intent.putExtra("device", device as Parcelable?)
            intent.putExtra("newarrDevice", newArrDevice)
            startActivityForResult(intent,REQUEST_SWITCH)
        }
    }

    /**
     * Curtain editor for od "0FAA0E02" and group type curtain. Passes both lists, like
     * switchControl.
     */
    fun curtainDetails(b: Boolean) {
        if (IdsUtils.isFastClick()) {
            val intent = Intent(AppHelper.context, CurtainDetailsActivity::class.java)
            intent.putExtra("mode", if (b) "OPEN" else "CLOSE")
            intent.putExtra("device", device as Parcelable?)
            intent.putExtra("newarrDevice", newArrDevice)
            intent.putExtra("newarrGroup", newArrGroup)
            startActivityForResult(intent,REQUEST_SWITCH)
        }
    }





    /**
     * Handles only RESULT_OK. "mode" picks the row to update, and "action" is parsed with Gson. A
     * mode other than OPEN or CLOSE updates neither row, though newmode and newdata still keep the
     * received values.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            newmode = data?.getStringExtra("mode").toString()
            newdata = data?.getStringExtra("action").toString()
            val acActionopen= Gson().fromJson(newdata, SetColorTemperaturePercentageRequest::class.java)

            if (newmode == "OPEN") {
                openSwitch(acActionopen)
            } else if ( newmode == "CLOSE") {
                closeSwitch(acActionopen)
            }
        }

    }


    /**
     * Left empty. All state comes from the intent in initView and from editor results.
     */
    override fun initData() {

    }

}
