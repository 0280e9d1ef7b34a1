/*
 * Shows one home's rooms in a list where rows can be swiped to delete, tapped to open, and dragged
 * to reorder, and keeps the list in step with the view model. preInitView must set homeId before
 * initView and initData use it. initData starts a remote fetch and then fills the adapter from the
 * local room flow. A long press starts a drag through an ItemTouchHelper. The fields from and to
 * record the dragged span so clearView can pass the affected rooms to setRoomsSort.
 */
package com.torbenix.module_home.ui.roommanage

import android.content.Intent
import android.os.Vibrator
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.DOWN
import androidx.recyclerview.widget.ItemTouchHelper.LEFT
import androidx.recyclerview.widget.ItemTouchHelper.RIGHT
import androidx.recyclerview.widget.ItemTouchHelper.UP
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.RoomDelegate
import com.torbenix.module_home.ui.addroom.AddRoomActivity
import com.torbenix.module_home.ui.roomdetail.RoomDetailActivity
import com.torbenix.service_home.db.entity.Room
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import java.util.Collections
import kotlinx.android.synthetic.main.activity_room_manage.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class RoomManageActivity : BaseViewModelActivity<RoomManageViewModel>() {
    override fun getLayoutId() = R.layout.activity_room_manage
    private val rvAdapter = RoomManageRvAdapter()
    /**
     * Adds one right-side delete item to each row: an icon 54dp wide on a red background. The
     * height -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the item fills the row
     * height.
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { _: SwipeMenu?, rightMenu: SwipeMenu?, _: Int ->
        val items = SwipeMenuItem(this)
        items.setImage(R.drawable.icon_delete)
        items.setWidth(DensityUtil.dp2px(54f))
        items.setHeight(-1)
        items.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.red, null))
        rightMenu?.addMenuItem(items)
    }
    /**
     * Set in preInitView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var homeId: String

    override fun preInitView() {
        // The "homeid" intent extra takes priority, and the stored "home_id" preference is used
        // only when that extra is absent.
        homeId = intent.getStringExtra("homeid")
            ?: SPUtil.getString("home_id")

    }

    override fun initView() {
        rv_room.setSwipeMenuCreator(mSwipeMenuCreator)
        // Must be assigned before any drag starts, because onSelectedChanged dereferences it with
        // !!.
        vibrator = ContextCompat.getSystemService(AppHelper.context, Vibrator::class.java)!!
        //监听侧滑菜单点击
        rv_room.setOnItemMenuClickListener { bridge, position ->
            bridge.closeMenu()
            // The menu position indexes the adapter directly. The item must be a RoomDelegate with
            // a non-null room, or the cast or the !! throws.
            deleteRoom((rvAdapter.getItem(position) as RoomDelegate).room!!)
        }
        rv_room.setOnItemClickListener { _, position ->
            startActivity(
                Intent(this@RoomManageActivity, RoomDetailActivity::class.java).putExtra(
                    "room",
                    (rvAdapter.getItem(position) as RoomDelegate).room
                )
            )
        }
        rv_room.layoutManager = NewLinearLayoutManager(this)
        rv_room.adapter =rvAdapter
        rv_room.addItemDecoration(LinearItemDecoration(this, 1f, ResourcesCompat.getColor(resources, R.color.grey4, null)))
        val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(rv_room)
        // Long press is the only way to start a drag, since isLongPressDragEnabled returns false.
        // Setting from and to to the pressed position lets clearView ignore a press that never
        // moved.
        rvAdapter.setOnItemLongClickListener { viewholder, position ->
            itemTouchHelper.startDrag(
                viewholder
            )
            from = position
            to = position
        }

    }

    override fun initData() {
        safeLaunch {
            // Errors from the remote fetch are discarded and its values are ignored; the list is
            // filled only by the local flow started next.
            viewModel.fetchRooms(homeId).catch { }.collect { }
        }
        fetchLocalRooms()

    }

    override fun bindListener() {
        tb_title.setOnRightIconClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightIconClickListener
            }
            if (IdsUtils.isFastClick()) {
                startActivity(
                    Intent(
                        this@RoomManageActivity,
                        AddRoomActivity::class.java
                    ).putExtra("homeid", homeId)
                )
            }
        }
    }

    private fun fetchLocalRooms(){
        safeLaunch {
            // The local query runs on IO, and each emission replaces the whole list through
            // showRoomList.
            viewModel.fetchLocalRooms(homeId).flowOn(Dispatchers.IO).collect { rooms ->
                showRoomList(rooms)
            }
        }

    }

    private fun showRoomList(rooms: List<RoomDelegate>){
        // An empty result still clears the adapter, so rooms that were removed disappear from the
        // screen.
        if (rooms.isNullOrEmpty()){
            rvAdapter.clear()
            rvAdapter.notifyDataSetChanged()
            return
        }
        rvAdapter.clear()
        rvAdapter.addAll(rooms)
        rvAdapter.notifyDataSetChanged()
    }

    private fun deleteRoom(room: Room) {
        // Deletion is refused for shared homes, the same check the add button makes, because the
        // swipe menu reaches this method on its own.
        if (SPUtil.getBoolean("id_shared_home", false)) {
            ToastUtils.showToast("分享家庭没有该权限")
            return
        }
        safeLaunch {
            // The deletion is requested first, and the local rooms are queried again afterwards,
            // with the loading dialog shown from the start of that flow until it completes.
            viewModel.deleteRoom(room)
            viewModel.fetchLocalRooms(homeId)
                .onStart { showLoadingDialog() }
                .onCompletion { dismissLoadingDialog() }
                .flowOn(Dispatchers.IO)
                .collect {
                    showRoomList(it)
                }
        }
    }

    var vibrator: Vibrator? = null
    private var itemTouchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // A holder whose layout position equals the item count gets no flags and cannot move.
            // Real rows, at positions 0 to size-1, get flags based on the layout manager.
            return if (viewHolder.layoutPosition == rvAdapter.items.size) {
                makeMovementFlags(0, 0)
            } else {
                val dragFlags = if (recyclerView.layoutManager is NewLinearLayoutManager) {
                        /*上下拖动*/
                    UP or DOWN
                } else {
                    LEFT or RIGHT
                }
                //滑动选项，当前是返回0，什么都不支持
                val swipeFlags = 0
                makeMovementFlags(dragFlags, swipeFlags)
            }
        }

        // 从from位置移动到to位置
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // 获取from位置
            val fromPosition = viewHolder.adapterPosition
            // 获取to位置
            val toPosition = target.adapterPosition
            // from keeps the long-press position, while to follows the latest target, so clearView
            // sees the whole span of the drag.
            to = toPosition
            // Each adjacent swap sets the pair's sort values to their new positions. Example:
            // moving from 1 to 3 swaps 1↔2 and then 2↔3, and after each swap the item at position
            // i has sort i and the item at i+1 has sort i+1.
            if (fromPosition < toPosition) {
                // 把列表中的数据依次下移
                for (i in fromPosition until toPosition) {
                    (rvAdapter.getItem(i) as RoomDelegate).room?.sort = i + 1
                    rvAdapter.getItem(i + 1).room?.sort = i
                    Collections.swap(rvAdapter.items, i, i + 1)
                }
            } else {
                // 把列表中的数据一次上移
                for (i in fromPosition downTo toPosition + 1) {
                    (rvAdapter.getItem(i) as RoomDelegate).room?.sort = i - 1
                    rvAdapter.getItem(i - 1).room?.sort = i
                    Collections.swap(rvAdapter.items, i, i - 1)
                }
            }
            Log.d(
                "onMove" + "fromPosition: ",
                (rvAdapter.getItem(fromPosition) as RoomDelegate).room!!.name
            )
            Log.d(
                "onMove" + "toPosition: ",
                (rvAdapter.getItem(toPosition) as RoomDelegate).room!!.name
            )
            // item在数据集合中发生了位置交换
            rvAdapter.notifyItemMoved(fromPosition, toPosition)
            // 这里一定要返回true，否则我们的操作不会有任何反应
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        // 拖拽选中
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // ItemTouchHelper also calls this with a null holder when a drag ends, so the
            // highlight and the vibration happen only when a row is picked up.
            if (viewHolder != null) {
                viewHolder.itemView.isSelected = true // 设置item的选中效果
                vibrator!!.vibrate(100) // 震动100毫秒
            }
        }

        // 拖拽释放
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.isSelected = false // 清除item的选择效果
            // A drop at the starting position changes no sort values.
            if (from == to) {
                return
            }
            // Only the rows between from and to, inclusive, had their sort changed. Example: a
            // drag from 4 to 1 collects positions 4, 3, 2 and 1 and hands them to setRoomsSort.
            val rooms = ArrayList<RoomDelegate>()
            if (from < to) {
                for (i in from..to) {
                    rooms.add(rvAdapter.getItem(i))
                }
                safeLaunch {
                    viewModel.setRoomsSort(rooms)
                }
            } else {
                for (i in from downTo to) {
                    rooms.add(rvAdapter.getItem(i))
                }
            }

            safeLaunch {
                viewModel.setRoomsSort(rooms)
            }

        }

    }


    /**
     * Overwritten by each long press and by onMove, and read only in clearView.
     */
    var from = 0
    var to = 0

    /**
     * Wraps the shared loading dialog used around the re-query in deleteRoom.
     */
    private fun showLoadingDialog() = CommonLoadingDialog.show(this)

    private fun dismissLoadingDialog() = CommonLoadingDialog.dismiss()
}
