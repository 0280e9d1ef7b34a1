/*
 * Lets the user pick a floor-heating target temperature from a vertical snapping wheel of 29
 * values, and turns that choice into a scene execute entry. initView sets up heat_recycle with a
 * CenterLayoutManager, the adapter and a LinearSnapHelper. initData fills the rows from 30.0 down
 * to 16.0 in 0.5 steps. bindListener keeps the field temp, the adapter's selectPosition and the
 * tv_temperature label in step, whether the user taps a row or scrolls and lets it snap.
 * getExecutes later reads temp to build a switch-on execute with a delayed temperature child, and
 * the two when-tables at the end convert a row label to its row index or its degrees.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.floorheatingscene

import android.graphics.Color
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat.HeatEntity
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat.NewHeatPanelRVAdapter
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat.NewLinearItemDecoration
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.CenterLayoutManager

/**
 * 名称: 编辑地暖
 */
class FloorHeatingSceneFragment(device: Device) :
    BaseFunctionDetailFragment<SelectFunctionDetailViewModel>(device) {
    private var mScreenHeight = 0

    /**
     * True only while a tap on a different row drives the smooth scroll, so the next idle state
     * skips the snap-view handling and keeps the tapped row as the selection.
     */
    private var mScrolledClick = false

    /**
     * Null until initView runs; initData and both listeners use it through safe calls.
     */
    var centerLayoutManager: CenterLayoutManager? = null

    /**
     * The chosen temperature in degrees, read by getExecutes. The default 30.0 is the label of row
     * 0.
     */
    var temp: Double = 30.0
    var rvAdapter: NewHeatPanelRVAdapter = NewHeatPanelRVAdapter()

    companion object {
        fun newInstance(device: Device): FloorHeatingSceneFragment {
            return FloorHeatingSceneFragment(device)
        }
    }

    /**
     * The whole body runs on the main dispatcher, so the toast and the view model calls happen on
     * the UI thread. Without a gateway it returns null and builds nothing.
     */
    override suspend fun getExecutes(): SmartExecuteDevice? {
        return withContext(Dispatchers.Main) {
            val gateway = viewModel.getGateway()
            if (gateway == null) {
                ToastUtils.showToast("找不到当前家庭下的网关信息")
                return@withContext null
            }

            val deviceCmdResponse_onoff = viewModel.airConditionerSwitch(device, true)
            val deviceCmdResponse = viewModel.airAdditionAndSubtraction(device,temp)

            // The parent execute carries the command returned by airConditionerSwitch with true,
            // with state 1.
            val executeDevice = viewModel.getEmptyExecuteDevice(device, gateway.zigbeeMac!!, 1)
            executeDevice.cmd = deviceCmdResponse_onoff.dataObject
            executeDevice.state = 1
            // With temp 25.5 the description reads "地暖温度 | 25.5℃". The child below uses the same
            // text.
            executeDevice.stateDes = "地暖温度 | " + temp + "℃"

            // The temperature command goes into a child execute with state 3 and a delay of "1",
            // so it is ordered after the parent's switch command.
            val executeDevice1 = viewModel.getEmptyExecuteDevice(device, gateway.zigbeeMac!!, 1)
            executeDevice1.cmd = deviceCmdResponse.dataObject
            executeDevice1.state = 3
            executeDevice1.stateDes = "地暖温度 | " + temp + "℃"
            executeDevice1.setDeleyTimeSecond("1")

            val childExecuteDevices = ArrayList<SmartExecuteDevice>()
            childExecuteDevices.add(executeDevice1)
            executeDevice.childExecuteDevices = childExecuteDevices
            return@withContext executeDevice
        }
    }

    override suspend fun getExecutesList(): ArrayList<SmartExecuteDevice> {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.floor_heating_scene_fragment
    }

    override fun initView()
    {
        centerLayoutManager = CenterLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).layoutManager = centerLayoutManager
        // No offscreen ViewHolders are cached, so rows that scroll back into view are rebound from
        // the adapter.
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).setItemViewCacheSize(0)
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).adapter = rvAdapter
        mScreenHeight = resources.displayMetrics.heightPixels
        val snapHelper: SnapHelper = LinearSnapHelper()
        // Snapping makes a single row come to rest in the centre. The scroll listener reads that
        // row as the selection.
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.heat_recycle))
    }

    override fun initData() {
        // Clearing first keeps repeated initData calls from appending a second set of rows.
        rvAdapter.clear()
        //添加数据

        var temp = 30.5
        // temp is lowered before each add, so i=0 gets "30.0" and i=28 gets "16.0". Each row index
        // i is the value getPanelButtonName returns for that row's label plus "℃".
        for (i in 0..28) {
            temp += -0.5
            rvAdapter.add(HeatEntity(i, temp.toString()))
        }
        // Brings the currently selected row to the centre after the rows are filled.
        centerLayoutManager?.smoothScrollToPosition(
            requireView().findViewById<RecyclerView>(R.id.heat_recycle),
            RecyclerView.State(),
            rvAdapter.selectPosition
        )

        rvAdapter.notifyDataSetChanged()
        val dm: DisplayMetrics = resources.displayMetrics
        val y = requireView().findViewById<RecyclerView>(R.id.heat_recycle).layoutManager?.height
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).addItemDecoration(NewLinearItemDecoration(39,  720, 720))
    }

    override fun bindListener() {
        rvAdapter?.setOnItemClickListener(object : NewHeatPanelRVAdapter.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView.ViewHolder, position: Int){
                // Tapping the row that is already selected leaves the flag false, so any later
                // idle state still reads the snapped row.
                mScrolledClick = rvAdapter.selectPosition != position

                if (rvAdapter.selectPosition != position) {
                    rvAdapter.selectPosition = position
                    requireView().findViewById<TextView>(R.id.tv_temperature).text = rvAdapter.getItem(position).name + "℃"
                    // The row names come from Double.toString and carry no "℃", so the suffix is
                    // added to match the getPanelNumber table; e.g. name "22.5" gives 22.5.
                    temp = getPanelNumber(rvAdapter.getItem(position).name + "℃")
                    rvAdapter.notifyDataSetChanged()
                    centerLayoutManager?.smoothScrollToPosition(
                        requireView().findViewById<RecyclerView>(R.id.heat_recycle),
                        RecyclerView.State(),
                        position
                    )
                }
            }
        })
        val listener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING ->                     //当屏幕滚动且用户使用的触碰或手指还在屏幕上
                        Log.d("onScrollStateChanged: ", "我开始滚动了")
                    // Fires when any scroll comes to rest, both after a finger fling and after the
                    // smooth scroll started by a tap.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        Log.d("onScrollStateChanged: ", "我停止了" + centerLayoutManager?.childCount)
                        // 获得屏幕居中的view
                        if (!mScrolledClick) {
                            // Finds the row centred by snapping, using the same layout manager
                            // that holds the rows.
                            val snapView: View? = LinearSnapHelper().findSnapView(centerLayoutManager)
                            val llay: LinearLayout = snapView as LinearLayout
                            //设置通常状态和滑动停止状态
                            val item1: TextView = llay.getChildAt(0) as TextView
                            requireView().findViewById<TextView>(R.id.tv_temperature).text = item1.text.toString()
                            // The centred row's label gets the selected colour; the loop below
                            // gives the unselected colour to the other visible rows.
                            item1.setTextColor(Color.parseColor("#226CFB"))
                            temp = getPanelNumber(item1.text.toString())

                            // The label is turned back into a row index; e.g. "22.0℃" gives 16.
                            if (rvAdapter?.selectPosition != getPanelButtonName(item1.text.toString())) {
                                Log.d("onScrollStateChanged: ", "哇哈哈哈哈" + getPanelButtonName(item1.text.toString()))
                                rvAdapter?.selectPosition = getPanelButtonName(item1.text.toString())
                            }
                            //循环不是选中状态的item，并设置不是选中状态
                            for (i in 0 until  recyclerView.childCount) {
                                val itemView: View? = recyclerView.getChildAt(i)
                                val linearLayout: LinearLayout = itemView as LinearLayout
                                val item2: TextView = linearLayout.getChildAt(0) as TextView
                                if (rvAdapter?.selectPosition != getPanelButtonName(item2.text.toString())) {
                                    item2.setTextColor(Color.parseColor("#AAC7FF"))
                                }
                            }
                        }
                        // Reset on every idle state, so only the first idle state after a tap is
                        // skipped.
                        mScrolledClick = false

                    }
                    RecyclerView.SCROLL_STATE_SETTLING ->
                        Log.d("onScrollStateChanged: ", "我滑行滚动中")
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.heat_recycle).addOnScrollListener(listener)
    }
    /**
     * Row index for a label: (30.0 minus the degrees) divided by 0.5; e.g. "16.0℃" gives 28.
     */
    fun getPanelButtonName(button:String?) =
        when (button) {
            "16.0℃" -> 28
            "16.5℃" -> 27
            "17.0℃" -> 26
            "17.5℃" -> 25
            "18.0℃" -> 24
            "18.5℃" -> 23
            "19.0℃" -> 22
            "19.5℃" -> 21
            "20.0℃" -> 20
            "20.5℃" -> 19
            "21.0℃" -> 18
            "21.5℃" -> 17
            "22.0℃" -> 16
            "22.5℃" -> 15
            "23.0℃" -> 14
            "23.5℃" -> 13
            "24.0℃" -> 12
            "24.5℃" -> 11
            "25.0℃" -> 10
            "25.5℃" -> 9
            "26.0℃" -> 8
            "26.5℃" -> 7
            "27.0℃" -> 6
            "27.5℃" -> 5
            "28.0℃" -> 4
            "28.5℃" -> 3
            "29.0℃" -> 2
            "29.5℃" -> 1
            "30.0℃" -> 0
            else -> {
                // An unmatched label, including one without "℃" or a null, maps to 0, the same
                // index as "30.0℃".
                0
            }
        }
    /**
     * Degrees for a label with the "℃" suffix, on the same 16.0 to 30.0 grid as the rows.
     */
    fun getPanelNumber(button:String?) =
        when (button) {
            "16.0℃" -> 16.0
            "16.5℃" -> 16.5
            "17.0℃" -> 17.0
            "17.5℃" -> 17.5
            "18.0℃" -> 18.0
            "18.5℃" -> 18.5
            "19.0℃" -> 19.0
            "19.5℃" -> 19.5
            "20.0℃" -> 20.0
            "20.5℃" -> 20.5
            "21.0℃" -> 21.0
            "21.5℃" -> 21.5
            "22.0℃" -> 22.0
            "22.5℃" -> 22.5
            "23.0℃" -> 23.0
            "23.5℃" -> 23.5
            "24.0℃" -> 24.0
            "24.5℃" -> 24.5
            "25.0℃" -> 25.0
            "25.5℃" -> 25.5
            "26.0℃" -> 26.0
            "26.5℃" -> 26.5
            "27.0℃" -> 27.0
            "27.5℃" -> 27.5
            "28.0℃" -> 28.0
            "28.5℃" -> 28.5
            "29.0℃" -> 29.0
            "29.5℃" -> 29.5
            "30.0℃" -> 30.0
            else -> {
                // An unmatched label or a null yields 0.0, which is then stored in temp and used
                // by getExecutes.
                0.0
            }
        }
}
