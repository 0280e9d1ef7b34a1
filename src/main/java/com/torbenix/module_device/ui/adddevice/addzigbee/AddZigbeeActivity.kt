/*
 * Guides the user through pairing a Zigbee device from a chosen series. The screen shows the
 * series image, feature items and pairing steps, then runs a 100-second countdown while the
 * gateway flag is set. Pairing moves forward through two EventBus messages, received on the main
 * thread while the screen is started. A DeviceAddEvent sets isAddGateway. For series whose code
 * contains 0FBE, that event only swaps the steps for a hint; for other series it subscribes to and
 * requests the new device's parameters. A later DeviceAddStateEvent whose derived code matches the
 * series code builds a Device, opens SaveDeviceActivity, clears the gateway flag and finishes.
 */
package com.torbenix.module_device.ui.adddevice.addzigbee

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.popup.selectdevice.SelectDevicePopupWindow
import com.torbenix.module_device.ui.adddevice.savedevice.SaveDeviceActivity
import com.torbenix.module_mqtt.entity.MqttDeviceAddMsg
import com.torbenix.module_mqtt.entity.MqttDeviceParamMsg
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.web.WebActivity
import pers.dpal.common.event.DeviceAddEvent
import pers.dpal.common.event.DeviceAddStateEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.imageloader.ImageLoader

class AddZigbeeActivity : BaseViewModelActivity<AddZigbeeViewModel>() {

    /**
     * Feature items, filled in initView by splitting the series function text on "^&", so "A^&B"
     * gives two items. Tapping an item shows its text as the title of a SelectDevicePopupWindow.
     */
    var rvAdapter: AddZigbeeRVAdapter = AddZigbeeRVAdapter()

    /**
     * Step list, first filled from the series desc split on newlines, then replaced by a single
     * formatted hint when the series code contains 0FBE.
     */
    private val operationRvAdapter: AddZigbeeOperationStepsRVAdapter =
        AddZigbeeOperationStepsRVAdapter()
    /**
     * Set by openGateway and cleared by closeGateway; onDestroy, the tutorial click and the end of
     * the countdown check it before calling closeGateway.
     */
    private var gatewayState = false


    override fun getLayoutId(): Int {
        return R.layout.activity_new_add_zigbee
    }

    override fun initView() {
        // The "zigbee_add" extra is required: without it the !! throws before any view is set up,
        // and every later handler reads seriesDevice assuming this assignment ran.
        seriesDevice = intent.getParcelableExtra<SeriesDevice>("zigbee_add")!!
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarView(findViewById(R.id.status_bar))
        immersionBar.fitsSystemWindows(false)
        immersionBar.statusBarColor(android.R.color.transparent)
        immersionBar.init()
        ImageLoader.loadImage(this, findViewById<ImageView>(R.id.iv_device),
            seriesDevice.rwImgUrl ?: "",
            R.drawable.icon_applogo, R.drawable.icon_applogo
        )
        // The tutorial row is hidden when installPromptUrl is null or empty, so its click handler
        // only runs when a URL is present.
        findViewById<RelativeLayout>(R.id.rv_course).visibility =
            if (seriesDevice!!.installPromptUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_device_name).text = seriesDevice.name ?: ""
        val layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        findViewById<RecyclerView>(R.id.rv_recycle).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_recycle).addItemDecoration(
            GridItemDecoration(
                this, 9.5f, 13.5f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
        findViewById<RecyclerView>(R.id.rv_recycle).itemAnimator = null
        findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter
        findViewById<RecyclerView>(R.id.rv_operation_steps).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_operation_steps).addItemDecoration(
            LinearItemDecoration(
                this, 10f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
        findViewById<RecyclerView>(R.id.rv_operation_steps).itemAnimator = null
        findViewById<RecyclerView>(R.id.rv_operation_steps).adapter = operationRvAdapter
        // Null or empty function text leaves the feature list empty.
        if (!seriesDevice!!.function.isNullOrEmpty()) {
            val data: List<String> = seriesDevice!!.function!!.split("^&")
            rvAdapter.clear()
            rvAdapter.addAll(data)
            rvAdapter.notifyDataSetChanged()
        }
        // Null or empty desc leaves the step list empty; openGateway runs right after, so opening
        // the screen alone sets the gateway flag and starts the countdown.
        if (!seriesDevice!!.desc.isNullOrEmpty()) {
            val data: List<String> = seriesDevice!!.desc!!.split("\n")
            operationRvAdapter.clear()
            operationRvAdapter.addAll(data)
            operationRvAdapter.notifyDataSetChanged()
        }
        //开启网关
        openGateway()
    }

    override fun initData() {
    }

    override fun bindListener() {
        //去配网,和关闭
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // The label is compared with the localized cancel string. When it matches, the gateway
            // flag is cleared and the screen closes; any other label calls openGateway, which
            // restarts the countdown from 1%.
            if (findViewById<TextView>(R.id.tv_next).text.toString() == getString(R.string.common_cancel)) {
                closeGateway()
                finish()
            } else {
                openGateway()
            }
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        rvAdapter.setOnItemClickListener { view, position ->
            val data: String = rvAdapter.getItem(position)
            SelectDevicePopupWindow(this).apply {
                setTitle(data)
            }.show(view.itemView)
        }
        // Leaving for the tutorial clears the gateway flag first. The page opens only when
        // IdsUtils.isFastClick() returns true for this tap, and a null installPromptUrl is passed
        // as an empty URL.
        findViewById<RelativeLayout>(R.id.rv_course).setOnClickListener {
            if (gatewayState) {
                closeGateway()
            }
            if (IdsUtils.isFastClick()) {
                Intent(this, WebActivity::class.java).apply {
                    putExtra(WebActivity.WEB_TITLE, "安装教程")
                    putExtra(
                        WebActivity.WEB_URL,
                        seriesDevice!!.installPromptUrl ?: ""
                    )
                    startActivity(this)
                }
            }
        }
    }

    /**
     * Holds the running countdown so goTime can cancel it before starting a new one.
     */
    var goTimeJob: Job? = null

    /**
     * Registering in onStart and unregistering in onStop means both subscribers receive events
     * only while the screen is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * If the gateway flag is still set when the screen is destroyed, it is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (gatewayState) {
            closeGateway()
        }
    }

    /**
     * Set by any DeviceAddEvent and cleared once a state event matches. DeviceAddStateEvent is
     * therefore ignored before any add event and after a match.
     */
    private var isAddGateway = false

    /**
     * The event data is parsed as MqttDeviceAddMsg JSON. An empty series code does nothing beyond
     * setting isAddGateway, and a null code throws at the !!.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(deviceAddEvent: DeviceAddEvent) {
        isAddGateway = true
        val gson = Gson()
        val mqttDeviceAddMsg = gson.fromJson(
            deviceAddEvent.data, MqttDeviceAddMsg::class.java
        )
        val seriesDeviceCode = seriesDevice!!.code!!
        if (seriesDevice!!.code!!.isNotEmpty()) {
            // Codes are compared ignoring case: a series code "x0fbe02" takes the first hint
            // branch, "x0FBE01" the second, and a code without 0fbe goes to the parameter request.
            if (seriesDevice!!.code!!.lowercase(Locale.ROOT)
                    .lowercase(Locale.ROOT).contains("0FBE".lowercase(Locale.ROOT))
            ) {
                // Each branch replaces the whole step list with one hint text formatted with the
                // series name, and logs the same text.
                if (seriesDeviceCode.lowercase(Locale.ROOT).contains("0FBE02".lowercase(Locale.ROOT))) {
                    operationRvAdapter.clear()
                    operationRvAdapter.add(
                        String.format(
                            getString(R.string.add_zigbee_sleep_device_hint1),
                            seriesDevice.name ?: ""
                        )
                    )

                    Log.d(
                        "onMessageEvent: ", String.format(
                            getString(R.string.add_zigbee_sleep_device_hint1),
                            seriesDevice.name ?: ""
                        )
                    )
                    operationRvAdapter.notifyDataSetChanged()
                } else {
                    operationRvAdapter.clear()
                    operationRvAdapter.add(
                        String.format(
                            getString(R.string.add_zigbee_sleep_device_hint2),
                            seriesDevice.name ?: ""
                        )
                    )

                    Log.d(
                        "onMessageEvent: ", String.format(
                            getString(R.string.add_zigbee_sleep_device_hint2),
                            seriesDevice.name ?: ""
                        )
                    )
                    operationRvAdapter.notifyDataSetChanged()
                }
            } else {
                // A null or empty device_mac skips the parameter request. When the request is
                // made, gateway_mac is dereferenced with !!.
                deviceMac = mqttDeviceAddMsg.device_mac
                if (deviceMac != null && deviceMac!!.isNotEmpty()) {
                    val device_mac = mqttDeviceAddMsg.device_mac!!
                    // The subscription is made before the parameter request. The flow is collected
                    // with empty handlers, so neither its values nor its errors reach this screen.
                    viewModel.subscribeAddDeviceParam(true, device_mac)
                    safeLaunch {
                        viewModel.getDeviceParam(
                            mqttDeviceAddMsg.gateway_mac!!,
                            mqttDeviceAddMsg.device_mac!!
                        )
                            .catch { }
                            .collect { }
                    }
                }
            }
        }
    }

    private var deviceMac: String? = null

    /**
     * Assigned once in initView from the launching intent and read by every handler afterwards.
     */
    lateinit var seriesDevice: SeriesDevice

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(deviceAddEvent: DeviceAddStateEvent) {
        // State events count only after a DeviceAddEvent has set this flag.
        if (isAddGateway) {
            val gson = Gson()
            val mqttDeviceParamMsg = gson.fromJson(
                deviceAddEvent.data, MqttDeviceParamMsg::class.java
            )
            Log.d("onMessageEvent: ", mqttDeviceParamMsg.productType.toString())
            // The match key is odIndex, deviceType and productType joined and lowercased. If "_1"
            // occurs, everything from the first underscore on is dropped: "01", "0a" and "b3_1"
            // give "010ab3_1", then "010ab3".
            var code =
                mqttDeviceParamMsg.odIndex + mqttDeviceParamMsg.deviceType + mqttDeviceParamMsg.productType
            code = code.lowercase(Locale.ROOT)
            if (code.contains("_1")) {
                code = code.split("_".toRegex()).toTypedArray()[0]
            }
            Log.d(
                "onMessageEvent: ",
                code.toString()
            )
            Log.d(
                "onMessageEvent: ",
                seriesDevice!!.code.toString()
            )
            // A match requires the series code to contain the key ignoring case, so series
            // "X010AB3Y" matches key "010ab3". A null series code never matches.
            if (seriesDevice!!.code != null && seriesDevice!!.code!!.uppercase(Locale.ROOT)
                    .contains(code.uppercase(Locale.ROOT))
            ) {
                // Clearing the flag first makes any further state events ignored while this screen
                // closes.
                isAddGateway = false
                // imgId is productType cut at its first underscore when it contains "_1"; it
                // becomes the Device's productType.
                var imgId = mqttDeviceParamMsg.productType
                if (imgId!!.contains("_1")) {
                    imgId = imgId.split("_".toRegex()).toTypedArray()[0]
                }
                Log.d(
                    "onMessageEvent: ",
                    imgId
                )
                // productKey is the last path segment of imgUrl, cut at its first dot:
                // "a/b/k9.png" gives "k9".
                val imgIds =
                    seriesDevice!!.imgUrl!!.split("/".toRegex()).toTypedArray()
                val listData: java.util.ArrayList<String> = java.util.ArrayList(
                    imgIds.toList()
                )
                val imgIdData = listData[listData.size - 1].split("\\.".toRegex()).toTypedArray()
                Log.d("onMessageEvent图片id: ", imgIdData.toList().toString() + "[0]")
                // actions is stored as JSON holding switchCount and sceneCount converted to Int;
                // the first constructor argument is an empty string.
                val device = Device(
                    "",
                    seriesDevice!!.name!!,
                    deviceMac = mqttDeviceParamMsg.deviceMac,
                    odIndex = mqttDeviceParamMsg.odIndex,
                    deviceType = mqttDeviceParamMsg.deviceType,
                    productType = imgId,
                    spreadingType = mqttDeviceParamMsg.spreadingType,
                    imgUrl = seriesDevice!!.imgUrl!!,
                    actions = Gson().toJson(mapOf("switchCount" to mqttDeviceParamMsg.actions?.switchCount?.toInt(), "sceneCount" to mqttDeviceParamMsg.actions?.sceneCount?.toInt())),
                    productKey = imgIdData.toList()[0],
                    prodInformation = ProdInformation()
                )
                Log.d("onMessageEvent图片id: ", device.toString())
                // The Device is passed to SaveDeviceActivity as the "device" extra. The gateway
                // flag is then cleared and this screen finishes, so it is not left in the back
                // stack.
                Intent(this, SaveDeviceActivity::class.java).apply {
                    putExtra("device", device)
                    startActivity(this)
                }
                closeGateway()
                finish()
            }
        }
    }

    /**
     * Only sets the gateway flag and restarts the countdown, both inside a safeLaunch coroutine;
     * nothing is sent from here.
     */
    private fun openGateway() {
        safeLaunch {
            gatewayState = true
            goTime()
        }
    }

    /**
     * Only clears the flag. The countdown job is not cancelled, so the progress display keeps
     * advancing until the loop ends.
     */
    private fun closeGateway() {
        safeLaunch {
            gatewayState = false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun goTime() {
        // Cancelling the previous job keeps a single countdown running when openGateway is called
        // again from the next button.
        goTimeJob?.cancel()
        goTimeJob = safeLaunch {
            // There are 100 steps of one second each, showing 1% through 100%, so the bar fills in
            // about 100 seconds; i = 0 shows 1%.
            for (i in 0..99) {
                findViewById<TextView>(R.id.tv_progress).text = "当前进度${i + 1}%"
                findViewById<ProgressBar>(R.id.progress_bar).progress = i + 1
                delay(1000)
            }
            // When the countdown ends with the flag still set, the flag is cleared; a flag already
            // cleared elsewhere is left alone.
            if (gatewayState) {
                closeGateway()
            }
        }
    }

}
