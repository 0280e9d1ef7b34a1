/*
 * Shows and edits the two linkage actions of a panel switch, one row for its OPEN state and one
 * for its CLOSE state. Linkage entries arrive as a parcelable list extra; initData parses each
 * entry's JSON actions with Gson and hands them to openSwitch or closeSwitch, which write a
 * summary text and optionally a colour swatch into that row. Tapping a row parses entry 0's
 * actions, chooses an editor screen from the action type and entry 0's end fields, passes the
 * chosen action through a Bundle and a sticky UpdateCurtainBean, and starts it for a result. A
 * returned result is parsed the same way and re-renders only the row named by its "mode" extra.
 * EventBus supplies the current Device as a sticky event and reports linkage outcomes;
 * registration happens in initView and is undone in onDestroy.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.LinkageEntity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.UpdateLinkageActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatecurtaincontrol.UpdateCurtainControlActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.UpdateLightBeltControllerActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateCurtainBean
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateSwitchControlActivity
import com.torbenix.module_mqtt.entity.MqttDeviceLinkage
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.google.gson.Gson

import java.math.BigDecimal

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.event.LinkageDeviceEvent

class UpdateSwitchInForActivity : BaseViewModelActivity<UpdateSwitchInForViewModel>() {
    /**
     * Request code for every editor screen started from either row. onActivityResult checks only
     * the result code, not this value, so any RESULT_OK result re-renders a row.
     */
    val REQUEST_UPDATE = 1000
    /**
     * Entries loaded from the "arraylinkage" extra in initView. initData renders at most the first
     * two. Both click handlers read index 0 unconditionally, so a tap with an empty list throws
     * IndexOutOfBoundsException.
     */
    var arrayLinkageEntity = arrayListOf<LinkageEntity>()
    /**
     * Holds the "mode" extra of the last OK result. Because of toString on a nullable value, it
     * becomes the text "null" when the extra is missing, and that matches neither OPEN nor CLOSE.
     */
    var newmode: String = ""
    /**
     * Holds the raw "action" JSON of the last OK result. It is "null" as text when the extra is
     * missing, and Gson parses that text to a null object.
     */
    var newdata: String = ""
    /**
     * Set only by the sticky Device subscriber and null until such an event is delivered. It is
     * forwarded unchanged as the "device" parcelable to whichever editor screen is opened.
     */
    var device : Device?=null
    /**
     * Nine labels for the SETMODE display. A modeIndex of "1" to "8" selects entries 0 to 7
     * through index minus one, and the special value "-1" selects entry 8, the last label.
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

    override fun getLayoutId(): Int {
        return R.layout.activity_update_switch_in_for
    }

    /**
     * Registering here lets the sticky Device subscriber fire straight away if a Device was
     * already posted. The isRegistered guard matters because EventBus throws when the same
     * subscriber registers twice.
     */
    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A missing extra yields an empty list instead of null, so the size checks in initData
        // simply render nothing.
        arrayLinkageEntity = intent.getParcelableArrayListExtra<LinkageEntity>("arraylinkage") ?: arrayListOf<LinkageEntity>()


    }

    /**
     * Reads arrayLinkageEntity, so it must run after initView has filled it. Each entry's
     * startSwitchState picks the row: "OPEN" goes to openSwitch and anything else, including null,
     * goes to closeSwitch. Lists of size 0 or larger than 2 leave both rows untouched.
     */
    override fun initData() {
        if (arrayLinkageEntity.size == 1) {
            // equals on a nullable String is Kotlin's null-safe equality, so a null state falls
            // through to the close branch instead of throwing.
            if (arrayLinkageEntity!!.get(0).startSwitchState.equals("OPEN")) {
                // Gson returns null when actions is null and throws on malformed JSON. Either way
                // the row renderer or the caller gets no usable object.
                val acActionopen = Gson().fromJson(
                    arrayLinkageEntity!!.get(0).actions, SetColorTemperaturePercentageRequest::class.java
                )
                openSwitch(acActionopen)
            } else {
                val acActionclose = Gson().fromJson(
                    arrayLinkageEntity!!.get(0).actions, SetColorTemperaturePercentageRequest::class.java
                )
                closeSwitch(acActionclose)
            }
        } else if (arrayLinkageEntity.size == 2) {
            if (arrayLinkageEntity!!.get(0).startSwitchState.equals("OPEN")) {
                val acActionopen = Gson().fromJson(
                    arrayLinkageEntity!!.get(0).actions, SetColorTemperaturePercentageRequest::class.java
                )
                openSwitch(acActionopen)
            } else {
                val acActionclose = Gson().fromJson(
                    arrayLinkageEntity!!.get(0).actions, SetColorTemperaturePercentageRequest::class.java
                )
                closeSwitch(acActionclose)
            }
            if (arrayLinkageEntity!!.get(1).startSwitchState.equals("OPEN")) {
                val acActionopen = Gson().fromJson(
                    arrayLinkageEntity!!.get(1).actions, SetColorTemperaturePercentageRequest::class.java
                )
                openSwitch(acActionopen)
            } else {
                val acActionclose = Gson().fromJson(
                    arrayLinkageEntity!!.get(1).actions, SetColorTemperaturePercentageRequest::class.java
                )
                closeSwitch(acActionclose)
            }

        }
    }
    /**
     * Sticky delivery on the main thread means the last Device posted before registration arrives
     * right after register() in initView. Later posts replace it.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN )
    fun onEvent(newDevice: Device) {
        this.device = newDevice
    }

    /**
     * Handles a linkage result whose data is JSON for MqttDeviceLinkage. A state of "00" counts as
     * success: the success text is shown, the arrow is hidden and the row stops responding to
     * taps. Any other state hides the arrow and shows the row's CardView. A startSwitchState other
     * than OPEN or CLOSE changes nothing.
     */
    @Subscribe
    fun onEvent(linkageDeviceEvent: LinkageDeviceEvent) {
        val mqttDeviceLinkage = Gson().fromJson(linkageDeviceEvent.data, MqttDeviceLinkage::class.java)
        if (mqttDeviceLinkage.state =="00" && mqttDeviceLinkage.startSwitchState.equals("OPEN")) {
            findViewById<TextView>(R.id.success_open).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_open).visibility=View.GONE
            // Setting isClickable to false after the listener is attached in bindListener keeps
            // that row from reopening an editor once its linkage has succeeded.
            findViewById<LinearLayout>(R.id.ll_open).isClickable=false
        } else if (mqttDeviceLinkage.state=="00" && mqttDeviceLinkage.startSwitchState.equals("CLOSE")) {
            findViewById<TextView>(R.id.success_close).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_close).visibility=View.GONE
            findViewById<LinearLayout>(R.id.ll_close).isClickable=false
        }else  if (mqttDeviceLinkage.state !="00" && mqttDeviceLinkage.startSwitchState.equals("OPEN")) {
            findViewById<ImageView>(R.id.img_open).visibility=View.GONE
            findViewById<CardView>(R.id.card_cl_open).visibility = View.VISIBLE
        } else  if (mqttDeviceLinkage.state !="00" && mqttDeviceLinkage.startSwitchState.equals("CLOSE")) {
            findViewById<ImageView>(R.id.img_close).visibility=View.GONE
            findViewById<CardView>(R.id.card_cl_close).visibility = View.VISIBLE
        }
    }


    /**
     * Wires three views. The open and close rows share one dispatch scheme, and tv_sure just
     * finishes. Every row handler looks only at entry 0 to pick the target screen, then scans the
     * whole list for entries whose startSwitchState matches the row.
     */
    override fun bindListener() {
        findViewById<LinearLayout>(R.id.ll_open).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only entry 0's action type decides the editor screen, even when the matching
                // OPEN entry found in the loop below is a different entry.
                val acActionopen = Gson().fromJson(
                    arrayLinkageEntity!!.get(0).actions, SetColorTemperaturePercentageRequest::class.java
                )
                // Stays true until some entry with startSwitchState "OPEN" is found. When it is
                // still true, a bean without an id is posted so the editor receives an endId to
                // create against.
                var flag = true

                // Entry 0 must match all three end fields for this branch. Inside it only the
                // "light" type launches anything; a matching entry with any other type makes the
                // tap do nothing, because the curtain, light and rgbw checks below belong to the
                // outer else chain.
                if (arrayLinkageEntity!!.get(0).endOdIndex.equals("0FAA") && arrayLinkageEntity!!.get(
                        0
                    ).endDeviceType.equals("0D") && arrayLinkageEntity!!.get(
                        0
                    ).endProductType.equals("04")
                ) {
                    // Within this special end-device branch a "light" action opens
                    // UpdateSwitchControlActivity. The plain "light" case further down opens
                    // UpdateLinkageActivity instead.
                    if (acActionopen.type == "light") {
                        val intent = Intent(
                        this@UpdateSwitchInForActivity,
                        UpdateSwitchControlActivity::class.java
                        )
                        val bundle = Bundle()
                        bundle.putString("endtype", arrayLinkageEntity!!.get(0).endType)
                        bundle.putParcelable("device",device)
                        if(arrayLinkageEntity==null){
                            EventBus.getDefault()
                                .postSticky(
                                    UpdateCurtainBean(
                                        "OPEN",
                                        arrayLinkageEntity!!.get(0).endId!!
                                    )
                                )
                        }else{
                            // Each matching entry overwrites the bundle's "action" and posts
                            // another sticky UpdateCurtainBean. EventBus keeps only the latest
                            // sticky event per class, so both the bundle and the sticky bean end
                            // up holding the last OPEN entry in list order. The endId always comes
                            // from entry 0, and endId!! throws if it is null.
                            for (i in arrayLinkageEntity!!){
                                if(i.startSwitchState.equals("OPEN")){
                                    // String templating turns a null actions value into the text
                                    // "null" rather than omitting the key.
                                    bundle.putString("action", "${i.actions}")
                                    EventBus.getDefault()
                                        .postSticky(
                                            UpdateCurtainBean(
                                                "OPEN",
                                                arrayLinkageEntity!!.get(0).endId!!,
                                                id = i.id
                                            )
                                        )
                                    flag=false
                                }
                            }
                            // Example: with entries [CLOSE, CLOSE], no OPEN entry exists, so the
                            // bean carries only "OPEN" and entry 0's endId, and the bundle has no
                            // "action" key.
                            if(flag){
                                EventBus.getDefault()
                                    .postSticky(
                                        UpdateCurtainBean(
                                            "OPEN",
                                            arrayLinkageEntity!!.get(0).endId!!
                                        )
                                    )
                            }
                        }
                        // The bundle is attached only after the loop, so the editor sees the final
                        // "action" value. The sticky bean is posted before the activity starts, so
                        // its subscriber can read it on registration.
                        intent.putExtras(bundle)
                        startActivityForResult(intent, REQUEST_UPDATE)
                    }
                } else if (acActionopen.type == "curtain") {
                    val intent = Intent(
                        this@UpdateSwitchInForActivity,
                        UpdateCurtainControlActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putString("endtype", arrayLinkageEntity!!.get(0).endType)
                    bundle.putParcelable("device",device)
                    if(arrayLinkageEntity==null){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "OPEN",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }else{
                        for (i in arrayLinkageEntity!!){
                            if(i.startSwitchState.equals("OPEN")){
                                bundle.putString("action", "${i.actions}")
                                EventBus.getDefault()
                                    .postSticky(
                                        UpdateCurtainBean(
                                            "OPEN",
                                            arrayLinkageEntity!!.get(0).endId!!,
                                            id = i.id
                                        )
                                    )
                                flag=false
                            }
                        }

                    }
                    // Here the fallback post sits outside the else block, but it behaves the same,
                    // because flag is only cleared inside the loop.
                    if(flag){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "OPEN",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }
                    intent.putExtras(bundle)
                    startActivityForResult(intent, REQUEST_UPDATE)
                } else if (acActionopen.type == "light") {
                    val intent = Intent(
                        this@UpdateSwitchInForActivity,
                        UpdateLinkageActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putString("endtype", arrayLinkageEntity!!.get(0).endType)
                    bundle.putParcelable("device",device)

                    if(arrayLinkageEntity==null){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "OPEN",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }else{
                        for (i in arrayLinkageEntity!!){
                            if(i.startSwitchState.equals("OPEN")){
                                bundle.putString("action", "${i.actions}")
                                EventBus.getDefault()
                                    .postSticky(
                                        UpdateCurtainBean(
                                            "OPEN",
                                            arrayLinkageEntity!!.get(0).endId!!,
                                            id = i.id
                                        )
                                    )
                                flag=false
                            }
                        }
                        if(flag){
                            EventBus.getDefault()
                                .postSticky(
                                    UpdateCurtainBean(
                                        "OPEN",
                                        arrayLinkageEntity!!.get(0).endId!!
                                    )
                                )
                        }

                    }

                    intent.putExtras(bundle)
                    startActivityForResult(intent, REQUEST_UPDATE)
                } else if (acActionopen.type == "rgbw") {
                    val intent = Intent(
                        this@UpdateSwitchInForActivity,
                        UpdateLightBeltControllerActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putString("endtype", arrayLinkageEntity!!.get(0).endType)
                    bundle.putParcelable("device",device)
                    if(arrayLinkageEntity==null){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "OPEN",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    } else {
                        for (i in arrayLinkageEntity!!) {
                            if (i.startSwitchState.equals("OPEN")) {
                                bundle.putString("action", "${i.actions}")
                                EventBus.getDefault()
                                    .postSticky(
                                        UpdateCurtainBean(
                                            "OPEN",
                                            arrayLinkageEntity!!.get(0).endId!!,
                                            id = i.id
                                        )
                                    )
                                flag = false
                            }
                        }
                        if (flag) {
                            EventBus.getDefault()
                                .postSticky(
                                    UpdateCurtainBean(
                                        "OPEN",
                                        arrayLinkageEntity!!.get(0).endId!!
                                    )
                                )
                        }
                    }
                    intent.putExtras(bundle)
                    startActivityForResult(intent, REQUEST_UPDATE)
                }

            }
        })
        // Mirror of the open handler with "CLOSE" in the matched state and in the bean. In the
        // curtain, light and rgbw branches the bundle's "action" is written after the post rather
        // than before, which gives the same result since both happen inside the same iteration.
        findViewById<LinearLayout>(R.id.ll_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val acActionclose = Gson().fromJson(
                    arrayLinkageEntity!!.get(0).actions, SetColorTemperaturePercentageRequest::class.java
                )
                var flag = true
                // Uses the same three-field test on entry 0 as the open handler, so the branch
                // choice does not depend on which row was tapped.
                if (arrayLinkageEntity!!.get(0).endOdIndex.equals("0FAA") && arrayLinkageEntity!!.get(
                        0
                    ).endDeviceType.equals("0D") && arrayLinkageEntity!!.get(
                        0
                    ).endProductType.equals("04")
                ) {
                    if (acActionclose.type == "light") {
                        val intent = Intent(
                        this@UpdateSwitchInForActivity,
                        UpdateSwitchControlActivity::class.java
                        )
                        val bundle = Bundle()
                        bundle.putString("endtype", arrayLinkageEntity!!.get(0).endType)
                        bundle.putParcelable("device", device)
                        if(arrayLinkageEntity==null){
                            EventBus.getDefault()
                                .postSticky(
                                    UpdateCurtainBean(
                                        "CLOSE",
                                        arrayLinkageEntity!!.get(0).endId!!
                                    )
                                )
                        }else{
                            // Collects entries whose startSwitchState is "CLOSE". The last one
                            // wins for both the bundle "action" and the sticky bean, and the
                            // bean's endId still comes from entry 0.
                            for (i in arrayLinkageEntity!!){
                                if(i.startSwitchState.equals("CLOSE")){
                                    bundle.putString("action", "${i.actions}")
                                    EventBus.getDefault()
                                        .postSticky(
                                            UpdateCurtainBean(
                                                "CLOSE",
                                                arrayLinkageEntity!!.get(0).endId!!,
                                                id = i.id
                                            )
                                        )
                                    flag=false
                                }
                            }
                            if(flag){
                                EventBus.getDefault()
                                    .postSticky(
                                        UpdateCurtainBean(
                                            "CLOSE",
                                            arrayLinkageEntity!!.get(0).endId!!
                                        )
                                    )
                            }
                        }
                        intent.putExtras(bundle)
                        startActivityForResult(intent, REQUEST_UPDATE)
                    }
                } else if (acActionclose.type == "curtain") {
                    val intent = Intent(
                        this@UpdateSwitchInForActivity,
                        UpdateCurtainControlActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putString("endtype", arrayLinkageEntity!!.get(0).endType)
                    bundle.putParcelable("device",device)
                    if(arrayLinkageEntity==null){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "CLOSE",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }else{
                        for (i in arrayLinkageEntity!!){
                            if(i.startSwitchState.equals("CLOSE")){
                                EventBus.getDefault()
                                    .postSticky(
                                        UpdateCurtainBean(
                                            "CLOSE",
                                            arrayLinkageEntity!!.get(0).endId!!,
                                            id = i.id
                                        )
                                    )
                                bundle.putString("action", "${i.actions}")
                                flag=false
                            }
                        }
                    }
                    // Without any CLOSE entry, the editor gets a bean with no id and a bundle
                    // without "action".
                    if(flag){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "CLOSE",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }
                    intent.putExtras(bundle)
                    startActivityForResult(intent, REQUEST_UPDATE)
                } else if (acActionclose.type == "light") {
                    val intent = Intent(
                        this@UpdateSwitchInForActivity,
                        UpdateLinkageActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putString("endtype", arrayLinkageEntity!!.get(0).endType)
                    bundle.putParcelable("device",device)
                    if(arrayLinkageEntity==null){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "CLOSE",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }else{
                        for (i in arrayLinkageEntity!!){
                            if(i.startSwitchState.equals("CLOSE")){
                                EventBus.getDefault()
                                    .postSticky(
                                        UpdateCurtainBean(
                                            "CLOSE",
                                            arrayLinkageEntity!!.get(0).endId!!,
                                            id = i.id
                                        )
                                    )
                                bundle.putString("action", "${i.actions}")
                                flag=false
                            }
                        }
                    }
                    if(flag){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "CLOSE",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }
                    intent.putExtras(bundle)
                    startActivityForResult(intent, REQUEST_UPDATE)
                } else if (acActionclose.type == "rgbw") {
                    val intent = Intent(
                        this@UpdateSwitchInForActivity,
                        UpdateLightBeltControllerActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putString("endtype", arrayLinkageEntity!!.get(0).endType)
                    bundle.putParcelable("device",device)
                    if(arrayLinkageEntity==null){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "CLOSE",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }else{
                        for (i in arrayLinkageEntity!!){
                            if(i.startSwitchState.equals("CLOSE")){
                                EventBus.getDefault()
                                    .postSticky(
                                        UpdateCurtainBean(
                                            "CLOSE",
                                            arrayLinkageEntity!!.get(0).endId!!,
                                            id = i.id
                                        )
                                    )
                                bundle.putString("action", "${i.actions}")
                                flag=false
                            }
                        }
                    }
                    if(flag){
                        EventBus.getDefault()
                            .postSticky(
                                UpdateCurtainBean(
                                    "CLOSE",
                                    arrayLinkageEntity!!.get(0).endId!!
                                )
                            )
                    }
                    intent.putExtras(bundle)
                    startActivityForResult(intent, REQUEST_UPDATE)
                }
            }
        })
        // Only closes the screen. Edits take effect through the editor screens and are only
        // reflected here via onActivityResult.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Renders the OPEN row from one parsed action. A non-empty duration selects the light-style
     * texts ending in duration plus the step suffix, and an empty duration selects the
     * curtain-style texts. The tmper_open swatch is visible only for AdjustBrightness and
     * AdjustColor. Unknown states leave the previous text in place in the duration branch. In the
     * other branch anything not OPEN or PAUSE shows the close label.
     */
    private fun openSwitch(acActionopen: SetColorTemperaturePercentageRequest) {

        if (acActionopen != null) {
            // Reading duration.length assumes duration is non-null once the object exists.
            if (acActionopen.duration.length > 0) {
                findViewById<TextView>(R.id.tmper_open).visibility = View.GONE
                if (acActionopen.state.equals("OPEN")) {
                    // Example: brightness "80", colour temperature "40", duration "2" gives the
                    // brightness label, 80%, the temperature label, 40%, then " | 2" and the
                    // suffix. An empty temperature drops that middle part.
                    if (acActionopen.setColorTemperature != null && acActionopen.setColorTemperature.length != 0) {
                        findViewById<TextView>(R.id.tmper_duration_open).text =
                            "亮度" + acActionopen.setBrightness + "% 色温" + acActionopen.setColorTemperature + "% | " + acActionopen.duration + "档"
                    } else {
                        findViewById<TextView>(R.id.tmper_duration_open).text =
                            "亮度" + acActionopen.setBrightness + "% | " + acActionopen.duration + "档"
                    }
                } else if (acActionopen.state == "CLOSE") {
                    findViewById<TextView>(R.id.tmper_duration_open).text =
                        "关闭" + " | " + acActionopen.duration + "档"
                } else if (acActionopen.state == "SETMODE") {
                    // The lookup expects modeIndex "-1" or "1" to "8". A non-numeric value makes
                    // toInt throw, and "0" or "10" makes the array access throw.
                    if (acActionopen.modeIndex.length > 0) {
                        if (acActionopen.modeIndex == "-1") {
                            findViewById<TextView>(R.id.tmper_duration_open).text =
                                modeName[8] + " | " + acActionopen.duration + "档"
                        } else {
                            // Example: modeIndex "3" and duration "1" select modeName[2] followed
                            // by " | 1" and the suffix.
                            findViewById<TextView>(R.id.tmper_duration_open).text =
                                modeName[acActionopen.modeIndex.toInt() - 1] + " | " + acActionopen.duration + "档"
                        }

                    }
                    // Runs after the modeIndex text, so a known modeState replaces it, and the row
                    // then shows only the mode label without the duration. An unrecognised
                    // modeState keeps the modeIndex text.
                    if (acActionopen.modeState.length > 0) {
                        when (acActionopen.modeState) {
                            "ColorfulJump" -> {
                                findViewById<TextView>(R.id.tmper_duration_open).text =
                                    "七彩跳变模式"
                            }
                            "ColorfulGradient" -> {
                                findViewById<TextView>(R.id.tmper_duration_open).text =
                                    "七彩渐变模式"
                            }
                            "BreathingLamp" -> {
                                findViewById<TextView>(R.id.tmper_duration_open).text =
                                    "呼吸灯模式"
                            }
                        }
                    }
                } else if (acActionopen.state == "AdjustBrightness") {
                    // Brightness-only actions show the swatch with the white drawable instead of a
                    // computed colour.
                    findViewById<TextView>(R.id.tmper_open).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tmper_open)
                        .setBackgroundResource(R.drawable.bg_color_white)

                    // white/255 is rounded to two decimals with rounding mode 4, which is HALF_UP,
                    // then scaled to a percentage. Example: white "128" gives 0.50196, which
                    // becomes 0.50 and then 50; white "200" gives 0.78, which becomes 78. The
                    // variable holds a brightness percentage despite its name.
                    val duration =
                        BigDecimal(acActionopen.white.toDouble().toString())
                            .divide(BigDecimal(255.toDouble().toString()), 2, 4).toDouble() * 100
                    findViewById<TextView>(R.id.tmper_duration_open).text =
                        " | 亮度" + duration.roundToInt() + "% | " + acActionopen.duration + "档"

                } else if (acActionopen.state == "AdjustColor") {
                    findViewById<TextView>(R.id.tmper_open).visibility = View.VISIBLE
                    // Pure white uses the drawable background, so the swatch keeps the drawable's
                    // look. Any other triple is painted as a flat colour, and a non-numeric
                    // component makes toInt throw.
                    if (acActionopen.red == "255" && acActionopen.green == "255" && acActionopen.blue == "255") {
                        findViewById<TextView>(R.id.tmper_open)
                            .setBackgroundResource(R.drawable.bg_color_white)
                    } else {
                        findViewById<TextView>(R.id.tmper_open).setBackgroundColor(
                            Color.rgb(
                                acActionopen.red.toInt(),
                                acActionopen.green.toInt(),
                                acActionopen.blue.toInt()
                            )
                        )
                    }
                    // Brightness here is the HSV value, which is max(r, g, b)/255. Example: (255,
                    // 128, 0) gives 1.0, shown as 100; (0, 0, 128) gives about 0.502, shown as 50.
                    val hsv = FloatArray(3)
                    Color.RGBToHSV(
                        acActionopen.red.toInt(),
                        acActionopen.green.toInt(),
                        acActionopen.blue.toInt(),
                        hsv
                    )
                    findViewById<TextView>(R.id.tmper_duration_open).text =
                        " | 亮度" + (hsv[2] * 100).roundToInt() + "% | " + acActionopen.duration + "档"
                }

            } else {
                // Without a duration, SETMODE shows only the modeState label. modeIndex is
                // ignored, and an unrecognised modeState keeps the previous text.
                if (acActionopen.state == "SETMODE") {
                    findViewById<TextView>(R.id.tmper_open).visibility = View.GONE
                    if (acActionopen.modeState.length > 0) {
                        when (acActionopen.modeState) {
                            "ColorfulJump" -> {
                                findViewById<TextView>(R.id.tmper_duration_open).text =
                                    "七彩跳变模式"
                            }
                            "ColorfulGradient" -> {
                                findViewById<TextView>(R.id.tmper_duration_open).text =
                                    "七彩渐变模式"
                            }
                            "BreathingLamp" -> {
                                findViewById<TextView>(R.id.tmper_duration_open).text =
                                    "呼吸灯模式"
                            }
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tmper_open).visibility = View.GONE
                    if (acActionopen.state == "OPEN") {
                        // Example: percentage "60" shows the open label with 60%. An empty
                        // percentage shows the open label alone.
                        if (acActionopen.percentage.length > 0) {
                            findViewById<TextView>(R.id.tmper_duration_open).text =
                                "开启" + acActionopen.percentage + "%"
                        } else {
                            findViewById<TextView>(R.id.tmper_duration_open).text = "开启"
                        }

                    } else if (acActionopen.state == "PAUSE") {
                        findViewById<TextView>(R.id.tmper_duration_open).text = "暂停"

                    } else {
                        findViewById<TextView>(R.id.tmper_duration_open).text = "关闭"
                    }
                }
            }
        } else {
            // Reached for a null action. Gson yields one from a null actions string or from a
            // result whose "action" extra was missing. The swatch is hidden and a fixed label is
            // shown.
            findViewById<TextView>(R.id.tmper_open).visibility = View.GONE
            findViewById<TextView>(R.id.tmper_duration_open).text = "未绑定"
        }
    }
    /**
     * Same rendering rules as openSwitch, applied to the tmper_close and tmper_duration_close
     * views. The OPEN-state temperature test here checks only length, so it relies on
     * setColorTemperature being non-null.
     */
    private fun closeSwitch(acActionclose: SetColorTemperaturePercentageRequest) {
        if (acActionclose != null) {
            if (acActionclose.duration.length > 0) {
                findViewById<TextView>(R.id.tmper_close).visibility = View.GONE
                if (acActionclose.state == "OPEN") {
                    if (acActionclose.setColorTemperature.length > 0) {
                        findViewById<TextView>(R.id.tmper_duration_close).text =
                            "亮度" + acActionclose.setBrightness + "% 色温" + acActionclose.setColorTemperature + "% | " + acActionclose.duration + "档"
                    } else {
                        findViewById<TextView>(R.id.tmper_duration_close).text =
                            "亮度" + acActionclose.setBrightness + "% | " + acActionclose.duration + "档"
                    }

                } else if (acActionclose.state == "CLOSE") {
                    findViewById<TextView>(R.id.tmper_duration_close).text =
                        "关闭" + " | " + acActionclose.duration + "档"
                } else if (acActionclose.state == "SETMODE") {
                    // Same modeIndex mapping as the open row: "-1" selects the ninth label and "1"
                    // to "8" select the first eight.
                    if (acActionclose.modeIndex.length > 0) {
                        if (acActionclose.modeIndex == "-1") {
                            findViewById<TextView>(R.id.tmper_duration_close).text =
                                modeName[8] + " | " + acActionclose.duration + "档"
                        } else {
                            findViewById<TextView>(R.id.tmper_duration_close).text =
                                modeName[acActionclose.modeIndex.toInt() - 1] + " | " + acActionclose.duration + "档"
                        }
                    }
                    findViewById<TextView>(R.id.tmper_close).visibility = View.GONE
                    // A recognised modeState overwrites the modeIndex text written just above, as
                    // in openSwitch.
                    if (acActionclose.modeState.length > 0) {
                        when (acActionclose.modeState) {
                            "ColorfulJump" -> {
                                findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "七彩跳变模式"
                            }
                            "ColorfulGradient" -> {
                                findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "七彩渐变模式"
                            }
                            "BreathingLamp" -> {
                                findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "呼吸灯模式"
                            }
                        }
                    }


                } else if (acActionclose.state == "AdjustBrightness") {
                    findViewById<TextView>(R.id.tmper_close).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tmper_close)
                        .setBackgroundResource(R.drawable.bg_color_white)

                    // Same HALF_UP two-decimal percentage as the open row. Example: white "64"
                    // gives 0.25098, which becomes 0.25 and then 25.
                    val duration =
                        BigDecimal(acActionclose.white.toDouble().toString())
                            .divide(BigDecimal(255.toDouble().toString()), 2, 4).toDouble() * 100
                    findViewById<TextView>(R.id.tmper_duration_close).text =
                        " | 亮度" + duration.roundToInt() + "% | " + acActionclose.duration + "档"

                } else if (acActionclose.state == "AdjustColor") {
                    findViewById<TextView>(R.id.tmper_close).visibility = View.VISIBLE
                    if (acActionclose.red == "255" && acActionclose.green == "255" && acActionclose.blue == "255") {
                        findViewById<TextView>(R.id.tmper_close)
                            .setBackgroundResource(R.drawable.bg_color_white)
                    } else {
                        findViewById<TextView>(R.id.tmper_close).setBackgroundColor(
                            Color.rgb(
                                acActionclose.red.toInt(),
                                acActionclose.green.toInt(),
                                acActionclose.blue.toInt()
                            )
                        )
                    }
                    val hsv = FloatArray(3)
                    // hsv[2] is the HSV value in the range 0 to 1. Multiplying by 100 and rounding
                    // gives the shown percentage, for example (200, 50, 50) gives about 0.784,
                    // shown as 78.
                    Color.RGBToHSV(
                        acActionclose.red.toInt(),
                        acActionclose.green.toInt(),
                        acActionclose.blue.toInt(),
                        hsv
                    )
                    findViewById<TextView>(R.id.tmper_duration_close).text =
                        " | 亮度" + (hsv[2] * 100).roundToInt() + "% | " + acActionclose.duration + "档"
                }

            } else {
                if (acActionclose.state == "SETMODE") {
                    findViewById<TextView>(R.id.tmper_close).visibility = View.GONE
                    if (acActionclose.modeState.length > 0) {
                        when (acActionclose.modeState) {
                            "ColorfulJump" -> {
                                findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "七彩跳变模式"
                            }
                            "ColorfulGradient" -> {
                                findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "七彩渐变模式"
                            }
                            "BreathingLamp" -> {
                                findViewById<TextView>(R.id.tmper_duration_close).text =
                                    "呼吸灯模式"
                            }
                        }
                    }

                } else {
                    findViewById<TextView>(R.id.tmper_close).visibility = View.GONE

                    // Example: state "PAUSE" shows the pause label whatever percentage holds.
                    // States other than OPEN and PAUSE, including CLOSE, show the close label.
                    if (acActionclose.state == "OPEN") {
                        if (acActionclose.percentage.length > 0) {
                            findViewById<TextView>(R.id.tmper_duration_close).text =
                                "开启" + acActionclose.percentage + "%"
                        } else {
                            findViewById<TextView>(R.id.tmper_duration_close).text = "开启"
                        }

                    } else if (acActionclose.state == "PAUSE") {
                        findViewById<TextView>(R.id.tmper_duration_close).text = "暂停"
                    } else {
                        findViewById<TextView>(R.id.tmper_duration_close).text = "关闭"
                    }
                }
            }
        } else {
            findViewById<TextView>(R.id.tmper_close).visibility = View.GONE
            findViewById<TextView>(R.id.tmper_duration_close).text =
                "未绑定"
        }
    }

    /**
     * Handles the result of any editor screen started above, regardless of request code. Only
     * RESULT_OK results re-render, and only the row named by the "mode" extra changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            newmode = data?.getStringExtra("mode").toString()
            newdata = data?.getStringExtra("action").toString()

            // A missing "action" extra reaches here as the text "null". Gson turns that into a
            // null object, and the chosen row then shows its fixed fallback label.
            val acAction = Gson().fromJson(newdata, SetColorTemperaturePercentageRequest::class.java)

            // A mode other than OPEN or CLOSE, including the text "null", leaves both rows
            // unchanged even though newmode and newdata were overwritten.
            if (newmode == "OPEN") {
                openSwitch(acAction)
            } else if (newmode == "CLOSE") {
                closeSwitch(acAction)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops both subscribers from touching this activity's views after it is
        // destroyed. The Device field may still be re-delivered from the sticky cache to whichever
        // subscriber registers next.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

}
