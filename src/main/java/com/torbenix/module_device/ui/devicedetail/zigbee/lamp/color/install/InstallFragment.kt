/*
 * Shows gear levels 0 to 5 in a horizontal, snapping RecyclerView, with a row of six TextViews
 * where one is highlighted and a number label, and sends the chosen level through the view model.
 * The starting level is parsed from the duration field of the device's JSON property. A level is
 * picked either by tapping a row or by dragging until the list settles, when the snapped row's
 * number is read. Both paths update the highlight and call updateGearProperty only when the level
 * differs from selectPosition. While the list scrolls, each row grows as it nears the horizontal
 * center.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.install

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.GearClass
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.NewLampViewModel
import com.torbenix.module_device.ui.temperature.gear.GalleryItemDecoration
import com.torbenix.module_device.ui.temperature.utils.LTconvertSceneUtils
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson

import kotlin.math.max
import kotlin.math.min

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.CenterLayoutManager

class InstallFragment(device: Device): BaseDeviceDetail1Fragment<NewLampViewModel>(device) {

    var centerLayoutManager: CenterLayoutManager? = null
    /**
     * Becomes true after a tap and false when a drag starts; if the list goes idle while it is
     * true, the idle handler leaves the selection alone because the tap has already applied it.
     */
    private var mScrolledClick = false

    /**
     * Scale bounds for rows: a row at or past an edge is drawn at 1.0 and a centered row at 1.25.
     */
    private val MIN_SCALE = 1.0f
    private val MAX_SCALE = 1.25f
    /**
     * Set in initView from the display width and used by onScrolled as the right edge when it
     * measures a row's distance to each side.
     */
    private var mScreenWidth: Int = 0
    private var mMinWidth = 0
    private var mMaxWidth: Int = 0

    // 数据适配器
    val rvAdapter: InstallAdapter =
        InstallAdapter()



    companion object {
        fun newInstance(device: Device) =
            InstallFragment(device)
    }

    override fun getLayoutId(): Int {
        return R.layout.install_fragment
    }

    override fun initView() {
        centerLayoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).layoutManager = centerLayoutManager
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).setItemViewCacheSize(0)
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).adapter = rvAdapter

        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.tv_recycle))

        //计算出缩放的尺寸范围
        mScreenWidth = resources.displayMetrics.widthPixels
        mMinWidth = LTconvertSceneUtils.dip2px(context, 40)
        mMaxWidth = LTconvertSceneUtils.dip2px(context, 100)

        // A null parse result falls back to a default DoubleColorTempProperty; duration is parsed
        // as an integer that serves as both the highlighted TextView index and the adapter
        // position.
        val nw = Gson().fromJson(mDevice.property, DoubleColorTempProperty::class.java)?: DoubleColorTempProperty()
        backgroundColor(Integer.parseInt(nw.duration))
        // Set before the rows are added and notifyDataSetChanged runs, so the first bind already
        // colors the stored level.
        rvAdapter.selectPosition =  Integer.parseInt(nw.duration)
        rvAdapter.clear()
        // Each row's textName equals its position, and the idle handler relies on this to turn the
        // snapped row's text back into a position.
        rvAdapter.add(GearClass(0, "0"))
        rvAdapter.add(GearClass(1, "1"))
        rvAdapter.add(GearClass(2, "2"))
        rvAdapter.add(GearClass(3, "3"))
        rvAdapter.add(GearClass(4, "4"))
        rvAdapter.add(GearClass(5, "5"))
        rvAdapter.notifyDataSetChanged()
        centerLayoutManager?.smoothScrollToPosition(requireView().findViewById<RecyclerView>(
            R.id.tv_recycle), RecyclerView.State(), rvAdapter.selectPosition)

        val dm = resources.displayMetrics
        // Side padding is half the screen width minus 25, so a 1080 px wide screen gives 515 on
        // each side.
        val padding = dm.widthPixels / 2 - 25
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).addItemDecoration(GalleryItemDecoration(37, padding, padding))

    }

    /**
     * Resets all six TextViews to the plain background, then highlights the one for level i and
     * writes i into the number label; a value outside 0 to 5 leaves all six plain but still shows
     * the number.
     */
    private fun backgroundColor(i: Int) {

        clearStyle()
        when (i) {
            0 -> requireView().findViewById<TextView>(R.id.ling).setBackgroundResource(R.drawable.bg_textview_blue)
            1 -> requireView().findViewById<TextView>(R.id.yi).setBackgroundResource(R.drawable.bg_textview_blue)
            2 -> requireView().findViewById<TextView>(R.id.er).setBackgroundResource(R.drawable.bg_textview_blue)
            3 -> requireView().findViewById<TextView>(R.id.san).setBackgroundResource(R.drawable.bg_textview_blue)
            4 -> requireView().findViewById<TextView>(R.id.si).setBackgroundResource(R.drawable.bg_textview_blue)
            5 -> requireView().findViewById<TextView>(R.id.wu).setBackgroundResource(R.drawable.bg_textview_blue)
        }
        requireView().findViewById<TextView>(R.id.number).text = i.toString()
    }

    private fun clearStyle() {
        requireView().findViewById<TextView>(R.id.ling).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.yi).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.er).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.san).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.si).setBackgroundResource(R.drawable.bg_textview_yuan)
        requireView().findViewById<TextView>(R.id.wu).setBackgroundResource(R.drawable.bg_textview_yuan)
    }


    override fun initData() {
        safeLaunch {
            viewModel.getAllHomeScene(mDevice.homeId)
        }
    }

    override fun bindListener() {
        rvAdapter.onItemClickListener =
            object : InstallAdapter.OnItemClickListener {
                override fun onItemClick(parent: RecyclerView.ViewHolder, position: Int) {
                    // Set even when the same item is tapped again, so the next idle state skips
                    // reading the snap view unless the user drags first.
                    mScrolledClick = true
                    // Tapping the row that is already selected only sets the flag, with no
                    // restyle, scroll or update.
                    if (rvAdapter.selectPosition != position) {
                        rvAdapter.selectPosition = position

                        backgroundColor(position)

                        // Rebinds every row so that the adapter recolors both the old and the new
                        // selection.
                        rvAdapter.notifyDataSetChanged()
                        centerLayoutManager?.smoothScrollToPosition(requireView().findViewById<RecyclerView>(
                            R.id.tv_recycle), RecyclerView.State(), position)
                        updateGearProperty(mDevice.id, position)
                    }
                }

            }

        // 监听滚动
        val mScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            // For each attached row, scale is the nearer side distance divided by the farther one,
            // mapped into 1.0 to 1.25. On a 1080 px screen, a row from 400 to 600 has sides of 400
            // and 480, giving 0.833 and a size of 1.208. A centered row gets 1.25, and a row
            // crossing either edge gets 1.0.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                for (i in 0 until recyclerView.childCount) {
                    val child = recyclerView.getChildAt(i) as LinearLayout
                    val lp = child.layoutParams as RecyclerView.LayoutParams
                    val leftPosition = child.left
                    val rightPosition = mScreenWidth - child.right
                    val scale: Float = if (leftPosition >= 0 && rightPosition >= 0) {
                        val maxDistance = max(leftPosition, rightPosition)
                        1.0f * min(leftPosition, rightPosition) / maxDistance
                    } else {
                        0f
                    }
                    val scaleValue = MIN_SCALE + Math.abs(scale) * (MAX_SCALE - MIN_SCALE);
                    child.scaleY = scaleValue
                    child.scaleX = scaleValue
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Starting a drag clears the tap flag, so the settle that follows is read from the
                // snapped row.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mScrolledClick = false
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!mScrolledClick) {
                        // A new LinearSnapHelper finds the row nearest the center through
                        // centerLayoutManager; each row is expected to be a LinearLayout whose
                        // first child is a LinearLayout holding the value TextView and then the
                        // label TextView.
                        val snapView = LinearSnapHelper().findSnapView(centerLayoutManager) as LinearLayout
                        val tvLayout = snapView.getChildAt(0) as LinearLayout
                        val tv_gear_value = tvLayout.getChildAt(0) as TextView
                        val tv_gear_text = tvLayout.getChildAt(1) as TextView
                        // The snapped row's number picks the highlighted TextView and, because
                        // text equals position, becomes selectPosition; the device is updated only
                        // when that value changed.
                        backgroundColor(Integer.parseInt(tv_gear_value.text.toString()))
                        tv_gear_value.setTextColor(Color.parseColor("#2D58C9"))
                        tv_gear_text.setTextColor(Color.parseColor("#2D58C9"))
                        if (rvAdapter.selectPosition != Integer.parseInt(tv_gear_value.text.toString())){
                            rvAdapter.selectPosition = Integer.parseInt(tv_gear_value.text.toString())
                            updateGearProperty(mDevice.id, rvAdapter.selectPosition)
                        }

                        // Recolors the rows on screen directly: any row whose number differs from
                        // selectPosition gets the unselected color, while the snapped row keeps
                        // the selected color set above.
                        for (i in 0 until recyclerView.childCount) {
                            val child = recyclerView.getChildAt(i) as LinearLayout
                            val ll = child.getChildAt(0) as LinearLayout
                            val tv_gear_value = ll.getChildAt(0) as TextView
                            val tv_gear_text = ll.getChildAt(1) as TextView
                            if (rvAdapter.selectPosition != Integer.parseInt(tv_gear_value.text.toString())){
                                tv_gear_value.setTextColor(Color.parseColor("#B9CDE4"))
                                tv_gear_text.setTextColor(Color.parseColor("#B9CDE4"))
                            }
                        }



                    }
                    // Cleared on every idle state, so a tap's flag suppresses only the one settle
                    // that follows it.
                    mScrolledClick = false
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.tv_recycle).addOnScrollListener(mScrollListener)
    }

    /**
     * Sends the level remotely through the view model, shows a toast only when the response
     * reports success, then writes the level to the local property whether or not the remote call
     * succeeded.
     */
    fun updateGearProperty( deviceId: String, gearValue: Int) {
        safeLaunch {
            val response = viewModel.updateRemoteGear(deviceId, gearValue)
            if (response.success) {
                ToastUtils.showToast("设置成功")
            }
            viewModel.updateLocalProperty(deviceId, gearValue)
        }
    }



}
