/*
 * Shows a horizontal, snapping picker of gears 0 to 5 for a group and saves the chosen gear both
 * remotely and locally. initView reads the current gear from the duration field of the group's
 * action JSON, marks the matching indicator and scrolls to it. A tap selects, marks, scrolls and
 * saves at once. A swipe is resolved when scrolling goes idle, from the label of the snapped item.
 * mScrolledClick is shared between the click listener and the idle callback so that one tap is not
 * handled twice. While scrolling, items grow larger the nearer they are to the screen centre.
 */
package com.torbenix.module_scene.ui.group.grouprgbw.install

import android.graphics.Color
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.entity.GearClass
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.install.InstallAdapter
import com.torbenix.module_device.ui.temperature.gear.GalleryItemDecoration
import com.torbenix.module_device.ui.temperature.utils.LTconvertSceneUtils
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.grouplights.BaseGroupDetailFragment
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson

import kotlin.math.abs

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.CenterLayoutManager

class InstallFragment(group: Group) : BaseGroupDetailFragment<InstallViewModel>(group) {
    /**
     * Scale bounds used in onScrolled: an item at the exact centre reaches MAX_SCALE, and an item
     * at or past an edge stays at MIN_SCALE.
     */
    private val MIN_SCALE = 1.0f
    private val MAX_SCALE = 1.25f
    //屏幕宽度(px)
    private var mScreenWidth = 0
    //单页最小宽度(px)
    private var mMinWidth = 0
    //单页最大宽度(px)
    private var mMaxWidth = 0

    var centerLayoutManager: CenterLayoutManager? = null

    /**
     * True from a tap that changes the gear until the next idle state; the idle branch always
     * resets it to false.
     */
    private var mScrolledClick = false

    val rvAdapter = InstallAdapter()

    override fun getLayoutId() = R.layout.install_fragment

    override fun initData() {
    }

    override fun initView() {

        centerLayoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.tv_recycle).layoutManager = centerLayoutManager

        requireView().findViewById<RecyclerView>(R.id.tv_recycle).setItemViewCacheSize(0)
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).adapter = rvAdapter
        // Snapping leaves one item centred when a drag ends, and the idle callback reads the gear
        // from that centred item.
        LinearSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.tv_recycle))


        // onScrolled measures each item's margins against this width, so it assumes the list spans
        // the whole screen.
        mScreenWidth = resources.displayMetrics.widthPixels
        mMinWidth = LTconvertSceneUtils.dip2px(context, 40)
        mMaxWidth = LTconvertSceneUtils.dip2px(context, 100)

        // If action is null, Gson gives null and a default property is used. A duration outside
        // 0..5 still becomes selectPosition and the number text, but no indicator is marked.
        val property: DoubleColorTempProperty = Gson().fromJson(mGroup.action, DoubleColorTempProperty::class.java) ?: DoubleColorTempProperty()

        backgroundColor(property.duration.toInt())
        rvAdapter.selectPosition = property.duration.toInt()

        // The six items are added in label order, so each label equals its adapter position; the
        // idle callback depends on this when it parses a label as the selected gear.
        rvAdapter.clear()
        rvAdapter.add(GearClass(0, "0"))
        rvAdapter.add(GearClass(1, "1"))
        rvAdapter.add(GearClass(2, "2"))
        rvAdapter.add(GearClass(3, "3"))
        rvAdapter.add(GearClass(4, "4"))
        rvAdapter.add(GearClass(5, "5"))

        rvAdapter.notifyDataSetChanged()
        centerLayoutManager?.smoothScrollToPosition(
            requireView().findViewById<RecyclerView>(R.id.tv_recycle),
            RecyclerView.State(),
            rvAdapter.selectPosition
        )


        // On a 1080 px wide screen, both edge values passed to the decoration are 1080 / 2 - 25 =
        // 515 px.
        val displayMetrics = resources.displayMetrics
        val spacing = 37
        val itemDecoration = GalleryItemDecoration(
            spacing,
            displayMetrics?.widthPixels!! / 2 - 25,
            displayMetrics?.widthPixels!! / 2 - 25
        )
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).addItemDecoration(itemDecoration)

    }

    /**
     * Resets all six indicators first, so only one is marked at a time. For example, position 3
     * gives san the blue background and sets number to "3". Any other value leaves all six reset
     * but is still shown as text.
     */
    private fun backgroundColor(position: Int) {

        clearStyle()

        when (position) {
            0 -> {
                requireView().findViewById<TextView>(R.id.ling).setBackgroundResource(R.drawable.bg_textview_blue)
            }

            1 -> {
                requireView().findViewById<TextView>(R.id.yi).setBackgroundResource(R.drawable.bg_textview_blue)
            }

            2 -> {
                requireView().findViewById<TextView>(R.id.er).setBackgroundResource(R.drawable.bg_textview_blue)
            }

            3 -> {
                requireView().findViewById<TextView>(R.id.san).setBackgroundResource(R.drawable.bg_textview_blue)
            }

            4 -> {
                requireView().findViewById<TextView>(R.id.si).setBackgroundResource(R.drawable.bg_textview_blue)
            }

            5 -> {
                requireView().findViewById<TextView>(R.id.wu).setBackgroundResource(R.drawable.bg_textview_blue)
            }

        }

        requireView().findViewById<TextView>(R.id.number).setText(position.toString())

    }

    private fun clearStyle() {
        requireView().findViewById<TextView>(R.id.ling).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.yi).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.er).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.san).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.si).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.wu).setBackgroundResource(R.drawable.bg_textview_yuan)


    }

    override fun bindListener() {
        rvAdapter.onItemClickListener = object : InstallAdapter.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView.ViewHolder, position: Int) {
                // This flag is set before scrolling so the idle callback does not repeat the
                // update for this click; a tap on the selected gear scrolls nothing, so it stays
                // clear for the next swipe.
                mScrolledClick = rvAdapter.selectPosition != position
                // A tap on the gear that is already selected does nothing, so no request is sent
                // again.
                if (rvAdapter.selectPosition == position) {

                } else {
                    rvAdapter.selectPosition = position

                    //添加渐变
                    backgroundColor(position)
                    // Every item is rebound after selectPosition changes.
                    rvAdapter.notifyDataSetChanged()

                    centerLayoutManager?.smoothScrollToPosition(
                        requireView().findViewById<RecyclerView>(R.id.tv_recycle),
                        RecyclerView.State(),
                        position
                    )
                    // Saving happens on the tap itself, so the idle callback that follows the
                    // scroll skips the save because of mScrolledClick.
                    updateGearProperty(position)
                }
            }
        }

        var listener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            // For each visible child, scale is the smaller of its left and right screen margins
            // divided by the larger. On a 1080 px screen, a child at left 490 and right 590 has
            // margins 490 and 490, which gives scale 1 and size 1.25. A child at left 100 and
            // right 200 has margins 100 and 880, which gives 0.114 and about 1.03.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                for (i in 0 until recyclerView.childCount) {
                    val child: LinearLayout = recyclerView.getChildAt(i) as LinearLayout
                    val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
                    val visibleWidth = child.left
                    val visibleWidth1: Int = mScreenWidth - child.right

                    //计算rv的缩放
                    val scale: Float

                    // A child that sticks out past either screen edge gets scale 0, so it stays at
                    // MIN_SCALE.
                    if (visibleWidth < 0 || visibleWidth1 < 0) {
                        scale = 0F
                    } else {
                        val vis = visibleWidth.coerceAtMost(visibleWidth1)
                        val vis2 = visibleWidth.coerceAtLeast(visibleWidth1)
                        scale = vis * 1.0f / vis2
                    }

                    val nextScale = MIN_SCALE + abs(scale) * (MAX_SCALE - MIN_SCALE)
                    child.scaleY = nextScale
                    child.scaleX = nextScale
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {

                        // This branch runs only after a drag or fling, never after a tap, which
                        // has already done this work.
                        if (mScrolledClick) {
                        } else {
                            // findSnapView uses only the given layout manager to find the child
                            // nearest the centre, so a new helper that is not attached still
                            // returns the snapped item.
                            val snapView = LinearSnapHelper().findSnapView(centerLayoutManager)

                            // Assumes each item is a LinearLayout that wraps a LinearLayout
                            // holding the gear label and a status TextView, in that order.
                            val linearLayout: LinearLayout = (snapView as LinearLayout).getChildAt(0) as LinearLayout

                            val ling: TextView = linearLayout.getChildAt(0) as TextView
                            val tvStatus: TextView = linearLayout.getChildAt(1) as TextView
                            backgroundColor(ling.text.toString().toInt())
                            ling.setTextColor(Color.parseColor("#2D58C9"))
                            tvStatus.setTextColor(Color.parseColor("#2D58C9"))

                            // The gear is saved only when the snapped label differs from the
                            // current selection, so swiping back to the same gear sends nothing.
                            if (rvAdapter.selectPosition != ling.text.toString().toInt()) {
                                rvAdapter.selectPosition = ling.text.toString().toInt()
                                updateGearProperty(rvAdapter.selectPosition)
                            }

                            // Dims the label and status of every other visible item, leaving only
                            // the selected one in the highlight colour.
                            for (i in 0 until recyclerView.childCount) {
                                val child: LinearLayout = recyclerView.getChildAt(i) as LinearLayout
                                val child1: LinearLayout = child.getChildAt(0) as LinearLayout

                                val ling: TextView = child1.getChildAt(0) as TextView
                                val status: TextView = child1.getChildAt(1) as TextView

                                if (rvAdapter.selectPosition == ling.text.toString().toInt()) {
                                } else {
                                    ling.setTextColor(Color.parseColor("#B9CDE4"))
                                    status.setTextColor(Color.parseColor("#B9CDE4"))
                                }

                            }
                        }
                        // Cleared on every idle state, so the next swipe is handled again.
                        mScrolledClick = false
                    }
                    //手指做了拖拽的动作

                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        Log.d("onScrollStateChanged: ", "我开始滚动了")

                    }
                    //正在滚动
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        Log.d("onScrollStateChanged: ", "我滑行滚动中")
                    }
                    else -> {
                    }
                }

            }
        }

        requireView().findViewById<RecyclerView>(R.id.tv_recycle).addOnScrollListener(listener)
    }

    fun updateGearProperty(gearValue: Int) {
        // The remote update runs first and shows a toast only on success. The local update runs
        // afterwards whatever the remote result.
        safeLaunch {
            // 云端修改
            val response = viewModel.updateRemoteGear(mGroup, gearValue)
            if (response.success) {
                ToastUtils.showToast("设置成功")
            }
            // 本地修改
            viewModel.updateLocalProperty(mGroup, gearValue)
        }
    }


    companion object {
        fun newInstance(group: Group) = InstallFragment(group)
    }
}
