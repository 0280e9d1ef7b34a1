/*
 * Lets the user pick one of six gear levels, 0 to 5, for a device, either by tapping an item or by
 * swiping a horizontal snapping list, and sends the chosen value through the view model. initView
 * reads the starting gear from the device's JSON property, fills the adapter and highlights a
 * matching row of six fixed TextViews through backgroundColor; bindListener then wires up clicks
 * and scroll events. The adapter's selectPosition is the shared selected gear: clicks set it and
 * rebind the list, while the idle scroll handler sets it from the snapped item's text and recolors
 * visible children by hand. mScrolledClick tells the idle handler that a scroll came from a click,
 * so the snapped item is not read and the value is not sent twice. A sticky EventBus subscription
 * keeps mDevice current for the same device id.
 */
package com.torbenix.module_device.ui.temperature.gear

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.GearClass
import com.torbenix.module_device.entity.GearEntily
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.temperature.utils.LTconvertSceneUtils
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.CenterLayoutManager
import kotlin.math.abs

/**
 * mDevice and viewModel used below are not declared here and come from the base fragment, which
 * receives the Device given to this constructor.
 */
class GearFragment constructor(device: Device) :
    BaseDeviceDetail1Fragment<GearViewModel>(device) {
    override fun getLayoutId(): Int = R.layout.scene_fragment

    /**
     * Holds the six gear items; its selectPosition is read and written by both the click handler
     * and the scroll handler below.
     */
    val rvAdapter: GearFragmentAdapter = GearFragmentAdapter()
    var centerLayoutManager: CenterLayoutManager? = null
    private var mMaxWidth = 0
    private var mMinWidth = 0
    private var mScreenWidth // 屏幕宽度
            = 0

    // 开启微动画
    private val MIN_SCALE = 1.0f
    /**
     * Scale for an item whose gaps to the left and right screen edges are equal; an item touching
     * or crossing either edge gets MIN_SCALE.
     */
    private val MAX_SCALE = 1.25f

    // 开启微动画--结束
    override fun initView() {
        // Because onEvent is sticky, the latest GearEntily already posted is delivered during this
        // call, before the property is read below; onDestroy unregisters.
        EventBus.getDefault().register(this)
        centerLayoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.scene_recycle).layoutManager =
            centerLayoutManager
        // With no off-screen cache, items scrolled back into view come from the recycled pool and
        // are rebound, so they pick up the current selectPosition colors.
        requireView().findViewById<RecyclerView>(R.id.scene_recycle).setItemViewCacheSize(0)
        requireView().findViewById<RecyclerView>(R.id.scene_recycle).adapter = rvAdapter
        // Snapping makes one item settle at the center when scrolling stops; the idle handler in
        // bindListener reads that item as the new selection.
        LinearSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.scene_recycle))

        // 开启微动画
        mScreenWidth = resources.displayMetrics.widthPixels
        mMinWidth = LTconvertSceneUtils.dip2px(context, 40)
        mMaxWidth = LTconvertSceneUtils.dip2px(context, 100)
        // 开启微动画--结束
        var mProperty = Gson().fromJson(mDevice.property,DoubleColorTempProperty::class.java)?:DoubleColorTempProperty()
        // A duration outside 0..5 leaves all six fixed TextViews unhighlighted and matches no list
        // item, but the number label still shows it, e.g. 7 shows "7".
        backgroundColor(mProperty.duration.toInt())
        rvAdapter.selectPosition=mProperty.duration.toInt()
        // The list is rebuilt with fixed items 0 to 5; the idle scroll handler parses the shown
        // text back to an Int, so each textName must stay a plain number equal to its position.
        rvAdapter.clear()
        rvAdapter.add(GearClass(0, "0"))
        rvAdapter.add(GearClass(1, "1"))
        rvAdapter.add(GearClass(2, "2"))
        rvAdapter.add(GearClass(3, "3"))
        rvAdapter.add(GearClass(4, "4"))
        rvAdapter.add(GearClass(5, "5"))

        rvAdapter.notifyDataSetChanged()
        // Brings the stored gear to the center once the items are in the adapter.
        centerLayoutManager?.smoothScrollToPosition(
            requireView().findViewById(R.id.scene_recycle),
            RecyclerView.State(),
            rvAdapter.selectPosition
        )
        val dm = resources.displayMetrics


        requireView().findViewById<RecyclerView>(R.id.scene_recycle)
            .addItemDecoration(
                GalleryItemDecoration(
                    37,
                    dm.widthPixels / 2 - 25, dm.widthPixels / 2 - 25
                )
            )
    }

    /**
     * 更改点击选择时背景颜色
     */
    private fun backgroundColor(position: Int) {
        // clearStyle resets all six first, so at most one TextView carries the highlight;
        // positions 0 to 5 map to ids ling, yi, er, san, si, wu in that order.
        clearStyle()
        when (position) {
            0 -> requireView().findViewById<TextView>(R.id.ling)
                .setBackgroundResource(R.drawable.bg_textview_blue)
            1 -> requireView().findViewById<TextView>(R.id.yi)
                .setBackgroundResource(R.drawable.bg_textview_blue)
            2 -> requireView().findViewById<TextView>(R.id.er)
                .setBackgroundResource(R.drawable.bg_textview_blue)
            3 -> requireView().findViewById<TextView>(R.id.san)
                .setBackgroundResource(R.drawable.bg_textview_blue)
            4 -> requireView().findViewById<TextView>(R.id.si)
                .setBackgroundResource(R.drawable.bg_textview_blue)
            5 -> requireView().findViewById<TextView>(R.id.wu)
                .setBackgroundResource(R.drawable.bg_textview_blue)
        }
        requireView().findViewById<TextView>(R.id.number).text = "" + position
    }

    /**
     * 清除背景样式
     */
    private fun clearStyle() {
        requireView().findViewById<TextView>(R.id.ling)
            .setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.yi)
            .setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.er)
            .setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.san)
            .setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.si)
            .setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.wu)
            .setBackgroundResource(R.drawable.bg_textview_yuan)
    }

    var jobCanle: Job? = null

    /**
     * True from a click that changed the selection until the next idle scroll state; while true,
     * the idle handler skips reading the snapped item.
     */
    private var mScrolledClick = false
    override fun initData() {
        jobCanle?.cancel()
        jobCanle = safeLaunch(lifecycleOwner = this){
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener(object : GearFragmentAdapter.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView.ViewHolder, position: Int) {
                // Set before the smooth scroll starts so the idle state that ends it is ignored;
                // tapping the already selected item sets it false and changes nothing.
                mScrolledClick = rvAdapter.selectPosition != position
                if (rvAdapter.selectPosition != position) {
                    rvAdapter.selectPosition = position
                    backgroundColor(position)
                    // A full rebind recolors every item from the new selectPosition through the
                    // adapter's style methods.
                    rvAdapter.notifyDataSetChanged()
                    centerLayoutManager?.smoothScrollToPosition(
                        requireView().findViewById(R.id.scene_recycle),
                        RecyclerView.State(),
                        position
                    )
                    // Sent only when the tapped position differs from the old one, so repeated
                    // taps on the same item send nothing.
                    updateGearProperty(mDevice.id, position)
                }
            }
        })
        // 添加滑动监听器，实现微动画
        val onScrollListener: RecyclerView.OnScrollListener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Runs on every scroll step, rescaling each attached child from its distance
                    // to the screen edges.
                    for (i in 0 until recyclerView.childCount) {
                        // Each item's root view is cast to LinearLayout, so the item layout must
                        // keep that root type.
                        val linearLayout = recyclerView.getChildAt(i) as LinearLayout
                        val params: RecyclerView.LayoutParams =
                            linearLayout.layoutParams as RecyclerView.LayoutParams
                        val left = linearLayout.left
                        val right = mScreenWidth - linearLayout.right
                        var ratio = 0f
                        if (left >= 0 && right >= 0) {
                            // ratio is 1 when both gaps are equal and drops toward 0 near an edge;
                            // e.g. left 100 and right 400 give 0.25, so scale is 1.0 + 0.25 × 0.25
                            // = 1.0625. If either gap is negative, ratio stays 0 and scale is
                            // MIN_SCALE.
                            ratio = 1.0f * kotlin.math.min(left, right) / kotlin.math.max(left, right)
                        }
                        var scale = MIN_SCALE + abs(ratio) * (MAX_SCALE - MIN_SCALE)
                        linearLayout.scaleY = scale
                        linearLayout.scaleX = scale
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Reached whenever the list stops, whether after a drag, a fling or a click's
                    // smooth scroll.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!mScrolledClick) {
                            val snapView =
                                LinearSnapHelper().findSnapView(centerLayoutManager)as LinearLayout
                            // The gear number is read from the first TextView inside the item's
                            // inner LinearLayout, so the item layout must keep that nesting.
                            val firstTv: TextView = (snapView.getChildAt(0) as LinearLayout)
                                .getChildAt(0) as TextView
                            val secondTv: TextView = (snapView.getChildAt(0) as LinearLayout)
                                .getChildAt(1) as TextView
                            backgroundColor(firstTv.text.toString().toInt())
                            firstTv.setTextColor(Color.parseColor("#2D58C9"))
                            secondTv.setTextColor(Color.parseColor("#2D58C9"))
                            // The gear is sent only when the snapped number differs from the
                            // current selection; settling back on the same item sends nothing.
                            if (rvAdapter.selectPosition != firstTv.text.toString()
                                    .toInt()
                            ) {
                                rvAdapter.selectPosition = firstTv.text.toString().toInt()
                                updateGearProperty(mDevice.id, rvAdapter.selectPosition)
                            }
                            // The adapter is not notified here, so visible views are recolored
                            // directly: every child other than the selected one gets the
                            // unselected color, matching the adapter's clearRvStyle.
                            for (i in 0 until recyclerView.childCount) {
                                val linearLayout = recyclerView.getChildAt(i) as LinearLayout
                                val firstLinearLayout: LinearLayout =
                                    linearLayout.getChildAt(0) as LinearLayout
                                val valueTv: TextView =
                                    firstLinearLayout.getChildAt(0) as TextView
                                val textTv: TextView =
                                    firstLinearLayout.getChildAt(1) as TextView
                                if (rvAdapter.selectPosition != valueTv.text.toString()
                                        .toInt()
                                ) {
                                    valueTv.setTextColor(
                                        Color.parseColor(
                                            "#B9CDE4"
                                        )
                                    )
                                    textTv.setTextColor(
                                        Color.parseColor(
                                            "#B9CDE4"
                                        )
                                    )
                                }
                            }
                        }
                        // Reset on every idle state, so a click suppresses the snap reading for
                        // one scroll only.
                        mScrolledClick = false
                    }
                }
            }
        requireView().findViewById<RecyclerView>(R.id.scene_recycle)
            .addOnScrollListener(onScrollListener)
        // 开启微动画--结束
    }

    companion object {
        fun newInstance(device: Device): GearFragment {
            return GearFragment(device)
        }
    }

    /**
     * 通过eventbus接收的粘性事件，一旦订阅后，无论什么时候注册，
     * 都可以接收到最近的一次的粘性事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(gearEntily: GearEntily) {
        // Events for other devices are ignored; a match replaces mDevice, so later gear updates
        // use the newest Device object.
        if (gearEntily.getmDevice().id != this.mDevice.id){
            return
        }
        this.mDevice = gearEntily.getmDevice()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }




    fun updateGearProperty(deviceId:String,gearValue: Int  ){
        // Runs in a coroutine bound to this fragment's lifecycle; the toast shows only when the
        // remote call reports success, while updateLocalProperty is called with the new gear
        // whatever that result.
        safeLaunch(lifecycleOwner = this){
            viewModel.updateRemoteGear(deviceId, gearValue).apply {
                if (this.success) {
                    ToastUtils.showToast("设置成功")
                }
                viewModel.updateLocalProperty(deviceId, gearValue)
            }
        }
    }


}
