/*
 * A bottom-anchored dialog with two vertical, snapping pickers: a mode list with three labels and
 * a minute list whose contents depend on the chosen mode. A selection changes either by tapping an
 * item or by flinging a list until it snaps. A tap selects the item, refills the minute list if
 * needed, and smooth-scrolls to it. A fling is handled when scrolling goes idle, where the snapped
 * child's position becomes the selection. The two click flags let the idle handler skip the scroll
 * that a tap itself started. Confirm returns the selected label and minute value.
 */
package pers.dpal.common.dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import pers.dpal.common.R
import pers.dpal.common.app.AppHelper
import pers.dpal.common.dialog.dialogadapter.HumanInfraredMinuteRVAdapter
import pers.dpal.common.dialog.dialogadapter.HumanInfraredModeRVAdapter
import pers.dpal.common.widget.CenterLayoutManager
import pers.dpal.common.widget.NewLinearItemDecoration

class HumanInfraredDialog : BaseDialogFragment<Any>() {

    /**
     * The setter is renamed for the JVM because its default name would have the same Function0
     * signature as the explicit setNegativeListener below.
     */
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }
    /**
     * Renamed for the same reason as negativeListener: the default setter would clash with
     * setPositiveListener on the JVM.
     */
    var positiveListener: ((String, Int) -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: (String, Int) -> Unit) { positiveListener = listener }

    /**
     * Kept as fields because the snap helpers' findSnapView and the click handlers'
     * smoothScrollToPosition both need the same manager instances.
     */
    var minutecenterLayoutManager: CenterLayoutManager? = null
    var modecenterLayoutManager: CenterLayoutManager? = null

    /**
     * Created with the dialog, so initView and bindListener fill and read the same adapters.
     */
    var minuteRVAdapter: HumanInfraredMinuteRVAdapter = HumanInfraredMinuteRVAdapter()
    var modeRVAdapter: HumanInfraredModeRVAdapter = HumanInfraredModeRVAdapter()

    /**
     * Set by a tap just before it starts a smooth scroll; the idle handler skips one re-selection
     * and then clears it.
     */
    private var mMinuteScrolledClick: Boolean = false//判断分钟是否是手动点击 | To determine whether the minute is manually clicked
    private var mModeScrolledClick: Boolean = false//判断模式是否是手动点击 | Check whether the mode is manually clicked
    private var mScreenHeight = 0
    override fun getLayoutId(): Int = R.layout.layout_human_infrared_dialog

    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT)

        modecenterLayoutManager = CenterLayoutManager(AppHelper.getContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_mode).layoutManager = modecenterLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_mode).addItemDecoration(
                NewLinearItemDecoration(39, 70, 70))

        mScreenHeight = resources.displayMetrics.heightPixels

        // LinearSnapHelper settles the nearest child onto the list's snap point after a fling; the
        // idle listener reads that child.
        val modePagerSnapHelper = LinearSnapHelper()
        modePagerSnapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_recycle_mode))
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_mode).adapter = modeRVAdapter

        minutecenterLayoutManager = CenterLayoutManager(AppHelper.getContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_minute).layoutManager = minutecenterLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_minute).addItemDecoration(
                NewLinearItemDecoration(39, 700, 70))

        mScreenHeight = resources.displayMetrics.heightPixels
        val pagerSnapHelper = LinearSnapHelper()
        pagerSnapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_recycle_minute))
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_minute).adapter = minuteRVAdapter

        modeRVAdapter.clear()
        modeRVAdapter.add("感应模式")
        modeRVAdapter.add("存在模式")
        modeRVAdapter.add("自定义模式")
        modeRVAdapter.notifyDataSetChanged()

        // The first minute list is the mode-0 set, so it matches the first mode label.
        minuteRVAdapter.clear()
        minuteRVAdapter.add(1)
        minuteRVAdapter.add(3)
        minuteRVAdapter.add(5)
        minuteRVAdapter.notifyDataSetChanged()

        //添加监听
        //Add listeners
        val rvModeScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //newState 有三种状态，0、1、2。0代表当前未滚动，1代表开始滚动，2代表正在滚动。
                // newState There are three states :0 , 1 and 2 . 0 represents the current unscrolled state, 1 represents the start of scrolling, and 2 represents the scrolling
                if (newState == 0) {
                    // Skipped when a tap already set the selection, so the snap result does not
                    // override it.
                    if (!mModeScrolledClick) {

                        // The selected mode is the layout position of the snapped child.
                        modeRVAdapter.setSelect(modePagerSnapHelper.findSnapView(modecenterLayoutManager)?.let {
                            recyclerView.getChildLayoutPosition(it)
                        }!!)

                        val modePos = modePagerSnapHelper.findSnapView(modecenterLayoutManager)?.let {
                            recyclerView.getChildLayoutPosition(it)
                        }!!
                        // Reset to index 0 before the list is replaced, so the index stays inside
                        // the new list. For example, index 200 in custom mode would be past the
                        // end of mode 0's three items.
                        minuteRVAdapter.setSelect(0)
                        // Mode 0 gives 1, 3, 5; mode 1 gives 30, 60, 120; mode 2 gives every value
                        // from 1 to 255.
                        when (modePos) {
                            0 -> {
                                minuteRVAdapter.clear()
                                minuteRVAdapter.add(1)
                                minuteRVAdapter.add(3)
                                minuteRVAdapter.add(5)
                                minuteRVAdapter.notifyDataSetChanged()
                            }

                            1 -> {
                                minuteRVAdapter.clear()
                                minuteRVAdapter.add(30)
                                minuteRVAdapter.add(60)
                                minuteRVAdapter.add(120)
                                minuteRVAdapter.notifyDataSetChanged()
                            }

                            2 -> {
                                minuteRVAdapter.clear()
                                // Custom mode holds 255 entries, and index i holds the value i +
                                // 1.
                                for (i in 1..255) {
                                    minuteRVAdapter.add(i)
                                }
                                minuteRVAdapter.notifyDataSetChanged()
                            }
                        }
                        modeRVAdapter.notifyDataSetChanged()
                    }
                    // Cleared on every idle state, so only the single scroll that follows a tap is
                    // ignored.
                    mModeScrolledClick = false
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_mode).addOnScrollListener(rvModeScrollListener)

        val rvMinuteScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //newState 有三种状态，0、1、2。0代表当前未滚动，1代表开始滚动，2代表正在滚动。
                // newState There are three states :0 , 1 and 2 . 0 represents the current unscrolled state, 1 represents the start of scrolling, and 2 represents the scrolling
                if (newState == 0) {
                    if (!mMinuteScrolledClick) {
                        // As with the mode list, the snapped child's layout position becomes the
                        // selected minute index.
                        minuteRVAdapter.setSelect(pagerSnapHelper.findSnapView(minutecenterLayoutManager)?.let {
                            recyclerView.getChildLayoutPosition(it)
                        }!!)
                        minuteRVAdapter.notifyDataSetChanged()
                    }
                    mMinuteScrolledClick = false
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_recycle_minute).addOnScrollListener(rvMinuteScrollListener)

    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            // The dialog is dismissed before the callback runs; if no listener is set, cancel only
            // closes it.
            negativeListener?.invoke()
        }

        requireView().findViewById<TextView>(R.id.tv_determine).setOnClickListener {
            dismiss()
            // Reads the items at the selected indices. For example, mode index 1 with minute index
            // 2 passes the second label and 120.
            positiveListener?.invoke(modeRVAdapter.getItem(modeRVAdapter.getSelect())!!,
                    minuteRVAdapter.getItem(minuteRVAdapter.getSelect())!!)
        }

        modeRVAdapter.setOnItemClickListener { _, i ->
            if (modeRVAdapter.getSelect() != i) {
                // The flag is set before the scroll starts, so the idle callback that this scroll
                // causes keeps the tapped index.
                mModeScrolledClick = true
                modeRVAdapter.setSelect(i)
                modeRVAdapter.notifyDataSetChanged()
                minuteRVAdapter.setSelect(0)
                when (i) {
                    0 -> {
                        minuteRVAdapter.clear()
                        minuteRVAdapter.add(1)
                        minuteRVAdapter.add(3)
                        minuteRVAdapter.add(5)
                        minuteRVAdapter.notifyDataSetChanged()
                    }

                    1 -> {
                        minuteRVAdapter.clear()
                        minuteRVAdapter.add(30)
                        minuteRVAdapter.add(60)
                        minuteRVAdapter.add(120)
                        minuteRVAdapter.notifyDataSetChanged()
                    }

                    2 -> {
                        minuteRVAdapter.clear()
                        for (i in 1..255) {
                            minuteRVAdapter.add(i)
                        }
                        minuteRVAdapter.notifyDataSetChanged()
                    }
                }
                // Scrolls the mode list to the tapped position, so the snapped item matches the
                // new selection.
                modecenterLayoutManager?.smoothScrollToPosition(requireView().findViewById(R.id.rv_recycle_mode), RecyclerView.State(), i)
            }

        }

        minuteRVAdapter.setOnItemClickListener { _, i ->
            if (minuteRVAdapter.getSelect() != i) {
                // This follows the mode-click pattern, but the minute list's contents stay the
                // same.
                mMinuteScrolledClick = true
                minuteRVAdapter.setSelect(i)
                minuteRVAdapter.notifyDataSetChanged()
                minutecenterLayoutManager?.smoothScrollToPosition(requireView().findViewById(R.id.rv_recycle_minute), RecyclerView.State(), i)
            }
        }

    }
}
