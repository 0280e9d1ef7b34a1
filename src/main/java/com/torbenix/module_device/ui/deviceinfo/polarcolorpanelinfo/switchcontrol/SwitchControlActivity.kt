/*
 * Lets the user build a light action for a device or group (on/off state, a duration level,
 * brightness and colour temperature) and submit it through the view model. initView reads the
 * mode, device and target lists from the launching intent and decides which setting rows are
 * shown. The listeners set in bindListener then write the user's choices into the activity's
 * fields. On start, those fields are packed into a map, serialized with Gson and sent with
 * switchCustomizeNetWork. On success, the same JSON and the mode go back to the caller as an OK
 * result and the screen closes.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchcontrol

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson

import layout.SelectOptionsDialog

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class SwitchControlActivity : BaseViewModelActivity<SwitchControlViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_switch_control
    }

    /**
     * Filled from the "mode" extra. It is passed to the network call and echoed back in the result
     * intent unchanged.
     */
    var mode = ""
    /**
     * Only "OPEN" or "CLOSE" are written here. This value goes into the payload's "state" key.
     */
    var switchState = "OPEN"
    /**
     * Index picked in the duration dialog, 0 to 5. It is sent as the payload's "duration".
     */
    var duration = 0
    /**
     * Stays 1 unless the brightness bar is moved. Otherwise it holds the bar's raw progress.
     */
    var newsetBrightness = 1
    var newsetColorTemperature = 1
    /**
     * Its id is sent as the second argument of every switchCustomizeNetWork call, so a submit
     * needs this extra to be present.
     */
    var device: Device? = null
    /**
     * Only the first entry is used: its id is the request target and its od picks the payload
     * shape.
     */
    var newArrDevice = arrayListOf<Device>()
    var newArrGroup = arrayListOf<Group>()
    override fun initView() {
        // toString() turns a missing extra into the text "null" instead of a Kotlin null.
        mode = intent.getStringExtra("mode").toString()
        device = intent.getParcelableExtra("device")
        newArrDevice = intent.getParcelableArrayListExtra<Device>("newarrDevice") ?: arrayListOf()
        newArrGroup = intent.getParcelableArrayListExtra<Group>("newarrGroup") ?: arrayListOf()
        // The row label follows switchState, which is still "OPEN" at this point unless it was
        // changed before initView.
        findViewById<SimpleItemView>(R.id.siv_switch).setContent(if (switchState == "OPEN") "开启" else "关闭")
        // devices of model 0FAA0D03 have no colour temperature setting
        if (newArrDevice.isNotEmpty() && newArrDevice[0].od == "0FAA0D03") {
            findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.GONE
        }
        findViewById<SimpleItemView>(R.id.siv_duration).setContent("${duration}档")
        // A closed light hides the brightness and colour temperature rows along with their divider
        // views.
        if (switchState == "CLOSE") {
            findViewById<LinearLayout>(R.id.ll_liangdu).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.GONE
            findViewById<View>(R.id.view_colortemp).visibility = View.GONE
            findViewById<View>(R.id.view_brightness).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_liangdu).visibility = View.VISIBLE
            // With no device list, the colour temperature row stays visible, since the model check
            // needs a first device.
            if (newArrDevice.isNotEmpty()) {
                if (newArrDevice[0].od == "0FAA0D03") {
                    findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_sewen).visibility = View.VISIBLE
            }
            findViewById<View>(R.id.view_colortemp).visibility = View.VISIBLE
            findViewById<View>(R.id.view_brightness).visibility = View.VISIBLE
        }
    }

    override fun initData() {

    }

    override fun bindListener() {
        findViewById<AppCompatSeekBar>(R.id.bv_brightness).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label shows raw progress with a percent sign. For example, progress 40 shows
                // "40%" and stores 40.
                findViewById<TextView>(R.id.tv_brightness).text = "${seekBar!!.progress}%"
                newsetBrightness = seekBar.progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        // Mirrors the brightness listener, but feeds setColorTemperature instead.
        findViewById<AppCompatSeekBar>(R.id.bv_colortemp).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_colortemp).text = "${seekBar!!.progress}%"
                newsetColorTemperature = seekBar.progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        findViewById<SimpleItemView>(R.id.siv_duration).setOnClickListener {
            showShortcutDurationDialog()
        }
        findViewById<SimpleItemView>(R.id.siv_switch).setOnClickListener {
            showSwitchDialog()
        }
        // The device and group branches below are separate checks. Each one builds its own payload
        // and request.
        findViewById<Button>(R.id.tv_start).setOnClickListener {
            if (newArrDevice.isNotEmpty()) {
                val hashMap = HashMap<String, Any>()
                // For this model, the payload leaves out setColorTemperature. Every other key
                // matches the else branch.
                if (newArrDevice[0].od == "0FAA0D03") {
                    hashMap["type"] = "light"
                    hashMap["state"] = switchState
                    hashMap["duration"] = duration
                    hashMap["setBrightness"] = newsetBrightness
                } else {
                    hashMap["type"] = "light"
                    hashMap["state"] = switchState
                    hashMap["duration"] = duration
                    hashMap["setBrightness"] = newsetBrightness
                    hashMap["setColorTemperature"] = newsetColorTemperature
                }
                safeLaunch {
                    // The target id comes from the first device and the kind argument is "device".
                    // Mode is passed as given.
                    val response = viewModel.switchCustomizeNetWork(newArrDevice[0].id, device!!.id,  Gson().toJson(hashMap),"device", "customize",mode)
                    if (response.success) {
                        val intent = Intent().apply {
                            putExtra("mode", mode)
                            putExtra("action", Gson().toJson(hashMap))
                        }
                        // The caller receives the exact JSON that was sent, under "action",
                        // together with the mode.
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                        ToastUtils.showToast(response.msg)
                    }
                }
            }
            // Group payloads always include setColorTemperature, since no model check is done for
            // groups.
            if (newArrGroup.isNotEmpty()) {
                val hashMap = HashMap<String, Any>()
                hashMap["type"] = "light"
                hashMap["state"] = switchState
                hashMap["duration"] = duration
                hashMap["setBrightness"] = newsetBrightness
                hashMap["setColorTemperature"] = newsetColorTemperature
                safeLaunch {
                    // Same call as the device branch, but with the first group's id and the kind
                    // "group".
                    val response = viewModel.switchCustomizeNetWork(newArrGroup[0].id, device!!.id,  Gson().toJson(hashMap),"group", "customize",mode)
                    if (response.success) {
                        val intent = Intent().apply {
                            putExtra("mode", mode)
                            putExtra("action", Gson().toJson(hashMap))
                        }
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                        ToastUtils.showToast(response.msg)
                    }
                }
            }
        }
    }

    /**
     * The six labels are built so that the position of each option equals its level. Picking the
     * third option sets duration to 2.
     */
    private fun showShortcutDurationDialog() {
        val arr = arrayListOf<String>()
        arr.add("0档")
        arr.add("1档")
        arr.add("2档")
        arr.add("3档")
        arr.add("4档")
        arr.add("5档")
        val selectOptionsDialog = SelectOptionsDialog("模式选择", arr)
        selectOptionsDialog.setPositiveListener { s, i ->
            selectOptionsDialog.dismiss()
            findViewById<SimpleItemView>(R.id.siv_duration).setContent(s)
            // The dialog's index is stored as the duration and its label is copied to the row.
            duration = i
        }
        selectOptionsDialog.show(supportFragmentManager, "duration")
    }

    /**
     * Offers two labels: the first maps to "OPEN" and the second to "CLOSE".
     */
    fun showSwitchDialog() {
        val arr = arrayListOf<String>()
        arr.add("开启")
        arr.add("关闭")
        val selectOptionsDialog = SelectOptionsDialog("选择状态", arr)
        selectOptionsDialog.setPositiveListener { s, i ->
            selectOptionsDialog.dismiss()
            findViewById<SimpleItemView>(R.id.siv_switch).setContent(s)
            // The state comes from the label text, so the label strings here must match the
            // comparison exactly.
            switchState = if (s == "开启") "OPEN" else "CLOSE"
            // Opening shows all four rows, including colour temperature. Closing hides the same
            // four.
            if (s == "开启") {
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
        selectOptionsDialog.show(supportFragmentManager, "switch")
    }
}
