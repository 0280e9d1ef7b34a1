/*
 * Handles drag-to-reorder for the room device list. The last adapter item cannot be dragged or
 * used as a drop target. Each drag step swaps neighbouring items and sets their sortInt to their
 * new index. onMove records the latest target in the fragment's to field. When the drag ends,
 * clearView compares it with from and passes the items in that range to a forward or backward job.
 */
package com.torbenix.module_device.ui.roomdevicelist

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.ui.roomdevicelist.newroomdevicelist.NewRoomDeviceListFragment
import com.torbenix.service_device.db.entity.Device

import java.util.Collections

import pers.dpal.common.extension.safeLaunch

class RoomDeviceListItemTouchCallback(val fragment: NewRoomDeviceListFragment) :
    ItemTouchHelper.Callback() {
    /**
     * Long press does not start a drag, so a drag must be started by calling
     * ItemTouchHelper.startDrag.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        when {
            // The last position gets no flags, so it stays fixed at the end.
            viewHolder.layoutPosition == fragment.rvAdapter.items.size - 1 -> {
                return makeMovementFlags(0, 0)
            }
            recyclerView.layoutManager is GridLayoutManager -> {
                // 如果可滑动的话就支持四个方向
                val dragFlag = ItemTouchHelper.LEFT or ItemTouchHelper.UP or
                        ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
                // 构造出拖曳的标记
                return makeMovementFlags(dragFlag, 0)
            }
            else -> {
                // 如果可滑动的话就支持2个方向
                val dragFlag = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                // 构造出拖曳的标记
                return makeMovementFlags(dragFlag, 0)
            }
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // With 5 items, a target of 4 or more is refused and the item stays put.
        if (toPosition >= fragment.rvAdapter.items.size - 1) {
            return false
        }
        fragment.to = toPosition
        // Moving from 1 to 3 swaps pairs (1,2), then (2,3), so the dragged item ends at 3 and
        // every swapped item's sortInt matches its index.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                fragment.rvAdapter.getItem(i).sortInt = i + 1
                fragment.rvAdapter.getItem(i + 1).sortInt = i
                Collections.swap(fragment.rvAdapter.items, i, i + 1)
            }
        } else {
            // This mirrors the downward loop: moving from 3 to 1 swaps (3,2), then (2,1).
            for (i in fromPosition downTo toPosition + 1) {
                fragment.rvAdapter.getItem(i).sortInt = i - 1
                fragment.rvAdapter.getItem(i - 1).sortInt = i
                Collections.swap(fragment.rvAdapter.items, i, i - 1)
            }
        }
        // One move notification describes the net change even when several swaps ran.
        fragment.rvAdapter.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder != null) {
            // Marks the dragged view so selected-state styling applies; clearView resets it.
            viewHolder.itemView.isSelected = true
            // 震动提醒
            fragment.vibrator!!.vibrate(100)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.isSelected = false
        // No net move, so no update job is launched.
        if (fragment.from == fragment.to) {
            return
        }
        // Items are gathered inclusively in drag direction, so from 1 to 3 gives the items at 1,
        // 2, 3.
        val list = mutableListOf<Device>()
        if (fragment.from < fragment.to) {
            for (i in fragment.from..fragment.to) {
                list.add(fragment.rvAdapter.getItem(i))
            }
            fragment.safeLaunch(ClearViewForward(this, list))
        } else {
            // From 3 to 1, the items at 3, 2, 1 go to the backward job.
            for (i in fragment.from downTo fragment.to) {
                list.add(fragment.rvAdapter.getItem(i))
            }
            fragment.safeLaunch(ClearViewBackward(this, list))
        }
    }


}
