/*
 * Lets the user edit one saved action for an rgbw light belt (a single device or a group) and
 * sends it to the server. initView reads the incoming extras into the view model and hosts two
 * fragments in a non-swipeable ViewPager2: page 0 is the colour/brightness control and page 1 is
 * the mode picker. A sticky UpdateCurtainBean received over EventBus supplies mode, endId and id.
 * initData turns the incoming action JSON back into view-model fields and opens the matching page.
 * The complete button builds a JSON map for the current page, calls one of two view-model network
 * methods, and on success returns the mode and the sent JSON as the result and finishes.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.control.UpdateLightBeltControlFragment
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.mode.UpdateLightBeltModeFragment
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateCurtainBean
import com.torbenix.service_device.deviceaction.SetColorTemperaturePercentageRequest
import com.google.gson.Gson
import java.math.BigDecimal
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_update_light_belt_controller.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.ToastUtils

/**
 * State lives in the view model: initView, onEvent and initData fill it, the fragments presumably
 * edit it, and deviceControl and deviceMode read it to build the request.
 */
open class UpdateLightBeltControllerActivity :
    BaseViewModelActivity<UpdateLightBeltControllerViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_update_light_belt_controller
    }

    /**
     * Registers with EventBus before anything else so that any sticky UpdateCurtainBean already
     * posted can reach onEvent, which fills mode, endId and id before the user can press complete.
     */
    override fun initView() {
        //EventBus注册
        EventBus.getDefault().register(this)
        //获取跳过来的设备参数
        viewModel.actions = intent.getStringExtra("action") ?: ""
        // A missing extra becomes an empty string; an endType other than "device" or "group"
        // matches no branch in deviceControl or deviceMode, so the complete button then does
        // nothing.
        viewModel.endType = intent.getStringExtra("endtype") ?: ""
        // May be null; the branches that run when id is empty dereference device with !!, so they
        // need this extra.
        viewModel.device = intent.getParcelableExtra("device")
        // List order fixes the page indices that bindListener, onPageSelected and the complete
        // button rely on: 0 is the control fragment and 1 is the mode fragment.
        val list = arrayListOf<BaseViewModelFragment<*>>(
            UpdateLightBeltControlFragment.newInstance(), UpdateLightBeltModeFragment.newInstance()
        )
        val vpAdapter = SimpleVPAdapter(this, list)
        vp2_upd_smart.adapter = vpAdapter
        // With only two pages, a limit of 2 keeps both fragments created, so switching tabs does
        // not recreate either page.
        vp2_upd_smart.offscreenPageLimit = 2
        // Swiping is off, so the page changes only through the tab cards in bindListener or the
        // currentItem set in initData.
        vp2_upd_smart.isUserInputEnabled = false
        // 禁用 ViewPager2 的 OverScroll 效果（也就是去掉其内部 RecyclerView 的 EdgeEffect）
        val recyclerView = vp2_upd_smart.getChildAt(0)
        if (recyclerView is RecyclerView) {
            // The internal RecyclerView is the first child of ViewPager2; the type check keeps
            // this step from failing if that child is something else.
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        }


    }

    //发送页面的对象过来
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(updateCurtainBean: UpdateCurtainBean) {
        Log.d("onEvent: ", "sticky收到")
        viewModel.mode = updateCurtainBean.mode
        viewModel.endId = updateCurtainBean.endId
        viewModel.id = updateCurtainBean.id
    }

    override fun initData() {
        // Restyles the two tab cards in tl_upd_index whenever the page changes. Child index i of
        // tl_upd_index is assumed to be the tab for page i, to be a CardView, and to have a
        // TextView as its first child.
        vp2_upd_smart.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                // Only calls through to super; scrolling needs no styling.
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                //被选中的item背景变蓝字变白
                val selectTabView =
                    tl_upd_index.getChildAt(position) as CardView
                // The selected tab is raised to 5dp and coloured blue with white text; the other
                // tab drops to 0dp with a transparent background and black3 text.
                selectTabView.cardElevation = DensityUtil.dp2pxF(5F)
                val titleSelect = selectTabView.getChildAt(0) as TextView
                titleSelect.setBackgroundColor(
                    ResourcesCompat.getColor(
                        titleSelect.resources, R.color.blue6, null
                    )
                )
                titleSelect.setTextColor(
                    ResourcesCompat.getColor(
                        titleSelect.resources, R.color.white, null
                    )
                )


                //将没被选中的背景透明、字黑
                val select2TabView =
                    tl_upd_index.getChildAt(1 - position)
                // 1 - position gives the other tab of exactly two: position 0 → child 1, position
                // 1 → child 0. getChildAt returns null for an index out of range, and the let
                // skips styling in that case.
                select2TabView?.let {
                    val selectTabView =
                        it as CardView
                    selectTabView.cardElevation = DensityUtil.dp2pxF(0F)
                    val titleSelect2 = selectTabView.getChildAt(0) as TextView
                    titleSelect2.setBackgroundColor(
                        ResourcesCompat.getColor(
                            titleSelect2.resources, android.R.color.transparent, null
                        )
                    )
                    titleSelect2.setTextColor(
                        ResourcesCompat.getColor(
                            titleSelect2.resources, R.color.black3, null
                        )
                    )
                }

            }

        })

        //解析发送过来的action
        val action = Gson().fromJson(viewModel.actions, SetColorTemperaturePercentageRequest::class.java)
        action?.let {
            // The duration is kept as an Int and is copied into every map that deviceControl
            // builds.
            if (it.duration.isNotEmpty()) {
                viewModel.duration = it.duration.toInt()
            }
            // Colour is restored only when all three channels are present; a partial set leaves
            // red, green and blue unchanged.
            if (it.red.isNotEmpty() && it.green.isNotEmpty() && it.blue.isNotEmpty()) {
                //当前rgb
                viewModel.red = it.red.toInt()
                viewModel.green = it.green.toInt()
                viewModel.blue = it.blue.toInt()
                //当前亮度
                val hsvValues = FloatArray(3)
                // HSV value is max(r,g,b)/255, so the brightness percent comes from the brightest
                // channel. For example (255,128,0) gives 1.0 → 100, and (128,64,0) gives 0.502 →
                // 50.2 → 50.
                Color.RGBToHSV(it.red.toInt(), it.green.toInt(), it.blue.toInt(), hsvValues)
                viewModel.newsetBrightness = (hsvValues[2] * 100).roundToInt()

            }
            // Runs after the RGB step, so when both are present the white channel overrides the
            // RGB-derived brightness. white 128 → 128/255 rounded HALF_UP to two decimals = 0.50 →
            // 50; white 200 → 0.7843 → 0.78 → 78. Passing the double through toString gives
            // BigDecimal the decimal text (e.g. "128.0") rather than the double's binary
            // expansion.
            if (it.white.isNotEmpty()) {
                val brightness = (BigDecimal(it.white.toDouble().toString()).divide(
                    BigDecimal(
                        255.0.toString()
                    ), 2, BigDecimal.ROUND_HALF_UP
                ).toDouble() * 100).roundToInt()
                viewModel.newsetBrightness = brightness
            }
            // SETMODE actions reopen on the mode page. The modeState names map to indices 1
            // (ColorfulGradient), 2 (ColorfulJump) and 3 (BreathingLamp), the same pairs
            // deviceMode maps back. Any other modeState leaves modeIndex unchanged.
            if (it.state == "SETMODE") {
                when(it.modeState){
                    "BreathingLamp" ->{
                        viewModel.modeIndex = 3
                    }
                    "ColorfulGradient" ->{
                        viewModel.modeIndex = 1
                    }
                    "ColorfulJump" ->{
                        viewModel.modeIndex = 2
                    }
                }
                vp2_upd_smart.currentItem = 1
            }else {
                // Any non-SETMODE action opens the control page. CLOSE sets switchState;
                // AdjustColor and AdjustBrightness select newcolorMode 1 or 2, the values
                // deviceControl branches on. Other states change neither field.
                when (it.state) {
                    "CLOSE" -> {
                        viewModel.switchState = "CLOSE"
                    }
                    "AdjustColor" -> {
                        viewModel.newcolorMode = 1
                    }
                    "AdjustBrightness" -> {
                        viewModel.newcolorMode = 2
                    }
                }
                vp2_upd_smart.currentItem = 0
            }


        }

    }

    /**
     * The two tab cards just move the pager; onPageSelected then restyles them. The complete
     * button submits whichever page is showing.
     */
    override fun bindListener() {
        findViewById<CardView>(R.id.tl_upd_index_1).setOnClickListener {
            vp2_upd_smart.currentItem = 0
        }
        findViewById<CardView>(R.id.tl_upd_index_2).setOnClickListener {
            vp2_upd_smart.currentItem = 1
        }

        tv_upd_complete.setOnClickListener {
            when (vp2_upd_smart.currentItem) {
                0 -> {
                    deviceControl()

                }

                1 -> {
                    deviceMode()
                }
            }
        }
    }

    /**
     * Four branches pick the target by endType and by whether id is set. A set id updates an
     * existing entry through switchUpdateNetWork(endId, json, endType, id, "customize"). An empty
     * id goes through switchCustomizeNetWork with device.id, a literal "device" or "group", and
     * mode. Each branch builds the same map: newcolorMode 1 + OPEN sends AdjustColor with
     * red/green/blue; newcolorMode 2 + OPEN sends AdjustBrightness with white; CLOSE under either
     * mode sends only type, state and duration. Other combinations add no keys.
     */
    fun deviceControl() {
        //编辑非群组
        if (viewModel.endType == "device" && viewModel.id.isNullOrEmpty().not()) {
            val map = hashMapOf<String, Any?>()
            if (viewModel.newcolorMode == 1) {
                if (viewModel.switchState == "OPEN") {
                    map["type"] = "rgbw"
                    map["state"] = "AdjustColor"
                    map["duration"] = viewModel.duration
                    map["red"] = viewModel.red
                    map["green"] = viewModel.green
                    map["blue"] = viewModel.blue
                } else if (viewModel.switchState == "CLOSE") {
                    map["type"] = "rgbw"
                    map["state"] = "CLOSE"
                    map["duration"] = viewModel.duration
                }
            } else if (viewModel.newcolorMode == 2) {
                if (viewModel.switchState == "OPEN") {
                    map["type"] = "rgbw"
                    map["state"] = "AdjustBrightness"
                    map["duration"] = viewModel.duration
                    //将//百分比/100*255//
                    val lightWhite = viewModel.newsetBrightness * 255 / 100
                    map["white"] = lightWhite
                } else if (viewModel.switchState == "CLOSE") {
                    map["type"] = "rgbw"
                    map["state"] = "CLOSE"
                    map["duration"] = viewModel.duration
                }
            }

            // endId, endType and id are forced with !!, so this branch requires onEvent to have
            // delivered an endId before complete is pressed.
            safeLaunch(this) {
                val respone = viewModel.switchUpdateNetWork(
                    viewModel.endId!!,
                    Gson().toJson(map),
                    viewModel.endType!!,
                    viewModel.id!!,
                    "customize"
                )

                // Only a successful response sets RESULT_OK and closes the screen. On failure the
                // activity stays open with the edits kept in the view model.
                if (respone.success) {
                    //回传当前切换模式的索引
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    // The returned action is a fresh serialisation of the same map that was sent,
                    // so the caller receives exactly the JSON the server got.
                    intent.putExtra("action", Gson().toJson(map))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(respone.msg)
                }

            }
        } else if (viewModel.id.isNullOrEmpty() && viewModel.endType == "device") {
            // Device with no id: the map is built the same way, but the request is keyed by
            // device.id and the endType is passed as the literal "device".
            val map = hashMapOf<String, Any?>()
            if (viewModel.newcolorMode == 1) {
                if (viewModel.switchState == "OPEN") {
                    map["type"] = "rgbw"
                    map["state"] = "AdjustColor"
                    map["duration"] = viewModel.duration
                    map["red"] = viewModel.red
                    map["green"] = viewModel.green
                    map["blue"] = viewModel.blue
                } else if (viewModel.switchState == "CLOSE") {
                    map["type"] = "rgbw"
                    map["state"] = "CLOSE"
                    map["duration"] = viewModel.duration
                }
            } else if (viewModel.newcolorMode == 2) {
                if (viewModel.switchState == "OPEN") {
                    map["type"] = "rgbw"
                    map["state"] = "AdjustBrightness"
                    map["duration"] = viewModel.duration
                    //将//百分比/100*255//
                    val lightWhite = viewModel.newsetBrightness * 255 / 100
                    map["white"] = lightWhite
                } else if (viewModel.switchState == "CLOSE") {
                    map["type"] = "rgbw"
                    map["state"] = "CLOSE"
                    map["duration"] = viewModel.duration
                }
            }
            safeLaunch(this) {
                //深化控制
                val respone = viewModel.switchCustomizeNetWork(
                    viewModel.endId!!,
                    viewModel.device!!.id,
                    Gson().toJson(map),
                    "device",
                    "customize",
                    viewModel.mode
                )

                if (respone.success) {
                    //回传当前切换模式的索引
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(map))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(respone.msg)
                }
            }

        } else if (viewModel.id.isNullOrEmpty().not() && viewModel.endType == "group") {
            // Group with an id: this matches the first branch, with endType "group" passed through
            // to switchUpdateNetWork.
            val map = hashMapOf<String, Any?>()
            if (viewModel.newcolorMode == 1) {
                if (viewModel.switchState == "OPEN") {
                    map["type"] = "rgbw"
                    map["state"] = "AdjustColor"
                    map["duration"] = viewModel.duration
                    map["red"] = viewModel.red
                    map["green"] = viewModel.green
                    map["blue"] = viewModel.blue
                } else if (viewModel.switchState == "CLOSE") {
                    map["type"] = "rgbw"
                    map["state"] = "CLOSE"
                    map["duration"] = viewModel.duration
                }
            } else if (viewModel.newcolorMode == 2) {
                if (viewModel.switchState == "OPEN") {
                    map["type"] = "rgbw"
                    map["state"] = "AdjustBrightness"
                    map["duration"] = viewModel.duration
                    //将//百分比/100*255//
                    val lightWhite = viewModel.newsetBrightness * 255 / 100
                    map["white"] = lightWhite
                } else if (viewModel.switchState == "CLOSE") {
                    map["type"] = "rgbw"
                    map["state"] = "CLOSE"
                    map["duration"] = viewModel.duration
                }
            }

            safeLaunch(this) {
                val respone = viewModel.switchUpdateNetWork(
                    viewModel.endId!!,
                    Gson().toJson(map),
                    viewModel.endType!!,
                    viewModel.id!!,
                    "customize"
                )

                if (respone.success) {
                    //回传当前切换模式的索引
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(map))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(respone.msg)
                }

            }
        } else if (viewModel.id.isNullOrEmpty() && viewModel.endType == "group") {
            // Group with no id: switchCustomizeNetWork still takes device.id from the intent, with
            // "group" as the end type.
            val map = hashMapOf<String, Any?>()
            if (viewModel.newcolorMode == 1) {
                if (viewModel.switchState == "OPEN") {
                    map["type"] = "rgbw"
                    map["state"] = "AdjustColor"
                    map["duration"] = viewModel.duration
                    map["red"] = viewModel.red
                    map["green"] = viewModel.green
                    map["blue"] = viewModel.blue
                } else if (viewModel.switchState == "CLOSE") {
                    map["type"] = "rgbw"
                    map["state"] = "CLOSE"
                    map["duration"] = viewModel.duration
                }
            } else if (viewModel.newcolorMode == 2) {
                if (viewModel.switchState == "OPEN") {
                    map["type"] = "rgbw"
                    map["state"] = "AdjustBrightness"
                    map["duration"] = viewModel.duration
                    //将//百分比/100*255//
                    val lightWhite = viewModel.newsetBrightness * 255 / 100
                    map["white"] = lightWhite
                } else if (viewModel.switchState == "CLOSE") {
                    map["type"] = "rgbw"
                    map["state"] = "CLOSE"
                    map["duration"] = viewModel.duration
                }
            }
            safeLaunch(this) {
                //深化控制
                val respone = viewModel.switchCustomizeNetWork(
                    viewModel.endId!!,
                    viewModel.device!!.id,
                    Gson().toJson(map),
                    "group",
                    "customize",
                    viewModel.mode
                )

                if (respone.success) {
                    //回传当前切换模式的索引
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(map))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(respone.msg)
                }
            }

        }

    }

    /**
     * Builds a SETMODE map for the mode page and routes it through the same four endType/id
     * branches and the same two network calls as deviceControl. Only type, state and modeState are
     * sent; duration and colour are not.
     */
    private fun deviceMode() {
        //编辑非群组
        if (viewModel.endType == "device" && viewModel.id.isNullOrEmpty().not()) {
            val map = hashMapOf<String, Any?>()
            map["type"] = "rgbw"
            map["state"] = "SETMODE"
            // modeIndex 1, 2 and 3 map to the same names initData reads. Any other index leaves
            // modeState out of the map.
            when (viewModel.modeIndex) {
                3 -> {
                    map["modeState"] = "BreathingLamp"
                }

                1 -> {
                    map["modeState"] = "ColorfulGradient"
                }

                2 -> {
                    map["modeState"] = "ColorfulJump"
                }
            }

            safeLaunch(this) {
                // endId, endType and id are forced with !!; as in deviceControl, the sticky event
                // must have arrived first.
                val respone = viewModel.switchUpdateNetWork(
                    viewModel.endId!!,
                    Gson().toJson(map),
                    viewModel.endType!!,
                    viewModel.id!!,
                    "customize"
                )

                if (respone.success) {
                    //回传当前切换模式的索引
                    val intent = Intent()
                    // Returns mode as the sticky event supplied it; choosing a mode on this page
                    // changes modeIndex, not mode.
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(map))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(respone.msg)
                }

            }
        } else if (viewModel.id.isNullOrEmpty() && viewModel.endType == "device") {
            // Device with no id: the request is keyed by device.id with the literal "device".
            val map = hashMapOf<String, Any?>()
            map["type"] = "rgbw"
            map["state"] = "SETMODE"
            when (viewModel.modeIndex) {
                3 -> {
                    map["modeState"] = "BreathingLamp"
                }

                1 -> {
                    map["modeState"] = "ColorfulGradient"
                }

                2 -> {
                    map["modeState"] = "ColorfulJump"
                }
            }
            safeLaunch(this) {
                //深化控制
                val respone = viewModel.switchCustomizeNetWork(
                    viewModel.endId!!,
                    viewModel.device!!.id,
                    Gson().toJson(map),
                    "device",
                    "customize",
                    viewModel.mode
                )

                if (respone.success) {
                    //回传当前切换模式的索引
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(map))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(respone.msg)
                }
            }

        } else if (viewModel.id.isNullOrEmpty().not() && viewModel.endType == "group") {
            // Group with an id: the update is keyed by id with endType "group".
            val map = hashMapOf<String, Any?>()
            map["type"] = "rgbw"
            map["state"] = "SETMODE"
            when (viewModel.modeIndex) {
                3 -> {
                    map["modeState"] = "BreathingLamp"
                }

                1 -> {
                    map["modeState"] = "ColorfulGradient"
                }

                2 -> {
                    map["modeState"] = "ColorfulJump"
                }
            }

            safeLaunch(this) {
                val respone = viewModel.switchUpdateNetWork(
                    viewModel.endId!!,
                    Gson().toJson(map),
                    viewModel.endType!!,
                    viewModel.id!!,
                    "customize"
                )

                if (respone.success) {
                    //回传当前切换模式的索引
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(map))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(respone.msg)
                }

            }
        } else if (viewModel.id.isNullOrEmpty() && viewModel.endType == "group") {
            // Group with no id: this uses device.id from the intent, so the "device" extra must be
            // present even for a group.
            val map = hashMapOf<String, Any?>()
            map["type"] = "rgbw"
            map["state"] = "SETMODE"
            when (viewModel.modeIndex) {
                3 -> {
                    map["modeState"] = "BreathingLamp"
                }

                1 -> {
                    map["modeState"] = "ColorfulGradient"
                }

                2 -> {
                    map["modeState"] = "ColorfulJump"
                }
            }
            safeLaunch(this) {
                //深化控制
                val respone = viewModel.switchCustomizeNetWork(
                    viewModel.endId!!,
                    viewModel.device!!.id,
                    Gson().toJson(map),
                    "group",
                    "customize",
                    viewModel.mode
                )

                if (respone.success) {
                    //回传当前切换模式的索引
                    val intent = Intent()
                    intent.putExtra("mode", viewModel.mode)
                    intent.putExtra("action", Gson().toJson(map))
                    setResult(RESULT_OK, intent)
                    finish()
                    ToastUtils.showToast(respone.msg)
                }
            }

        }
    }

    /**
     * Pairs with the register call in initView. Without it, EventBus would keep a reference to the
     * destroyed activity and keep calling onEvent on it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


}
