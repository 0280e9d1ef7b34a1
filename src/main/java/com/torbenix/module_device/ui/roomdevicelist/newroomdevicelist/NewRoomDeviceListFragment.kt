/*
 * Shows one room's devices in a three-column grid and lets the user long-press a device to drag it
 * into a new order. initData collects the room's device flow from the view model and rebuilds the
 * adapter on each emission. It sorts by sortInt and then appends one extra trailing Device. The
 * touch callback never lets that trailing item move, and never lets another item be dropped onto
 * its slot. During a drag, onMove renumbers sortInt and swaps adapter items step by step;
 * clearView then sends the affected range to the view model to be saved.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomdevicelist

import android.os.Vibrator

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.roomdevicelist.NewIndexRoomDeviceRVAdapter
import com.torbenix.module_device.ui.roomdevicelist.RoomDeviceListViewModel
import com.torbenix.service_device.db.entity.Device

import java.util.Collections

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.extension.safeLaunch

class NewRoomDeviceListFragment(val roomId: String, val roomName: String) : BaseViewModelFragment<RoomDeviceListViewModel>()  {
    lateinit var rvAdapter: NewIndexRoomDeviceRVAdapter
    companion object{
        fun newInstance(roomId: String,roomName: String) =
            NewRoomDeviceListFragment(roomId,roomName)
    }
    var job: Job? = null
    var vibrator: Vibrator? = null
    /**
     * from and to are the adapter positions where the current drag started and where it last
     * landed. The long-click listener resets both, onMove advances to, and clearView reads both.
     */
    var from = 0
    var to = 0
    override fun getLayoutId(): Int =R.layout.new_room_device_list_fragment
    override fun bindListener() {}
    override fun initView() {
        val mContext = this.requireContext()
        vibrator = ContextCompat.getSystemService(
            mContext, Vibrator::class.java
        )!!
        rvAdapter = NewIndexRoomDeviceRVAdapter(viewModel,roomId,roomName)

        val gridLayoutManager  = GridLayoutManager(mContext, 3)

        requireView().findViewById<RecyclerView>(R.id.rv_room_device).run {
            this.layoutManager = gridLayoutManager
            val decoration = GridItemDecoration(requireContext(), 9.5f, 9.5f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
            decoration.setShowTop(true)
            decoration.setColumn(3)
            addItemDecoration(decoration)
            itemAnimator = null
            adapter = rvAdapter
        }
        val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_room_device))
        // Long-press dragging is turned off in the callback, so a drag starts only here. This is
        // also why from and to are always set before onMove runs.
        rvAdapter.setOnItemLongClickListener { holder, position ->

            itemTouchHelper.startDrag(holder)
            from = position
            to = position

        }

    }

    override fun initData() {
        // Cancelling the previous job keeps a repeated initData from leaving two collectors that
        // would each rebuild the same adapter.
        job?.cancel()
        job = safeLaunch {
            viewModel.fetchLocalRoomDeviceFlow(roomId)
                .catch { }.collect {
                    // Each emission replaces the whole list, so in-memory sortInt changes from a
                    // drag are overwritten by whatever the flow emits next. An upstream error is
                    // caught, and collection then stops without touching the list.
                    rvAdapter.clear()
                    val newList = it.sortedWith(compareBy {it.sortInt })
                    rvAdapter.addAll(newList)
                    // This Device is added after the sorted devices, so it always takes the last
                    // adapter position. getMovementFlags and onMove treat that position as fixed.
                    val device = Device("","", null, null, null, null, null, null, null, null, null, null,
                        1,0L, 0L,null,null,0L,0L,null,null,0,null,null,0f,null,null,null
                        ,null,null,null,0,null,null,null,null)

                    rvAdapter.add( device )
                    rvAdapter.notifyDataSetChanged()
                }
        }

    }
    var itemTouchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
        //设置拖动的方向，最后一项不可拖动
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // The last position gets no flags, so it can be neither dragged nor swiped.
            return if (viewHolder.layoutPosition == rvAdapter.items.size - 1) {
                makeMovementFlags(0, 0)
            } else {
                val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN or ItemTouchHelper.UP // flag如果值是0，相当于这个功能被关闭
                } else {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT // flag如果值是0，相当于这个功能被关闭
                }
                makeMovementFlags(dragFlags, 0)
            }
        }

        //拖动的时候回调
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            //得到当拖拽的viewHolder的Position
            val fromPosition = viewHolder.adapterPosition
            //拿到当前拖拽到的item的viewHolder
            val toPosition = target.adapterPosition

            // 不允许移动到最后一个位置
            if (toPosition >= rvAdapter.items.size - 1) {
                return false
            }
            to = toPosition
            // Each adjacent swap also renumbers sortInt to match the new indices. Example: from 1
            // to 3 gives the steps i=1 and i=2. The dragged item ends at index 3 with sortInt 3,
            // and the items that were at 2 and 3 move to 1 and 2 with matching sortInt.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    val fromDevice = rvAdapter.getItem(i)
                    val toDevice = rvAdapter.getItem(i + 1)
                    fromDevice.sortInt = i + 1
                    toDevice.sortInt = i
                    Collections.swap(rvAdapter.items, i, i + 1)//更新数据源
                }
            } else {
                // This is the mirror case for dragging toward the start. Items in between shift up
                // by one, and each gets sortInt i.
                for (i in fromPosition downTo toPosition + 1) {
                    val fromDevice = rvAdapter.getItem(i)
                    val toDevice = rvAdapter.getItem(i - 1)
                    fromDevice.sortInt = i - 1
                    toDevice.sortInt = i

                    Collections.swap(rvAdapter.items, i, i - 1)//更新数据源
                }
            }

            rvAdapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        //当长按选中item的时候
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // ItemTouchHelper passes a null holder when the drag ends, so the highlight and the
            // vibration happen only when an item is picked up.
            super.onSelectedChanged(viewHolder, actionState)
            if (viewHolder != null) {
                //改变选中时候的颜色
                viewHolder.itemView.isSelected = true
                vibrator!!.vibrate(100)
            }
        }

        //当用户松开拖动，重绘item
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.isSelected = false
            // If the drop position equals the start position, nothing is saved.
            if (from == to) return
            // Only the inclusive range between from and to changed its sortInt values, so only
            // those devices are sent to setdevicesSort. The list runs from from toward to in
            // either direction.
            val list=  mutableListOf<Device>()
            if (from < to){
                for (i in from..to){
                    list.add( rvAdapter.getItem(i))
                }
                safeLaunch {
                    viewModel.setdevicesSort(list)
                }
            } else {
                for (i in from downTo to){
                    list.add( rvAdapter.getItem(i))
                }
                safeLaunch {
                    viewModel.setdevicesSort(list)
                }
            }

        }
    }
}
