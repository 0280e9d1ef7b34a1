/*
 * Lets the user pick a curtain state and an opening percentage, then saves that choice as a
 * "customize" curtain action through the view model and returns it to the caller. The starting
 * state and percentage come from a JSON "action" extra, while the target ids and mode arrive
 * separately as a sticky UpdateCurtainBean on EventBus. Picking a state in the dialog updates
 * switchState and shows the percentage row only for OPEN, and moving the seek bar updates
 * newpercentage. On completion, endType and whether Id is empty choose between updating an
 * existing entry and creating a new one. Only a successful response sets RESULT_OK with "mode" and
 * "action" extras and finishes.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatecurtaincontrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateCurtainBean
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import layout.SelectOptionsDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItem2View

open class UpdateCurtainControlActivity : BaseViewModelActivity<UpdateCurtainControlViewModel>() {
    var device: Device? = null
    /**
     * One of "OPEN", "PAUSE" or "CLOSE"; it is sent as the command's "state" and decides whether
     * the percentage row is shown.
     */
    var switchState = "OPEN"
    /**
     * Read from the "endtype" extra; only "device" and "group" lead to a request on completion.
     */
    var endType = ""
    var endId = ""
    /**
     * Filled from the sticky event; when it is null or empty, completion creates a new entry
     * instead of updating one.
     */
    var Id: String? = ""
    var mode = ""

    /**
     * Percentage kept as a decimal string without a percent sign, e.g. "42", because it goes
     * straight into the command body.
     */
    var newpercentage = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets EventBus replay the last sticky UpdateCurtainBean to onEvent, and
        // unregistering in onDestroy stops deliveries to a finished screen.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_update_curtain_control

    override fun initView() {
        val originAction = intent.getStringExtra("action")
        // Calling toString on a missing extra yields the text "null", which matches neither
        // "device" nor "group".
        endType = intent.getStringExtra("endtype").toString()
        device = intent.getParcelableExtra("device")
        //解析属性
        originAction?.apply {
            // The action JSON is read for its percentage and state fields; with no "action" extra
            // the defaults "OPEN" and "0" stay in place.
            val request = Gson().fromJson(this, SetColorTemperaturePercentageRequest::class.java)
            request?.let {
                val percentage_ = request.percentage
                // An empty percentage falls back to "0", so a stored action with state CLOSE and
                // percentage "" starts the seek bar at 0.
                newpercentage = if (percentage_ == "") "0" else percentage_
                switchState = request.state
            }
        }
        val bv_openpercent = findViewById<AppCompatSeekBar>(R.id.bv_openorclosedegree)
        bv_openpercent.progress = newpercentage.toInt()

        val tv_openpercent = findViewById<TextView>(R.id.tv_openorclosedegree)
        tv_openpercent.text = newpercentage
        //根据属性状态适配UI
        when(switchState) {
            "OPEN" -> findViewById<SimpleItem2View>(R.id.item_group_state).setContent("开启")
            "PAUSE" -> findViewById<SimpleItem2View>(R.id.item_group_state).setContent("暂停")
            "CLOSE" -> findViewById<SimpleItem2View>(R.id.item_group_state).setContent("关闭")
        }
        // Only OPEN shows the degree row and its divider, while PAUSE and CLOSE hide both,
        // matching the handling in showRefreshDeviceDialog; any other state leaves the layout's
        // default visibility.
        when(switchState) {
            "OPEN" -> {
                findViewById<LinearLayout>(R.id.ll_openorclosedegree).visibility = View.VISIBLE
                findViewById<View>(R.id.line_openorclosedegree).visibility = View.VISIBLE
            }
            "PAUSE", "CLOSE" -> {
                findViewById<LinearLayout>(R.id.ll_openorclosedegree).visibility = View.GONE
                findViewById<View>(R.id.line_openorclosedegree).visibility = View.GONE
            }
        }
    }

    /**
     * Sticky delivery means an event posted before this screen opened still reaches it, and the
     * main-thread mode means the fields set here are read by the completion click on the same
     * thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(updateCurtainBean: UpdateCurtainBean) {
        Log.d("onEvent: ", "sticky收到")
        mode = updateCurtainBean.mode
        endId = updateCurtainBean.endId
        Id = updateCurtainBean.id
    }

    override fun initData() {

    }

    override fun bindListener() {
        findViewById<SimpleItem2View>(R.id.item_group_state).setOnClickListener {
            showRefreshDeviceDialog()
        }
        //窗帘开闭
        val bv_openpercent = findViewById<AppCompatSeekBar>(R.id.bv_openorclosedegree)
        bv_openpercent.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Stores the raw progress, so dragging to 42 sends "42" while the label shows
                // "42%".
                newpercentage = seekBar?.progress.toString()
                val tv_openpercent = findViewById<TextView>(R.id.tv_openorclosedegree)
                tv_openpercent.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        //完成事件
        findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            // Device entry with a known Id: updates the existing action, passing endType and Id;
            // on success the result extras are put on the Intent that started this screen.
            if (endType == "device" && !Id.isNullOrEmpty()){
                val commandBody = HashMap<String, String>()
                commandBody["type"] = "curtain"
                commandBody["state"] = switchState
                commandBody["percentage"] = newpercentage
                safeLaunch {
                    val response = viewModel.switchUpdateNetWork(endId, Gson().toJson(commandBody), endType, Id!!, "customize")
                    if (response.success) {
                        intent.putExtra("mode", mode)
                        intent.putExtra("action", Gson().toJson(commandBody))
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        ToastUtils.showToast(response.msg)
                    }
                }
            }
            else if (Id.isNullOrEmpty() && endType == "device") {
                val commandBody = HashMap<String, String>()
                commandBody["type"] = "curtain"
                commandBody["state"] = switchState
                commandBody["percentage"] = newpercentage
                safeLaunch {
                    // Unlike the update path, the create call also takes the device id and the
                    // mode from the sticky event.
                    val response = viewModel.switchCustomizeNetWork(endId, device!!.id, Gson().toJson(commandBody), "device", "customize", mode)
                    if (response.success) {
                        val intent = Intent()
                        intent.putExtra("mode", mode)
                        intent.putExtra("action", Gson().toJson(commandBody))
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        ToastUtils.showToast(response.msg)
                    }
                }
            }
            else if(!Id.isNullOrEmpty() && endType == "group") {
                val commandBody = HashMap<String, String>()
                commandBody["type"] = "curtain"
                commandBody["state"] = switchState
                commandBody["percentage"] = newpercentage
                safeLaunch {
                    val response = viewModel.switchUpdateNetWork(endId, Gson().toJson(commandBody), endType, Id!!, "customize")
                    if (response.success) {
                        intent.putExtra("mode", mode)
                        intent.putExtra("action", Gson().toJson(commandBody))
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        ToastUtils.showToast(response.msg)
                    }
                }
            }
            else if(Id.isNullOrEmpty() && endType == "group") {
                val commandBody = HashMap<String, String>()
                commandBody["type"] = "curtain"
                commandBody["state"] = switchState
                commandBody["percentage"] = newpercentage
                safeLaunch {
                    val response = viewModel.switchCustomizeNetWork(endId, device!!.id, Gson().toJson(commandBody), "group", "customize", mode)
                    // When the response does not report success, nothing else runs, so the screen
                    // stays open and the user can try again.
                    if (response.success) {
                        val intent = Intent()
                        intent.putExtra("mode", mode)
                        intent.putExtra("action", Gson().toJson(commandBody))
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        ToastUtils.showToast(response.msg)
                    }
                }
            }
        }
    }

    private fun showRefreshDeviceDialog() {
        // The option labels must match the when branches below exactly, because each label maps to
        // one of the three states sent to the server.
        val dialog = SelectOptionsDialog("选择状态", arrayListOf("开启", "关闭", "暂停"))
        dialog.setPositiveListener { option, index ->
            dialog.dismiss()
            // The item shows the chosen label at once, before the label is mapped to a state.
            findViewById<SimpleItem2View>(R.id.item_group_state).setContent(option)
            when(option) {
                "开启" -> {
                    switchState = "OPEN"
                    findViewById<LinearLayout>(R.id.ll_openorclosedegree).visibility = View.VISIBLE
                    findViewById<View>(R.id.line_openorclosedegree).visibility = View.VISIBLE
                }
                "关闭" -> {
                    switchState = "CLOSE"
                    findViewById<LinearLayout>(R.id.ll_openorclosedegree).visibility = View.GONE
                    findViewById<View>(R.id.line_openorclosedegree).visibility = View.GONE
                }
                "暂停" -> {
                    switchState = "PAUSE"
                    findViewById<LinearLayout>(R.id.ll_openorclosedegree).visibility = View.GONE
                    findViewById<View>(R.id.line_openorclosedegree).visibility = View.GONE
                }
            }
        }
        // "type" is the tag under which the dialog fragment is added to the fragment manager.
        dialog.show(supportFragmentManager, "type")
    }
}
