/*
 * Shows a floor heating panel for one device: a vertical wheel of 29 setpoints from 30.0℃ down to
 * 16.0℃ in 0.5 steps, plus a power switch and the current setpoint text. initView wires the list
 * and starts collecting device updates, which repaint the switch, the text and the selected row,
 * then scroll the wheel to that row. bindListener turns row taps, settled scrolls and switch
 * toggles into view model calls, each started with safeLaunch. Row indices and temperature texts
 * are linked by the two lookup tables at the end, where position i stands for 30.0 minus 0.5 times
 * i.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.CenterLayoutManager

/**
 * The device passed in is the one observed and commanded; mDevice is replaced by every update the
 * view model emits.
 */
class NewHeatPanelFragment constructor(device: Device) :
    BaseDeviceDetailFragment<NewHeatPanelViewModel>(device) {
    override fun getLayoutId(): Int {
        return R.layout.new_heat_panel_fragment
    }

    /**
     * Turns true at the end of the first idle scroll event, so that first idle is never handled;
     * later idle events may send a temperature.
     */
    private var mScrolledOne = false
    /**
     * Set by a tap just before its smooth scroll; the idle event that ends that scroll sees it,
     * skips the snapped-row handling so the tapped temperature is not sent twice, and clears it.
     */
    private var mScrolledClick = false
    private var mScreenHeight = 0

    /**
     * Holds the 29 temperature rows; its selectPosition is the row index of the current setpoint
     * and drives the highlight.
     */
    var rvAdapter: NewHeatPanelRVAdapter = NewHeatPanelRVAdapter()

    /**
     * Kept as a field because the collector, the tap handler and the scroll listener all scroll
     * through it, and the snap lookup reads from it.
     */
    var centerLayoutManager: CenterLayoutManager? = null

    /**
     * Cancelled before restarting, so repeated initView calls leave a single collector of device
     * updates.
     */
    var jobObserve: Job? = null;

    override fun initView() {
        centerLayoutManager = CenterLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).layoutManager =
            centerLayoutManager
        //移除RecyclerView缓存
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).setItemViewCacheSize(0)
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).adapter = rvAdapter
        mScreenHeight = resources.displayMetrics.heightPixels
        // The snap helper ends each fling with a row centred, which is the row the idle handler
        // later reads back.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.heat_recycle))
        // Preselects the stored setpoint before any update arrives; Gson returns null for null
        // input, so the default action is used, and a temperature text missing from the table,
        // such as "26℃" without ".0", selects row 0.
        rvAdapter.selectPosition = getPanelButtonName(
            (Gson().fromJson(
                mDevice.actions, NtelligentAirConditionerAction::class.java
            ) ?: NtelligentAirConditionerAction()).temperature + "℃"
        )

        jobObserve?.cancel()
        // The collection runs in the fragment's safeLaunch scope; catch drops any upstream error,
        // after which the collection ends.
        jobObserve = safeLaunch {
            viewModel.observeDevice(mDevice.id)
                .catch {
                }.collect {
                    // Replacing mDevice here means later commands are built from the newest
                    // device.
                    mDevice = it
                    val actions = it.actions
                    // When actions is null or does not parse, the previous viewModel.acAction
                    // stays in place and the view repaints from it.
                    if (actions != null) {
                        Gson().fromJson(
                            actions, NtelligentAirConditionerAction::class.java
                        )?.let { action -> viewModel.acAction = action }
                    }
                    val acAction = viewModel.acAction
                    // "01" is read as on; this flag is set only here and gates both taps and
                    // scroll selections below.
                    viewModel.switch = acAction.switchState == "01"
                    requireView().findViewById<TextView>(R.id.tv_switch).text = when (acAction.switchState) {
                        "01" -> {
                            "开启"
                        }
                        else -> {
                            "关闭"
                        }
                    }
                    // Setting the state without an event keeps the switch listener from firing, so
                    // a device update does not send a switch command back.
                    requireView().findViewById<SwitchButton>(R.id.sb_heat_switch)
                        .setCheckedImmediatelyNoEvent(acAction.switchState == "01")
                    requireView().findViewById<TextView>(R.id.tv_temperature).text =
                        acAction.temperature + "℃"

                    // Each update re-selects and scrolls to the reported setpoint; when the scroll
                    // lands on that row, the idle handler finds it equal to selectPosition and
                    // sends nothing.
                    rvAdapter.selectPosition = getPanelButtonName((acAction.temperature + "℃"))
                    centerLayoutManager?.smoothScrollToPosition(
                        requireView().findViewById(R.id.heat_recycle),
                        RecyclerView.State(),
                        rvAdapter.selectPosition
                    )
                    // Rebinding every row lets the adapter redraw the highlight for the new
                    // selectPosition.
                    rvAdapter.notifyDataSetChanged()

                }
        }
    }

    /**
     * Rebuilds the rows from scratch: the value drops by 0.5 before each add, so i = 0 gets 30.0
     * and i = 28 gets 30.5 − 29 × 0.5 = 16.0, matching both lookup tables.
     */
    override fun initData() {
        rvAdapter.clear()
        var temperature = 30.5
        for (i in 0..28) {
            temperature -= 0.5
            rvAdapter.add(HeatEntity(i, temperature.toString()))
        }
        rvAdapter.notifyDataSetChanged()

        val screenHeight = resources.displayMetrics.heightPixels
        val listHeight = requireView().findViewById<RecyclerView>(R.id.heat_recycle).layoutManager?.height
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).addItemDecoration(
            NewLinearItemDecoration(
                39,
                720,
                720
            )
        )

    }

    /**
     * Handles three inputs: row taps, scroll stops and switch toggles.
     */
    override fun bindListener() {
        rvAdapter.setOnItemClickListener(object : NewHeatPanelRVAdapter.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView.ViewHolder, position: Int) {
                if (viewModel.switch){
                    // mScrolledClick is set after the early return, since a click on the already
                    // selected item starts no scroll and so ends in no idle event.
                    if (rvAdapter.selectPosition == position) return
                    mScrolledClick = true
                    rvAdapter.selectPosition = position
                    requireView().findViewById<TextView>(R.id.tv_temperature).text =
                        rvAdapter.getItem(position).name + "℃"
                    rvAdapter.notifyDataSetChanged()
                    centerLayoutManager?.smoothScrollToPosition(
                        requireView().findViewById<RecyclerView>(R.id.heat_recycle),
                        RecyclerView.State(),
                        position
                    )
                    floorHeatingTemperature(rvAdapter.getItem(position).name.toDouble())
                }else{
                    // While the last reported state is off, taps are refused with this toast.
                    ToastUtils.showToast("请先将地暖设备打开，在进行操作")
                }

            }

        })

        // onScrolled is empty; all work happens on scroll state changes.
        val scrollListener: RecyclerView.OnScrollListener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {//滚动停止

                            Log.d("onScrollStateChanged: ", "我停止了" + centerLayoutManager?.childCount)
                            // Runs only after the first idle event and only when the stop did not
                            // come from a tap; both flags are reset at the end of every idle
                            // event.
                            if (mScrolledOne && !mScrolledClick) {
                                if (viewModel.switch){
                                    val mSnapHelper: SnapHelper =
                                        LinearSnapHelper()
                                    // findSnapView returns the child nearest the list centre; each
                                    // row's root must be a LinearLayout whose first child is the
                                    // temperature TextView, or these casts throw.
                                    val view = mSnapHelper.findSnapView(centerLayoutManager) as LinearLayout
                                    var strData = view.getChildAt(0) as TextView
                                    requireView().findViewById<TextView>(R.id.tv_temperature).text =
                                        strData.text.toString()
                                    requireView().findViewById<TextView>(R.id.tv_temp)
                                        .setTextColor(Color.parseColor("#226CFB"))
                                    // A temperature is sent only when the snapped row differs from
                                    // the current selection; the value comes from getPanelNumber,
                                    // where text outside the table gives 0.0.
                                    if (rvAdapter.selectPosition != getPanelButtonName(
                                            strData.text.toString()
                                        )
                                    ) {
                                        Log.d(
                                            "onScrollStateChanged: ",
                                            "哇哈哈哈哈" + getPanelButtonName(
                                                requireView().findViewById<TextView>(
                                                    R.id.tv_temp
                                                ).text.toString()
                                            )
                                        )
                                        floorHeatingTemperature(
                                            getPanelNumber(
                                                strData.text.toString()
                                            )
                                        )
                                        rvAdapter.selectPosition = getPanelButtonName(
                                            strData.text.toString()
                                        )
                                    }
                                    //未选中项改为浅色
                                    val childCount: Int = recyclerView.childCount
                                    // Only children currently attached to the RecyclerView are
                                    // visited; each whose text maps to a position other than
                                    // selectPosition gets the lighter colour.
                                    for (i in 0 until childCount) {
                                        val view: View = recyclerView.getChildAt(i)
                                        strData =
                                            (view as LinearLayout).getChildAt(0) as TextView
                                        if (rvAdapter.selectPosition != getPanelButtonName(strData.text.toString())
                                        ) {
                                            strData.setTextColor(Color.parseColor("#AAC7FF"))
                                        }
                                    }

                                }else{
                                    // When off, the wheel scrolls back to the stored selection and
                                    // is redrawn, so a drag cannot leave another row chosen.
                                    ToastUtils.showToast("请先将地暖设备打开，在进行操作")

                                    rvAdapter.selectPosition = rvAdapter.selectPosition
                                    centerLayoutManager?.smoothScrollToPosition(
                                        requireView().findViewById(R.id.heat_recycle),
                                        RecyclerView.State(),
                                        rvAdapter.selectPosition
                                    )
                                    rvAdapter.notifyDataSetChanged()

                                }

                            }
                            // Reset on every idle event, handled or not, so a tap flag never
                            // outlives one scroll.
                            mScrolledOne = true
                            mScrolledClick = false
                        }
                        RecyclerView.SCROLL_STATE_DRAGGING -> {//滚动开始
                            Log.d("onScrollStateChanged: ", "我开始滚动了")

                        }
                        RecyclerView.SCROLL_STATE_SETTLING -> {//滚动中
                            Log.d("onScrollStateChanged: ", "我滑行滚动中")
                        }
                    }
                }
            }

        requireView().findViewById<RecyclerView>(R.id.heat_recycle).addOnScrollListener(scrollListener)
        requireView().findViewById<SwitchButton>(R.id.sb_heat_switch).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                vibrate()
                safeLaunch {
                    // The label follows the toggle before the request returns, so it shows the
                    // requested state rather than the reported one.
                    requireView().findViewById<TextView>(R.id.tv_switch).text = when (isChecked) {
                        true -> {
                            "开启"
                        }
                        else -> {
                            "关闭"
                        }
                    }
                    // A toast appears only when the response reports success, showing its message.
                    viewModel.floorHeatingSwitch(mDevice, isChecked).takeIf { it.success }?.let {
                        ToastUtils.showToast(it.msg)
                    }
                }
            }

        })

    }


    /**
     * Sends a setpoint for mDevice without blocking the caller; as with the switch, only a
     * successful response shows its message.
     */
    fun floorHeatingTemperature(tem: Double) {
        safeLaunch {
            viewModel.floorHeatingTemperature(mDevice, tem).takeIf { it.success }?.let {
                ToastUtils.showToast(it.msg)
            }
        }
    }

    /**
     * 温度文本转为列表位置
     */

    fun getPanelButtonName(result: String?): Int {
        // Null and any text outside the table give 0, the row for 30.0℃; e.g. "25.5℃" gives 9,
        // since (30.0 − 25.5) / 0.5 = 9, and the suffix must be present to match.
        val temp = result ?: return 0
        return when (temp) {
            "30.0℃" -> {
                0
            }
            "29.5℃" -> {
                1
            }
            "29.0℃" -> {
                2
            }
            "28.5℃" -> {
                3
            }
            "28.0℃" -> {
                4
            }
            "27.5℃" -> {
                5
            }
            "27.0℃" -> {
                6
            }
            "26.5℃" -> {
                7
            }
            "26.0℃" -> {
                8
            }
            "25.5℃" -> {
                9
            }
            "25.0℃" -> {
                10
            }
            "24.5℃" -> {
                11
            }
            "24.0℃" -> {
                12
            }
            "23.5℃" -> {
                13
            }
            "23.0℃" -> {
                14
            }
            "22.5℃" -> {
                15
            }
            "22.0℃" -> {
                16
            }
            "21.5℃" -> {
                17
            }
            "21.0℃" -> {
                18
            }
            "20.5℃" -> {
                19
            }
            "20.0℃" -> {
                20
            }
            "19.5℃" -> {
                21
            }
            "19.0℃" -> {
                22
            }
            "18.5℃" -> {
                23
            }
            "18.0℃" -> {
                24
            }
            "17.5℃" -> {
                25
            }
            "17.0℃" -> {
                26
            }
            "16.5℃" -> {
                27
            }
            "16.0℃" -> {
                28
            }
            else -> {
                0
            }
        }
    }

    /**
     * Maps the same texts to their numeric values, the same table as getPanelButtonName read for
     * values: "22.5℃" gives 22.5 at row 15; null and unmatched text give 0.0.
     */
    fun getPanelNumber(result: String?): Double {
        val temp = result ?: return 0.0
        return when (temp) {
            "30.0℃" -> {
                30.0
            }
            "29.5℃" -> {
                29.5
            }
            "29.0℃" -> {
                29.0
            }
            "28.5℃" -> {
                28.5
            }
            "28.0℃" -> {
                28.0
            }
            "27.5℃" -> {
                27.5
            }
            "27.0℃" -> {
                27.0
            }
            "26.5℃" -> {
                26.5
            }
            "26.0℃" -> {
                26.0
            }
            "25.5℃" -> {
                25.5
            }
            "25.0℃" -> {
                25.0
            }
            "24.5℃" -> {
                24.5
            }
            "24.0℃" -> {
                24.0
            }
            "23.5℃" -> {
                23.5
            }
            "23.0℃" -> {
                23.0
            }
            "22.5℃" -> {
                22.5
            }
            "22.0℃" -> {
                22.0
            }
            "21.5℃" -> {
                21.5
            }
            "21.0℃" -> {
                21.0
            }
            "20.5℃" -> {
                20.5
            }
            "20.0℃" -> {
                20.0
            }
            "19.5℃" -> {
                19.5
            }
            "19.0℃" -> {
                19.0
            }
            "18.5℃" -> {
                18.5
            }
            "18.0℃" -> {
                18.0
            }
            "17.5℃" -> {
                17.5
            }
            "17.0℃" -> {
                17.0
            }
            "16.5℃" -> {
                16.5
            }
            "16.0℃" -> {
                16.0
            }
            else -> {
                0.0
            }
        }
    }

    companion object {
        /**
         * Passes the device straight to the constructor.
         */
        fun newInstance(device: Device) = NewHeatPanelFragment(device)
    }
}
