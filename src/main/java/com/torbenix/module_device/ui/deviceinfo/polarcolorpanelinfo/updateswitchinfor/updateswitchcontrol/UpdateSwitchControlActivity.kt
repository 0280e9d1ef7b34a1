/*
 * Lets the user edit one light action (on/off state, duration level, brightness and colour
 * temperature) and then submit it through the view model. initView parses the "action" JSON extra
 * into string fields. A sticky UpdateCurtainBean event supplies mode, endId and Id. setView copies
 * the fields into the widgets; for a device it first loads the target device so its od can decide
 * whether the colour temperature row is shown. Seek bars and dialogs write edits back into the
 * same fields. The start button builds a request map from them, calls an update or a create
 * request depending on whether Id is empty, and on success returns mode and the action JSON to the
 * caller.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.google.gson.Gson

import kotlinx.coroutines.flow.`catch`
import kotlinx.coroutines.flow.collect

import layout.SelectOptionsDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * All edited values live as strings in the public fields below, so the dialogs, seek bars and the
 * start button share state only through them.
 */
open class UpdateSwitchControlActivity : BaseViewModelActivity<UpdateSwitchControlViewModel>() {
    /**
     * Brightness and colour temperature percentages go into the request map as they stand, but
     * setView passes them through toInt, so they must hold integer text.
     */
    var newsetBrightness = "1"
    var newsetColorTemperature = "1"
    /**
     * Duration level as a bare digit, "0" to "5" when set by the duration dialog, which strips the
     * trailing "档".
     */
    var duration = "0"
    /**
     * Switch state, compared against "OPEN" and "CLOSE" when deciding labels, row visibility and
     * the request's state value.
     */
    var switchState = "OPEN"
    var actions: String? = ""
    var endType: String? = ""
    var device: Device? = null
    /**
     * Target device loaded in setView's device branch; its od decides whether the colour
     * temperature row is hidden and whether setColorTemperature is sent. It stays null for groups.
     */
    private var EndDevice: Device? = null
    /**
     * endId, mode and Id are written only by onEvent; an empty Id makes the start button create a
     * new entry instead of updating an existing one.
     */
    var endId: String? = ""
    var mode : String? = ""
    var Id :  String? = ""

    override fun getLayoutId(): Int = R.layout.activity_update_switch_control

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Registration lets the sticky UpdateCurtainBean reach onEvent; onDestroy unregisters to
        // pair with it.
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    override fun initData() {
    }

    override fun initView() {
        // Missing extras fall back to "", so the non-null assertion on endType in initView holds.
        actions = intent.getStringExtra("action") ?: ""
        endType = intent.getStringExtra("endtype") ?: ""
        device = intent.getParcelableExtra<Device>("device")
        // Gson may yield null here, for example for empty input, in which case the let block is
        // skipped and the fields keep their defaults.
        val setColorTemperaturePercentageRequest =
            Gson().fromJson(actions, SetColorTemperaturePercentageRequest::class.java)
        setColorTemperaturePercentageRequest?.let {
            newsetBrightness = it.setBrightness
            newsetColorTemperature = it.setColorTemperature
            switchState = it.state
            duration = it.duration
        }
        setView(endType!!)
    }

    /**
     * Only "device" and "group" are handled; any other endType leaves the widgets as the layout
     * defines them.
     */
    private fun setView(endType : String) {
        if(endType == "device"){
            // Loads the target device by endId. Errors are only printed, so on failure the widgets
            // keep their layout values and EndDevice stays null.
            safeLaunch(this) {
                viewModel.getFeathDeviceName(endId!!)
                    .catch {
                        it.printStackTrace()
                    }.collect {
                        EndDevice = it
                        findViewById<TextView>(R.id.tv_brightness).text = newsetBrightness + "%"
                        findViewById<TextView>(R.id.tv_colortemp).text = newsetColorTemperature + "%"
                        // Setting progress fires the brightness listener from bindListener when
                        // the value changes, which rewrites the same label and field with the same
                        // number.
                        findViewById<AppCompatSeekBar>(R.id.bv_brightness).progress =
                            newsetBrightness.toInt()
                        // A target whose od equals "0FAA0D03" gets no colour temperature row, and
                        // its slider progress is left untouched.
                        if(EndDevice?.od == "0FAA0D03"){
                            findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.GONE
                        } else {
                            findViewById<AppCompatSeekBar>(R.id.bv_colortemp).progress =
                                newsetColorTemperature.toInt()
                        }
                        // Any state other than "OPEN" is labelled "关闭".
                        findViewById<SimpleItemView>(R.id.siv_switch).setContent(if (switchState == "OPEN") "开启" else "关闭")
                        findViewById<SimpleItemView>(R.id.siv_duration).setContent(duration + "档")
                        // Only an exact "CLOSE" hides the brightness and colour temperature rows
                        // and their dividers.
                        if (switchState == "CLOSE") {
                            findViewById<LinearLayout>(R.id.ll_liangdu).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.GONE
                            findViewById<View>(R.id.view_colortemp).visibility = View.GONE
                            findViewById<View>(R.id.view_brightness).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_liangdu).visibility = View.VISIBLE
                            if(EndDevice?.od == "0FAA0D03"){
                                findViewById<LinearLayout>(R.id.ll_sewen).visibility =
                                    View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.ll_sewen).visibility =
                                    View.VISIBLE
                            }
                            findViewById<View>(R.id.view_colortemp).visibility = View.VISIBLE
                            findViewById<View>(R.id.view_brightness).visibility = View.VISIBLE
                        }
                    }
            }
        } else if(endType == "group"){
            // Groups need no device lookup, so the widgets are filled at once and colour
            // temperature is always offered.
            findViewById<TextView>(R.id.tv_brightness).text = newsetBrightness + "%"
            findViewById<TextView>(R.id.tv_colortemp).text = newsetColorTemperature + "%"
            findViewById<AppCompatSeekBar>(R.id.bv_brightness).progress = newsetBrightness.toInt()
            findViewById<AppCompatSeekBar>(R.id.bv_colortemp).progress =
                newsetColorTemperature.toInt()

            findViewById<SimpleItemView>(R.id.siv_switch).setContent(if (switchState == "OPEN") "开启" else "关闭")
            findViewById<SimpleItemView>(R.id.siv_duration).setContent(duration + "档")
            if (switchState == "CLOSE") {
                findViewById<LinearLayout>(R.id.ll_liangdu).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.GONE
                findViewById<View>(R.id.view_colortemp).visibility = View.GONE
                findViewById<View>(R.id.view_brightness).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_liangdu).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_sewen).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.view_colortemp).visibility = View.VISIBLE
                findViewById<View>(R.id.view_brightness).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sticky delivery means an event posted before this activity registered still arrives; MAIN
     * runs it on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(mUpdateCurtainBean: UpdateCurtainBean) {
        Log.d("onEvent: ", "sticky收到")
        mode = mUpdateCurtainBean.mode
        endId = mUpdateCurtainBean.endId
        Id = mUpdateCurtainBean.id
    }

    override fun bindListener() {
        findViewById<SimpleItemView>(R.id.siv_duration).setOnClickListener {
            showShortcutDurationDialog()
        }
        findViewById<SimpleItemView>(R.id.siv_switch).setOnClickListener {
            showSwitchDialog()
        }
        findViewById<AppCompatSeekBar>(R.id.bv_brightness).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label and field are read from the seek bar itself, so both drags and
                // programmatic progress changes keep them in sync. Dragging to 40 shows "40%" and
                // stores "40".
                findViewById<TextView>(R.id.tv_brightness).text = seekBar?.progress!!.toString() + "%"
                newsetBrightness = seekBar!!.progress.toString()//滑动监听
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        findViewById<AppCompatSeekBar>(R.id.bv_colortemp).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_colortemp).text = seekBar?.progress!!.toString() + "%"
                newsetColorTemperature = seekBar!!.progress.toString()//滑动监听
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // Four branches come from Id empty or not crossed with endType "device" or "group"; any
        // other endType makes the button do nothing.
        findViewById<Button>(R.id.tv_start).setOnClickListener {
            if (!Id.isNullOrEmpty() && endType == "device") {
                // The device update request always carries type, state, duration and brightness.
                val to: MutableMap<String, String> = HashMap()
                to["type"] = "light"
                to["state"] = switchState
                to["duration"] = duration
                to["setBrightness"] = newsetBrightness
                // 仅0FAA0D02设备发送色温
                if (EndDevice?.od == "0FAA0D02") {
                    to["setColorTemperature"] = newsetColorTemperature
                }
                safeLaunch(this@UpdateSwitchControlActivity) {
                // The update call takes endId, the map as JSON, endType, Id and the literal
                // "customize".
                val response = viewModel.switchUpdateNetWork(
                    endId!!,
                    Gson().toJson(to),
                    endType!!,
                    Id!!,
                    "customize"
                )
                    // On success the same JSON is returned as the "action" extra together with
                    // mode, and the screen closes. On failure nothing happens here, so the user
                    // stays on the screen.
                    if (response.success) {
                            val resultIntent = Intent()
                                resultIntent.putExtra("mode",mode)
                                resultIntent.putExtra("action",Gson().toJson(to))
                                setResult(RESULT_OK, resultIntent)
                                finish()
                            ToastUtils.showToast(response.msg)
                        }
                    }
            } else if (Id.isNullOrEmpty() && endType == "device")
            {
                // Creating for a device uses the id of the device passed in the intent, the
                // literal "device" and the mode from the sticky event.
                val to: MutableMap<String, String> = HashMap()
                to["type"] = "light"
                to["state"] = switchState
                to["duration"] = duration
                to["setBrightness"] = newsetBrightness
                // 仅0FAA0D02设备发送色温
                if (EndDevice?.od == "0FAA0D02") {
                    to["setColorTemperature"] = newsetColorTemperature
                }
                safeLaunch(this@UpdateSwitchControlActivity) {
                    val response = viewModel.switchCustomizeNetWork(
                        endId!!, device!!.id,Gson().toJson(to),"device","customize", mode!!
                    )
                    if (response.success) {
                        val resultIntent = Intent()
                        resultIntent.putExtra("mode",mode)
                        resultIntent.putExtra("action",Gson().toJson(to))
                        setResult(RESULT_OK, resultIntent)
                        finish()
                        ToastUtils.showToast(response.msg)
                    }
                }
            } else if (!Id.isNullOrEmpty() && endType == "group"){
                    // Group updates always include colour temperature, since there is no target
                    // device whose od could exclude it.
                    val to: MutableMap<String, String> = HashMap()
                    to["type"] = "light"
                    to["state"] = switchState
                    to["duration"] = duration
                    to["setBrightness"] = newsetBrightness
                    to["setColorTemperature"] = newsetColorTemperature
                    safeLaunch(this@UpdateSwitchControlActivity) {
                        val response = viewModel.switchUpdateNetWork(
                            endId!!,
                            Gson().toJson(to),
                            endType!!,
                            Id!!,
                            "customize"
                        )
                        if (response.success) {
                            val resultIntent = Intent()
                            resultIntent.putExtra("mode",mode)
                            resultIntent.putExtra("action",Gson().toJson(to))
                            setResult(RESULT_OK, resultIntent)
                            finish()
                            ToastUtils.showToast(response.msg)
                        }
                    }
                    } else if (Id.isNullOrEmpty() && endType == "group"){
                        // Group creation mirrors the device create branch, but passes "group" and
                        // always includes colour temperature.
                        val to: MutableMap<String, String> = HashMap()
                        to["type"] = "light"
                        to["state"] = switchState
                        to["duration"] = duration
                        to["setBrightness"] = newsetBrightness
                        to["setColorTemperature"] = newsetColorTemperature
                        safeLaunch(this@UpdateSwitchControlActivity) {
                            val response = viewModel.switchCustomizeNetWork(
                                endId!!,
                                this@UpdateSwitchControlActivity.device!!.id,
                                Gson().toJson(to),
                                "group",
                                    "customize",
                                mode!!
                            )
                            if (response.success) {
                                val resultIntent = Intent()
                                resultIntent.putExtra("mode",mode)
                                resultIntent.putExtra("action",Gson().toJson(to))
                                setResult(RESULT_OK, resultIntent)
                                finish()
                                ToastUtils.showToast(response.msg)
                            }
                        }

            }
        }
    }

    /**
     * Offers levels 0档 to 5档; the chosen label is shown as it is, and only the digit is stored, so
     * "3档" becomes "3".
     */
    private fun showShortcutDurationDialog() {
        val nickname = arrayListOf<String>()
        nickname.add("0档")
        nickname.add("1档")
        nickname.add("2档")
        nickname.add("3档")
        nickname.add("4档")
        nickname.add("5档")

        val dialog = SelectOptionsDialog("模式选择", nickname)
        dialog.setPositiveListener { option, _ ->
            dialog.dismiss()
            findViewById<SimpleItemView>(R.id.siv_duration).setContent(option)
            duration = option.replace("档", "")
        }
        dialog.show(supportFragmentManager, "duration")
    }

    fun showSwitchDialog() {
        val nickname = arrayListOf<String>()
        nickname.add("开启")
        nickname.add("关闭")
        val dialog = SelectOptionsDialog("选择状态", nickname)
        // The lambda's duration parameter holds the chosen label and shadows the duration field,
        // which this dialog leaves unchanged.
        dialog.setPositiveListener { duration, _ ->
            // 处理点击事件
            dialog.dismiss()
            findViewById<SimpleItemView>(R.id.siv_switch).setContent(duration)
            // "开启" maps to "OPEN", and every other choice maps to "CLOSE".
            switchState = if (duration == "开启") "OPEN" else "CLOSE"
            // Row visibility follows the new state at once, so the start button and the visible
            // rows agree without another setView call.
            if (duration == "开启") {
                findViewById<LinearLayout>(R.id.ll_liangdu).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.VISIBLE
                findViewById<View>(R.id.view_colortemp).visibility = View.VISIBLE
                findViewById<View>(R.id.view_brightness).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_liangdu).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.GONE
                findViewById<View>(R.id.view_colortemp).visibility = View.GONE
                findViewById<View>(R.id.view_brightness).visibility = View.GONE
            }
        }
        dialog.show(supportFragmentManager, "switch")
    }
}
