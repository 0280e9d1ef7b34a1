/*
 * Shows the current home's rooms in a two-column grid. The grid is fed by the view model's flow of
 * local rooms, so every change in the stored rooms replaces the whole list. Each emission becomes
 * RoomDelegate rows plus one row with a null room at the end. Taps on the room rows are not
 * handled here.
 */
package com.torbenix.module_home.ui.indexroomlist

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.RoomDelegate
import com.torbenix.module_home.ui.roommanage.RoomManageActivity
import kotlinx.coroutines.flow.catch
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils

/** The index tab's room cards of the current home, with a last card that opens room management. */
class IndexRoomListFragment : BaseViewModelFragment<IndexRoomListViewModel>() {

    companion object {
        fun newInstance() = IndexRoomListFragment()
    }

    private lateinit var rvAdapter: IndexRoomListRvAdapter

    override fun getLayoutId() = R.layout.fragment_index_room_list

    override fun initView() {
        rvAdapter = IndexRoomListRvAdapter(viewModel)
        requireView().findViewById<RecyclerView>(R.id.rv_index_room).apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = rvAdapter
        }
    }

    override fun initData() {
        safeLaunch {
            // Flow errors are swallowed, so the grid keeps its last list. Collection lasts as long
            // as the launching scope.
            viewModel.fetchLocalRooms().catch { }.collect { rooms ->
                // The last row is the manage entry, after every room.
                rvAdapter.setList(rooms.map { RoomDelegate(it) } + RoomDelegate(null))
            }
        }
    }

    override fun bindListener() {
        // Only the final row reacts, and only when IdsUtils.isFastClick() returns true.
        rvAdapter.setOnItemClickListener { _, position ->
            if (position == rvAdapter.itemCount - 1 && IdsUtils.isFastClick()) {
                startActivity(Intent(requireContext(), RoomManageActivity::class.java))
            }
        }
    }
}
