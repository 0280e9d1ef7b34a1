/*
 * Shows a home's devices in a three-column grid, reloads that grid whenever the view model's local
 * device flow for homeId emits, and lets the user reorder devices by drag. The adapter's
 * long-click listener starts each drag and stores the start index in from and to. onMove reorders
 * the adapter's items and rewrites sortInt as the drag goes, updating to. clearView then hands the
 * moved range to setdevicesSort. Because rvAdapter and vibrator are set in initView, it must have
 * run before the flow emits or a drag begins.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.annotation.SuppressLint
import android.os.Vibrator
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.roomdevicelist.RoomDeviceListViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.extension.safeLaunch
import java.util.ArrayList
import java.util.Collections

class NewRoomHomeDeviceListFragment(val homeId: String) :
    BaseViewModelFragment<RoomDeviceListViewModel>() {

    var job: Job? = null
    lateinit var rvAdapter: NewIndexRoomHomeDeviceRVAdapter

    private var from = 0
    private var to = 0
    var vibrator: Vibrator? = null

    var itemTouchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // A holder at position items.size, one past the last device, gets no movement flags
            // and cannot be dragged.
            return if (viewHolder.layoutPosition == rvAdapter.items.size) {
                //控制对哪个方向的move或swipe事件进行监听
                makeMovementFlags(0, 0)
            } else {
                //判断是grid模式还是list模式，控制对哪个方向的move或swipe事件进行监听
                if (recyclerView.layoutManager is GridLayoutManager) {
                    // Swipe flags are 0 in both branches, so onSwiped is never triggered and stays
                    // empty.
                    makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    )
                } else {
                    makeMovementFlags(
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    )
                }
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Called repeatedly during one drag; each call moves a single item by bubbling it
            // through adjacent swaps.
            val fromPos = viewHolder.adapterPosition
            val toPos = target.adapterPosition
            // to keeps the latest target, while from keeps the drag's start index, so clearView
            // sees the whole move.
            to = toPos

            // Swap neighbouring items one step at a time and update their sort values
            if (fromPos < toPos) {

                // Example: [A,B,C,D], fromPos 1, toPos 3: i=1 gives B.sortInt 2, C.sortInt 1 and
                // [A,C,B,D]; i=2 gives B.sortInt 3, D.sortInt 2 and [A,C,D,B], so each sortInt
                // equals its new index.
                for (i in fromPos until toPos) {
                    val fromItem = rvAdapter.getItem(i)
                    val toItem = rvAdapter.getItem(i + 1)
                    fromItem.sortInt = i + 1
                    toItem.sortInt = i
                    Collections.swap(rvAdapter.items, i, i + 1)
                }
            } else if (fromPos >= toPos + 1) {
                for (i in fromPos downTo toPos + 1) {
                    val fromItem = rvAdapter.getItem(i)
                    val toItem = rvAdapter.getItem(i - 1)
                    fromItem.sortInt = i - 1
                    toItem.sortInt = i
                    Collections.swap(rvAdapter.items, i, i - 1)
                }
            }
            // A single notification covers the whole jump, since the list is already in its final
            // order.
            rvAdapter.notifyItemMoved(fromPos, toPos)
            return true
        }

        // Built-in long-press dragging is off because the adapter's long-click listener calls
        // startDrag itself and records the start index.
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun onSelectedChanged(
            viewHolder: RecyclerView.ViewHolder?,
            actionState: Int
        ) {
            super.onSelectedChanged(viewHolder, actionState)
            // onSelectedChanged also runs with a null holder when the drag ends, which this let
            // skips.
            viewHolder?.let {
                //触摸开始后设置条目背景的选中状态，背景只能是selector=true才有效目
                it.itemView.isSelected = true
                //触摸开始后震动一下
                vibrator!!.vibrate(100)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            //恢复背景选中状态（变为未选中）
            viewHolder.itemView.isSelected = false

            // A drag that ended where it started saves nothing.
            if (from == to) return

            // Collects the devices from start to final position, the ones whose sortInt changed.
            // Example: from 3, to 1 collects positions 3, 2, 1 in that descending order.
            val newList: MutableList<Device> = ArrayList()

            if (from < to) {
                for (i in from..to) {
                    newList.add(rvAdapter.getItem(i))
                }
            } else for (i in from downTo to) {
                newList.add(rvAdapter.getItem(i))
            }
            // The new order is saved asynchronously, after the list on screen already shows it.
            safeLaunch {
                viewModel.setdevicesSort(newList)

            }
        }
    }

    companion object {
        fun newInstance(homeId: String) = NewRoomHomeDeviceListFragment(homeId)
    }

    override fun getLayoutId(): Int {
        return R.layout.new_room_home_device_list_fragment
    }

    override fun bindListener() {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        // Needed by onSelectedChanged, which vibrates through a non-null assertion.
        vibrator = ContextCompat.getSystemService(context!!, Vibrator::class.java)!!

        rvAdapter = NewIndexRoomHomeDeviceRVAdapter(viewModel)
        // The device's switchState is updated before controlDeviceSwitch sends it.
        rvAdapter.onSwitchStateChangeListener = OnSwitchStateChangeListener { device, switchState ->
            device.switchState = switchState
            safeLaunch { viewModel.controlDeviceSwitch(device) }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_room_device).let {
            it.layoutManager =
                GridLayoutManager(context, 3)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_room_device).addItemDecoration(
            GridItemDecoration(
                context!!,
                9.5f,
                9.5f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            ).apply {
                setShowTop(true)
                setColumn(3)
            }
        )

        requireView().findViewById<RecyclerView>(R.id.rv_room_device).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.rv_room_device).adapter = rvAdapter


        val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_room_device))

        // Setting both from and to to index means a drag with no onMove leaves from == to, and
        // clearView skips saving.
        rvAdapter.setOnItemLongClickListener { holder: RecyclerView.ViewHolder, index: Int ->
            itemTouchHelper.startDrag(holder)
            from = index
            to = index
        }


    }

    override fun initData() {

        // Cancels any earlier collection so repeated initData calls don't leave two collectors
        // rewriting the adapter.
        job?.cancel()
        job = safeLaunch {
            viewModel.fetchLocalRoomHomeDeviceFlow(homeId).catch {

            }.collect {
                Log.d("initData: ", it.toString())
                Log.d("initData: ", it.size.toString())

                // Each emission replaces the whole list, sorted ascending by sortInt so it matches
                // the order saved after drags.
                rvAdapter.clear()
                rvAdapter.addAll(it.sortedBy { sensor -> sensor.sortInt })
                rvAdapter.notifyDataSetChanged()


            }

        }
    }

}
