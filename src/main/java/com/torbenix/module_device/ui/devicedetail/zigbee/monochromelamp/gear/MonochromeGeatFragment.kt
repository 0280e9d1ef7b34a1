/*
 * Shows a horizontal picker of gear levels 0 to 5 for one device, keeps a row of six marker
 * TextViews and a number label in step with the chosen gear, and saves each new choice through the
 * view model. initView reads the saved gear from the device's JSON property, fills the adapter and
 * scrolls that gear to the centre. The gear can then change by tapping an item or by a drag that
 * snaps to a new item, and both paths call updateGearProperty. The mScrolledClick flag is shared
 * between the click and scroll listeners. The fragment registers on EventBus in initView and
 * unregisters in onDestroy.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.gear

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.GearClass
import com.torbenix.module_device.entity.GearEntily
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.temperature.gear.GalleryItemDecoration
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

class MonochromeGeatFragment(device: Device) :
    BaseDeviceDetail1Fragment<MonochromeGeatViewModel>(device) {

    companion object {
        fun newInstance(device: Device): MonochromeGeatFragment {
            return MonochromeGeatFragment(device)
        }
    }

    /**
     * Stays null until initView runs, so the smooth scrolls in this class do nothing if called
     * before then.
     */
    var centerLayoutManager: CenterLayoutManager? = null
    val rvAdapter = MonochromeGearFragmentAdapter()
    override fun getLayoutId(): Int {
        return R.layout.monochrome_geat_fragment
    }
    override fun initView() {
        EventBus.getDefault().register(this)
        centerLayoutManager =
            CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.scene_recycle)!!.layoutManager = centerLayoutManager
        // With a cache size of 0, views that scroll off screen are not kept ready for reuse
        // without rebinding, so returning items are rebound and pick up the current
        // selectPosition.
        requireView().findViewById<RecyclerView>(R.id.scene_recycle)!!.setItemViewCacheSize(0)
        requireView().findViewById<RecyclerView>(R.id.scene_recycle)!!.adapter = rvAdapter
        // Settles the item nearest the centre there when a drag or fling ends, which produces the
        // IDLE state handled in bindListener.
        val snapPageScrollListener = LinearSnapHelper()
        snapPageScrollListener.attachToRecyclerView(requireView().findViewById(R.id.scene_recycle))
        // The scroll listener uses the screen width to measure each item's gap to the right edge.
        mScreenWidth = resources.displayMetrics.widthPixels
        mMinWidth = LTconvertSceneUtils.dip2px(context, 40)
        mMaxWidth = LTconvertSceneUtils.dip2px(context, 100)
        val DoubleColorTempPropertys = Gson().fromJson(mDevice.property, DoubleColorTempProperty::class.java)
        // Gson returns null for a null or empty property string, so a default object is used
        // instead. Its duration field holds the gear, e.g. duration 3 highlights the san marker,
        // shows "3" and selects item 3.
        var doubleColorTempProperty=DoubleColorTempPropertys  ?:  DoubleColorTempProperty()
        backgroundColor(doubleColorTempProperty.duration.toInt())
        rvAdapter.selectPosition=doubleColorTempProperty.duration.toInt()
        rvAdapter.clear()
        // Each label must equal its index, because the scroll listener parses the label text back
        // into the gear value.
        rvAdapter.add(GearClass(0, "0"))
        rvAdapter.add(GearClass(1, "1"))
        rvAdapter.add(GearClass(2, "2"))
        rvAdapter.add(GearClass(3, "3"))
        rvAdapter.add(GearClass(4, "4"))
        rvAdapter.add(GearClass(5, "5"))

        rvAdapter.notifyDataSetChanged()
        centerLayoutManager?.smoothScrollToPosition(requireView().findViewById<RecyclerView>(R.id.scene_recycle),
            RecyclerView.State(),
            rvAdapter.selectPosition
        )
        val dm = resources.displayMetrics
        // The two side values come from half the screen width, e.g. 515 each on a 1080-pixel-wide
        // screen.
        requireView().findViewById<RecyclerView>(R.id.scene_recycle)!!
            .addItemDecoration(GalleryItemDecoration(37, dm.widthPixels / 2 - 25, dm.widthPixels / 2 - 25))

    }


    /**
     * Clears all six markers first so only one stays highlighted. A value outside 0..5 highlights
     * none but still shows in the number label.
     */
    private fun backgroundColor(position: Int){
        clearStyle()
        when(position){
            0 ->{
                requireView().findViewById<TextView>(R.id.ling).setBackgroundResource(R.drawable.bg_textview_blue)
            }
            1 ->{
                requireView().findViewById<TextView>(R.id.yi).setBackgroundResource(R.drawable.bg_textview_blue)
            }
            2 ->{
                requireView().findViewById<TextView>(R.id.er).setBackgroundResource(R.drawable.bg_textview_blue)
            }
            3 ->{
                requireView().findViewById<TextView>(R.id.san).setBackgroundResource(R.drawable.bg_textview_blue)
            }
            4 ->{
                requireView().findViewById<TextView>(R.id.si).setBackgroundResource(R.drawable.bg_textview_blue)
            }
            5 ->{
                requireView().findViewById<TextView>(R.id.wu).setBackgroundResource(R.drawable.bg_textview_blue)
            }
        }
        requireView().findViewById<TextView>(R.id.number).text=position.toString()
    }

    private fun clearStyle(){
        requireView().findViewById<TextView>(R.id.ling).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.yi).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.er).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.san).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.si).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.wu).setBackgroundResource(R.drawable.bg_textview_yuan)
    }

    var jobCanle: Job? = null

    override fun initData() {
        jobCanle?.cancel()
        jobCanle = safeLaunch {
        }

    }

    override fun bindListener() {

        rvAdapter.setOnItemClickListener( object : MonochromeGearFragmentAdapter.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView.ViewHolder, position: Int) {
                // Set true only when the tap changes the gear, so the IDLE state reached after the
                // smooth scroll skips reading the snapped view and does not send the gear a second
                // time.
                mScrolledClick = rvAdapter.selectPosition != position
                if (rvAdapter.selectPosition != position) {
                    rvAdapter.selectPosition = position
                    backgroundColor(position)
                    rvAdapter.notifyDataSetChanged()
                    centerLayoutManager?.smoothScrollToPosition(requireView().findViewById<RecyclerView>(R.id.scene_recycle),
                        RecyclerView.State(),
                        position
                    )

                    updateGearProperty(mDevice.id, position)
                }

            }
        })
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scales each visible item by how close it is to the centre. On a 1080-pixel
                // screen, an item spanning 440 to 640 has both gaps at 440, giving sx 1 and scale
                // 1.25. An item spanning 100 to 300 has gaps of 100 and 780, giving sx ≈ 0.13 and
                // scale ≈ 1.03.
                val count: Int = recyclerView.childCount

                // 遍历所有屏幕内的view
                for (i in 0 until count) {
                    // The cast requires each item's root view to be a LinearLayout.
                    val item = recyclerView.getChildAt(i) as LinearLayout
                    val layoutParams = item.layoutParams as RecyclerView.LayoutParams

                    //缩放
                    val left: Int = item.left
                    val right: Int = mScreenWidth - item.right
                    // An item partly off either edge keeps the minimum scale of 1.0.
                    val sx = if (left < 0 || right < 0) {
                        0.0f
                    } else {
                        left.coerceAtMost(right) * 1.0f / left.coerceAtLeast(right)
                    }
                    val scale: Float = MIN_SCALE + abs(sx) * (MAX_SCALE - MIN_SCALE)
                    item.scaleY = scale
                    item.scaleX = scale
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // 手指在屏幕上拖动状态
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        Log.d("onScrollStateChanged: ","我开始滚动了")
                    }
                    // 惯性滑动中
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        Log.d("onScrollStateChanged: ","我滑行滚动中")
                    }
                    // 停止滚动
                    RecyclerView.SCROLL_STATE_IDLE -> {   //点击触发滑动的时候 他会到这里 所以这里默认点击之后 就有一个回调
                        //点击时候就有一个回调一次
                        if (!mScrolledClick) {
                            // A new LinearSnapHelper is enough here because findSnapView only asks
                            // the layout manager for the child nearest the centre.
                            var snappedView = LinearSnapHelper().findSnapView(centerLayoutManager)
                            // The item's nesting is a root LinearLayout holding an inner
                            // LinearLayout, whose child 0 is the gear label and child 1 is the
                            // unit text.
                            val itemView: View = (snappedView as LinearLayout).getChildAt(0) // 这里和item的xml有关，拿的是根布局的第一个子View
                            val recycleview_monochrome_gear_fragment_name_txt = (itemView as LinearLayout).getChildAt(0) as TextView
                            val tv_monochrome_gear_fragment_unit_txt = (itemView as LinearLayout).getChildAt(1) as TextView
                            //改变为选中的颜色
                            backgroundColor(recycleview_monochrome_gear_fragment_name_txt.text.toString().toInt())
                            //点击之后改变文字颜色
                            recycleview_monochrome_gear_fragment_name_txt.setTextColor(Color.parseColor("#2D58C9"))
                            tv_monochrome_gear_fragment_unit_txt.setTextColor(Color.parseColor("#2D58C9"))
                            // The gear is sent only when the snapped item differs, so settling
                            // back on the current gear sends nothing.
                            if (rvAdapter.selectPosition != recycleview_monochrome_gear_fragment_name_txt.text.toString()
                                    .toInt()
                            ){
                                rvAdapter.selectPosition = recycleview_monochrome_gear_fragment_name_txt.text.toString().toInt()
                                updateGearProperty(mDevice.id,rvAdapter.selectPosition)
                            }
                            //把其他未选中位置文字颜色置灰
                            val count: Int = recyclerView.childCount
                            // 遍历所有屏幕内的view
                            for (i in 0 until count) {
                                // The selected item was coloured above, and this loop greys only
                                // the other visible items.
                                val childView:View = recyclerView.getChildAt(i)
                                val monochrome_gear_fragment_name_txt = ((childView as LinearLayout).getChildAt(0) as LinearLayout).getChildAt(0) as TextView
                                val tv = ((childView as LinearLayout).getChildAt(0) as LinearLayout).getChildAt(1) as TextView
                                if (rvAdapter.selectPosition != monochrome_gear_fragment_name_txt.text.toString()
                                        .toInt()
                                ){
                                    monochrome_gear_fragment_name_txt.setTextColor(Color.parseColor("#B9CDE4"))
                                    tv.setTextColor(Color.parseColor("#B9CDE4"))
                                }
                            }

                        }
                        // Cleared on every idle so that the next user drag is handled again.
                        mScrolledClick = false
                    }
                }
            }

        }
        requireView().findViewById<RecyclerView>(R.id.scene_recycle)!!.addOnScrollListener(scrollListener)
    }

    private var mMinWidth = 0
    private var mScreenWidth = 0
    private var mMaxWidth = 0
    /**
     * Written by the click listener and read and reset by the scroll listener's IDLE branch.
     */
    private var mScrolledClick = false
    private val MIN_SCALE = 1.0f
    /**
     * The scroll listener maps sx from 0..1 onto scales from 1.0 to 1.25.
     */
    private val MAX_SCALE = 1.25f

    /**
     * Because the subscription is sticky, the last GearEntily posted before registration is
     * delivered as soon as initView registers. Events from other devices are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(gearEntily: GearEntily) {
        if (gearEntily.getmDevice().id != this.mDevice.id) {
            return
        }
        // Later updates use the new device object. The shown gear is not redrawn here.
        this.mDevice = gearEntily.getmDevice()
    }

    /**
     * Pairs with the register call in initView so EventBus stops delivering to this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs in a coroutine started by safeLaunch. The toast appears only when the remote call
     * reports success, but the local property is written in both cases.
     */
    fun updateGearProperty(deviceId: String, gearValue: Int) {
        safeLaunch {
            var response = viewModel.updateRemoteGear(deviceId, gearValue)
            if (response.success) {
                ToastUtils.showToast("设置成功")
            }
            viewModel.updateLocalProperty(deviceId, gearValue)
        }
    }

}
