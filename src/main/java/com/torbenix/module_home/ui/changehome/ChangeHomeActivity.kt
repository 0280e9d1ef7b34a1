/*
 * Shows the user's homes in a vertical list: tapping a row makes it the current home, and dragging
 * a row reorders the list. A long click starts the drag and records the start position in from.
 * The touch callback swaps rows step by step and renumbers each home's sort. On release, it sends
 * the rows whose order changed to the view model. The last row is not a home: it cannot be dragged
 * or dropped onto, and tapping it opens home management.
 */
package com.torbenix.module_home.ui.changehome

import android.content.Intent
import android.os.Vibrator
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.HomeDelegate
import com.torbenix.module_home.ui.homemanage.HomeManageActivity
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import java.util.Collections

/**
 * 切换家庭页面
 */
class ChangeHomeActivity : BaseViewModelActivity<ChangeHomeViewModel>() {

    /** 拖动来源 */
    var from: Int = 0

    /** 拖动目标 */
    var to: Int = 0

    /* 震动 */
    var vibrator: Vibrator? = null

    /* recycler view 适配器 */
    val rvAdapter = ChangeHomeRVAdapter()

    /* recycler view 适配器 drag 回调（切换家庭拖动回调） */
    private var itemTouchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {

        // The last position gets no movement flags, so it stays fixed. Other rows move up and down
        // under the NewLinearLayoutManager set in initView, or left and right under any other
        // manager. Swipe flags are always 0, so no swipe is recognized.
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            return if (viewHolder.layoutPosition == rvAdapter.items.size - 1) {
                ItemTouchHelper.Callback.makeMovementFlags(0, 0)
            } else {
                if (recyclerView.layoutManager is NewLinearLayoutManager) {
                    // 上下滑动
                    ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                        0
                    )
                } else {
                    // 左右滑动
                    ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    )
                }
            }
        }

        // With built-in long-press drag off, startDrag in the adapter's long-click listener is the
        // only way a drag begins, and that is also where from and to are reset.
        override fun isLongPressDragEnabled(): Boolean = false

        // Here from is a local holding the dragged row's current position, not the field. Only the
        // target is copied to the field, so clearView knows where the drag ended.
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            // Moves onto or past the last row are rejected, so the fixed entry keeps the final
            // position.
            if (to >= rvAdapter.items.size - 1) {
                return false
            }
            // 保存拖动目标
            this@ChangeHomeActivity.to = to
            // 逐项交换相邻两项并互换排序
            if (from < to) {
                // Moving down swaps neighbouring pairs and gives each home its new index as sort.
                // For from 1 to 3, the dragged home ends at 3 with sort 3, and the two homes it
                // passed shift to 1 and 2.
                for (action in from until to) {
                    val val1 = rvAdapter.getItem(action)
                    val val2 = rvAdapter.getItem(action + 1)
                    val1.home?.run { sort = action + 1 }
                    val2.home?.run { sort = action }
                    Collections.swap(rvAdapter.items, action, action + 1)
                }
            } else {

                // Moving up mirrors this: from 4 to 2, the dragged home ends at 2 with sort 2, and
                // the passed homes get sorts 3 and 4.
                for (action in from downTo to + 1) {
                    val val1 = rvAdapter.getItem(action)
                    val val2 = rvAdapter.getItem(action - 1)
                    val1.home?.run { sort = action - 1 }
                    val2.home?.run { sort = action }
                    Collections.swap(rvAdapter.items, action, action - 1)
                }
            }

            rvAdapter.notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        // A non-null holder means a drag has just begun. Vibration relies on initView having set
        // vibrator.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (viewHolder != null) {
                viewHolder.itemView.isSelected = true
                vibrator!!.vibrate(100)
            }
        }

        // Runs on drop. from is the position recorded at long click and to is the last accepted
        // target, so together they span every row whose sort changed.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.isSelected = false
            // 如果来源和目标一致，则不更新家庭排序
            if (from == to) return
            // Collects the rows in drag order, for example 1, 2, 3 for a drag from 1 to 3, or 3,
            // 2, 1 for a drag from 3 to 1, and saves them in a coroutine.
            val settingList = mutableListOf<HomeDelegate>()
            if (from < to) {
                for (action in from..to) {
                    settingList.add(rvAdapter.getItem(action))
                }
                safeLaunch {
                    viewModel.setUserFamilyAssociationsSort(settingList)
                }
            } else {
                for (action in from downTo to) {
                    settingList.add(rvAdapter.getItem(action))
                }
                safeLaunch {
                    viewModel.setUserFamilyAssociationsSort(settingList)
                }
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_change_home

    override fun initView() {
        // 初始化震动
        vibrator = ContextCompat.getSystemService(AppHelper.getContext(), Vibrator::class.java)!!
        // 初始化 recycler view
        findViewById<RecyclerView>(R.id.rv_home).run {
            layoutManager = NewLinearLayoutManager(this@ChangeHomeActivity)
            adapter = rvAdapter
            addItemDecoration(
                LinearItemDecoration(
                    this@ChangeHomeActivity,
                    12f,
                    ResourcesCompat.getColor(this@ChangeHomeActivity.resources, android.R.color.transparent, null),
                    12f
                ).apply { setShowTop(true) })
        }
        // 初始化 drag 回调
        val helper = ItemTouchHelper(itemTouchCallback)
        helper.attachToRecyclerView(findViewById(R.id.rv_home))
        // Both fields are set to the pressed position, so a drag released without moving leaves
        // them equal and nothing is saved.
        rvAdapter.setOnItemLongClickListener { holder, position ->
            helper.startDrag(holder)
            from = position
            to = position
        }

    }

    override fun initData() {
        // Equal consecutive lists are dropped, and errors are only logged. Each new list replaces
        // the adapter data with a full refresh.
        safeLaunch {
            viewModel.fetchLocalHomes()
                .distinctUntilChanged() { old, new -> old == new }
                .catch { Log.d("error: ", "请求本地家庭异常") }
                .collect {
                    rvAdapter.setList(it)
                    rvAdapter.notifyDataSetChanged()
                }
        }
    }

    override fun bindListener() {
        // Positions below itemCount - 1 are homes. The last position opens home management and
        // leaves this screen open.
        rvAdapter.setOnItemClickListener { holder, pos ->
            if (pos < rvAdapter.itemCount - 1) {
                val homeId = rvAdapter.getItem(pos).home!!
                rvAdapter.homeId = homeId.id
                rvAdapter.notifyDataSetChanged()
                // The id is stored under "home_id" and also under the home's userId as key. The
                // screen then returns RESULT_OK and closes.
                SPUtil.putString("home_id", homeId.id)
                Log.d("bindListener: ", SPUtil.getString("home_id"))
                val userId = homeId.userId
                SPUtil.putString(userId, homeId.id)
                setResult(RESULT_OK)
                finish()
            } else {
                startActivity(Intent(this@ChangeHomeActivity, HomeManageActivity::class.java))
            }
        }
    }

}
