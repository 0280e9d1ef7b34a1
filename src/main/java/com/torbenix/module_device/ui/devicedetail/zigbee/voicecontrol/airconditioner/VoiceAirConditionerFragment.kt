/*
 * Runs the detail screen of a voice-controlled air conditioner. The screen opens on a tips panel
 * holding two lists of sample voice phrases, and a toggle swaps it for a control panel whose
 * buttons each hand their clicks to a listener object built with this fragment. Public style
 * methods repaint the fan-speed buttons and the mode tiles so code outside the fragment can
 * reflect a state change. An alarm-clock icon shows whether any infrared timed task for the device
 * is running. It is refreshed when data loads, when a "voice" EventBus event arrives, and when the
 * configure activity returns RESULT_OK. EventBus registration in initView is paired with
 * unregistering in onDestroy.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceMessage
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.dimming.VoiceDimmingRVAdapter
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.VoiceAirToConfigureActivity
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * The device is handed to the base class, and the mDevice used later in this class is read from
 * there.
 */
class VoiceAirConditionerFragment(device: Device) :
    BaseDeviceDetail1Fragment<VoiceAirConditionerViewModel>(device) {
    override fun getLayoutId() = R.layout.voice_air_conditioner_fragment

    companion object {
        /**
         * Only wraps the constructor, so both ways of creating the fragment give the same result.
         */
        fun newInstance(device: Device): VoiceAirConditionerFragment {
            return VoiceAirConditionerFragment(device)
        }
    }

    /**
     * Holds the coroutine started by initData, so a repeat call can cancel the previous run before
     * it launches a new one.
     */
    var job: Job? = null
    /**
     * adapter1 feeds the on/off phrases in rv_tips, and adapter2 feeds the mode and temperature
     * phrases in rv_tips2.
     */
    var adapter1: VoiceDimmingRVAdapter = VoiceDimmingRVAdapter()
    var adapter2: VoiceDimmingRVAdapter = VoiceDimmingRVAdapter()

    override fun initView() {
        // EventBus refuses to register the same subscriber twice, so initView must not run again
        // before onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // The tips panel is shown first. The toggle in bindListener later shows tips whenever
        // cutBoolean is true and the controls when it is false.
        view!!.findViewById<RelativeLayout>(R.id.rl_control_layout).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.rl_tips_layout).visibility = View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.rv_tips).layoutManager = NewLinearLayoutManager(context)
        // The decoration is drawn in a transparent colour, so only the spacing between phrase rows
        // is visible.
        view!!.findViewById<RecyclerView>(R.id.rv_tips).addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                13f,
                ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
            )
        )
        view!!.findViewById<RecyclerView>(R.id.rv_tips).adapter = adapter1
        // Clearing before adding keeps the list at two entries if initView runs again, and
        // notifyDataSetChanged makes the RecyclerView redraw after the adds.
        adapter1.clear()
        adapter1.add("打开空调")
        adapter1.add("关闭空调")
        adapter1.notifyDataSetChanged()

        view!!.findViewById<RecyclerView>(R.id.rv_tips2).layoutManager = NewLinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_tips2).addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                13f,
                ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
            )
        )
        view!!.findViewById<RecyclerView>(R.id.rv_tips2).adapter = adapter2
        adapter2.clear()
        // Seven mode phrases come first, with short forms for heating, dehumidifying and fan but
        // not for cooling. Eleven temperature phrases from twenty to thirty degrees follow, giving
        // eighteen entries in all.
        adapter2.add("制冷模式")
        adapter2.add("制热模式")
        adapter2.add("制热")
        adapter2.add("除湿模式")
        adapter2.add("除湿")
        adapter2.add("送风模式")
        adapter2.add("送风")
        adapter2.add("空调二十度")
        adapter2.add("空调二十一度")
        adapter2.add("空调二十二度")
        adapter2.add("空调二十三度")
        adapter2.add("空调二十四度")
        adapter2.add("空调二十五度")
        adapter2.add("空调二十六度")
        adapter2.add("空调二十七度")
        adapter2.add("空调二十八度")
        adapter2.add("空调二十九度")
        adapter2.add("空调三十度")
        adapter2.notifyDataSetChanged()
    }

    override fun initData() {
        // Cancelling first means only one InitDataBlock coroutine runs at a time. The timed-task
        // icon is then refreshed separately.
        job?.cancel()
        job = safeLaunch(InitDataBlock(this))
        setPartnerTimedTask()

    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view updates in
     * setPartnerTimedTask rely on. Only messages whose type is "voice" trigger a refresh, and any
     * other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(voiceMessage: VoiceMessage) {
        if (voiceMessage.type.equals("voice")) {
            setPartnerTimedTask()
        }
    }

    /**
     * Fetches the infrared timed-task entries for mDevice and sets the alarm icon from them. The
     * icon is on if any entry has status 1, and off if none does or the list is null or empty. A
     * response that is not successful leaves the icon as it was. For example, statuses [0, 1, 0]
     * turn the icon on, while [0, 0] turn it off.
     */
    private fun setPartnerTimedTask() {
        safeLaunch({
            var response = viewModel.getInfraredDevice(mDevice)
            if (response.success) {
                if (response.dataObject != null && response.dataObject!!.isNotEmpty()) {
                    // The flag only ever goes from false to true, and the loop does not break, so
                    // every entry is scanned. Null entries fail the status check and are skipped.
                    var j = false
                    for (infraredBean in response.dataObject!!) {
                        //1 启动   0 停止
                        if (infraredBean?.status == 1) {
                            j = true
                        }
                    }
                    if (j) {
                        view!!.findViewById<ImageView>(R.id.img_alarm_clock).setImageResource(R.drawable.icon_code_alarm_clock_true)
                    } else {
                        view!!.findViewById<ImageView>(R.id.img_alarm_clock).setImageResource(R.drawable.icon_code_alarm_clock_false)

                    }

                } else {//没有定时任务数据
                    view!!.findViewById<ImageView>(R.id.img_alarm_clock).setImageResource(R.drawable.icon_code_alarm_clock_false)
                }
            }
        })
    }

    override fun bindListener() {
        // The flag lives in the view model and is flipped before it is read, so each click shows
        // the panel opposite to the one chosen by the previous state.
        view!!.findViewById<TextView>(R.id.tv_cut).setOnClickListener {
            viewModel.cutBoolean = !viewModel.cutBoolean
            if (viewModel.cutBoolean) {
                view!!.findViewById<RelativeLayout>(R.id.rl_control_layout).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.rl_tips_layout).visibility = View.VISIBLE
            } else {
                view!!.findViewById<RelativeLayout>(R.id.rl_control_layout).visibility =
                    View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.rl_tips_layout).visibility = View.GONE
            }
        }

        // Each control is delegated to its own listener class that receives this fragment.
        view!!.findViewById<LinearLayout>(R.id.ll_switch_openorclose)
            .setOnClickListener(SwitchClickListener(this))

        view!!.findViewById<LinearLayout>(R.id.ll_plus)
            .setOnClickListener(TemperatureUpListener(this))


        view!!.findViewById<LinearLayout>(R.id.ll_reduce)
            .setOnClickListener(TemperatureDownListener(this))


        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setOnClickListener(AutoStyleListener(this))


        view!!.findViewById<TextView>(R.id.tv_lowspeed)
            .setOnClickListener(LowStyleListener(this))


        view!!.findViewById<TextView>(R.id.tv_mediumspeed)
            .setOnClickListener(MediumStyleListener(this))


        view!!.findViewById<TextView>(R.id.tv_highspeed)
            .setOnClickListener(HighWindClickListener(this))

        //计划
        view!!.findViewById<ConstraintLayout>(R.id.cl_code_matching_bg).setOnClickListener {
            // The handler proceeds only when isFastClick returns true. Members of a shared home,
            // as flagged in shared preferences, get a toast saying the shared home lacks this
            // permission instead of the configure screen.
            if (IdsUtils.isFastClick()) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                } else {
                    val intent = Intent(context, VoiceAirToConfigureActivity::class.java)
                    // The cast makes Kotlin pick the Parcelable overload of putExtra.
                    intent.putExtra("device", mDevice as Parcelable?)
                    // The request code ties the result back to onActivityResult, which refreshes
                    // the timed-task icon.
                    startActivityForResult(intent, REQUEST_NEXT);
                }
            }
        }

        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration)
            .setOnClickListener(CoolClickListener(this))

        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification)
            .setOnClickListener(DehumidifyClickListener(this))

        view!!.findViewById<LinearLayout>(R.id.ll_fresh)
            .setOnClickListener(WindClickListener(this))

        view!!.findViewById<LinearLayout>(R.id.ll_heating)
            .setOnClickListener(HeatClickListener(this))
    }

    /**
     * Exactly one of the four fan-speed buttons gets the blue background. The outer buttons keep
     * their left and right rounded shapes, and the middle two stay square, whichever one is
     * highlighted.
     */
    fun autoStyle() {
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_highspeed).setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**
     * Same pattern as autoStyle, with low speed as the highlighted button.
     */
    fun lowStyle() {
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_highspeed).setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    fun mediumStyle() {
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed).setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        view!!.findViewById<TextView>(R.id.tv_highspeed).setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    fun highStyle() {
        view!!.findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        view!!.findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_mediumspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        view!!.findViewById<TextView>(R.id.tv_highspeed).setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_right)
    }

    /**
     * Each mode method sets the label text and leaves exactly one of the four mode tiles selected.
     */
    fun refrigerationStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = "制冷"
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = true
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
    }

    fun dehumidificationStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = "除湿"
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = true
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
    }

    /**
     * The label reads "新风" (fresh air) for the ll_fresh tile.
     */
    fun freshStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = "新风"
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = true
    }

    fun heatingStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = "制热"
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = true
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
    }

    /**
     * Empties the label and deselects all four tiles, leaving no mode shown.
     */
    fun clearModeStyle() {
        view!!.findViewById<TextView>(R.id.tv_mode).text = ""
        view!!.findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        view!!.findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
    }

    private val REQUEST_NEXT = 1008
    /**
     * The timed-task icon is refreshed only when the result is RESULT_OK and the request code
     * matches. A cancelled configure screen leaves the icon unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_NEXT) {
                setPartnerTimedTask()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initView, so events stop reaching this destroyed fragment.
        EventBus.getDefault().unregister(this)
    }
}
