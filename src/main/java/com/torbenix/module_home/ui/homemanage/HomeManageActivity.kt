/*
 * Shows the user's homes in two lists, reading each home's appUserHomeRelation so that 0 goes to
 * the own list and any other value to the shared list. The activity also lets the user add a home,
 * open a home's detail screen, cancel a share, and reorder own homes by dragging. initData
 * collects the view model's local home flow and rebuilds both adapters on each distinct emission.
 * A drag starts from the long-click listener set in initView, which records from and to. onMove
 * then swaps sort values and entries step by step, and clearView passes the affected range to the
 * view model when the drag ends.
 */
package com.torbenix.module_home.ui.homemanage

import android.content.Intent
import android.os.Vibrator
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_home.R
import com.torbenix.module_home.ui.homedetail.HomeDetailActivity
import com.torbenix.service_home.db.entity.Home

import kotlinx.android.synthetic.main.activity_home_manage.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.widget.titlebar.TitleBar

import java.util.Collections

class HomeManageActivity : BaseViewModelActivity<HomeManageViewModel>() {

    /**
     * Makes addHome ignore new requests while one register flow is running; it is cleared on both
     * completion and error.
     */
    var addHomeing: Boolean = false


    /**
     * Start and current target positions of the active drag: the long click sets both, onMove
     * updates to, and clearView reads both to choose which homes to save.
     */
    var from = 0
    var to = 0
    var vibrator: Vibrator? = null

    //我的家庭列表适配器
    val ownRVAdapter = OwnHomeRVAdapter()

    //共享家庭列表适配器
    val sharedRVAdapter = SharedHomeRVAdapter()
    override fun getLayoutId() = R.layout.activity_home_manage

    override fun initView() {
        // The non-null assertion throws if the service cannot be obtained; the value is used by
        // onSelectedChanged when a row is picked up.
        vibrator = ContextCompat.getSystemService(
            AppHelper.getContext(),
            Vibrator::class.java
        )!!

        rv_own_home.layoutManager = NewLinearLayoutManager(this)
        rv_own_home.adapter = ownRVAdapter
        rv_own_home.addItemDecoration(
            LinearItemDecoration(
                this,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey6, null)
            )
        )

        rv_shared_home.layoutManager = NewLinearLayoutManager(this)
        rv_shared_home.adapter = sharedRVAdapter
        rv_shared_home.addItemDecoration(
            LinearItemDecoration(
                this,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey6, null)
            )
        )
        // The touch helper is attached only to the own list, so shared homes cannot be reordered.
        val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(rv_own_home)
        // isLongPressDragEnabled returns false, so this listener is what starts a drag; setting
        // from and to to the same position means a drop in place is skipped by clearView.
        ownRVAdapter.setOnItemLongClickListener { vh, pos ->
            itemTouchHelper.startDrag(vh)
            from = pos
            to = pos
        }
    }


    override fun initData() {
        safeLaunch {
            viewModel.fetchLocalHomes()
                .distinctUntilChanged { old, new -> old == new }
                .catch {
                    Log.d("error: ", "请求本地家庭异常")
                }.collect { value ->
                    ownRVAdapter.clear()
                    sharedRVAdapter.clear()
                    value.forEach {
                        if (it.appUserHomeRelation == 0) ownRVAdapter.add(
                            it
                        ) else
                            sharedRVAdapter.add(it)
                    }
                    ownRVAdapter.notifyDataSetChanged()
                    sharedRVAdapter.notifyDataSetChanged()
                }
        }
    }

    override fun bindListener() {
        tb_title.setOnRightIconClickListener {
            // The dialog opens only when isFastClick returns true; otherwise the tap is ignored.
            if (!IdsUtils.isFastClick()) return@setOnRightIconClickListener
            val simpleEditDialog = SimpleEditDialog(
                title = getString(R.string.home_manage_add_home),
                content = "",
                negative = getString(R.string.common_cancel),
                positive = getString(R.string.common_sure2)
            )
            simpleEditDialog.setNegativeListener { simpleEditDialog.dismiss() }
            // The listener receives the entered name, starts the add, and closes the dialog
            // without waiting for the result.
            simpleEditDialog.setPositiveListener { name ->
                addHome(name)
                simpleEditDialog.dismiss()
            }
            simpleEditDialog.show(supportFragmentManager, "add_home")
        }
        ownRVAdapter.setOnItemClickListener { _, pos ->
            if (!IdsUtils.isFastClick()) return@setOnItemClickListener
            val intent = Intent(this, HomeDetailActivity::class.java)
            Log.d("bindListener: ",ownRVAdapter.getItem(pos).id.toString())
            intent.putExtra("home_id", ownRVAdapter.getItem(pos).id)
            startActivity(intent)
        }
        sharedRVAdapter.setCancelShareListener {
            // The home id is taken from the adapter item at the position of the holder passed to
            // the listener.
            cancelSharedHome(sharedRVAdapter.getItem(it.absoluteAdapterPosition).id)
        }
    }

    fun addHome(name: String) {
        if (addHomeing) return
        addHomeing = true
        safeLaunch {
            // The name is wrapped in a one-item flow so that flatMapLatest can switch to the
            // register flow, and the catch placed before collect resets the flag on failure.
            flow<String> {
                emit(name)
            }.flatMapLatest {
                viewModel.fetchRegister(it)
            }.catch {
                addHomeing = false
            }.collect {
                addHomeing = false
            }
        }
    }

    private fun cancelSharedHome(homeId: String) {
        safeLaunch {
            val uid = homeId
            // The empty catch discards any error from the cancel flow, and nothing is done with
            // its emissions.
            viewModel.cancelSharedHome(uid).catch {  }.collect {}
        }
    }

    var itemTouchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // A row whose layout position equals the own item count gets no movement. Rows under
            // NewLinearLayoutManager move up and down, and no swipe direction is ever enabled.
            return if (viewHolder.layoutPosition == ownRVAdapter.items.size) {
                makeMovementFlags(0, 0)
            } else if (recyclerView.layoutManager is NewLinearLayoutManager) {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            } else {
                makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = source.adapterPosition
            val toPosition = target.adapterPosition
            to = toPosition
            // The item is moved by adjacent swaps that exchange sort values together with the
            // entries, so each position keeps its sort value. For example, dragging from 1 to 3
            // swaps (1,2) and then (2,3): the home from 1 takes slot 3's value, and the other two
            // shift up one slot each.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    val home1 = ownRVAdapter.getItem(i)
                    val home2 = ownRVAdapter.getItem(i + 1)
                    val sortTemp = home1.sort
                    home1.sort = home2.sort
                    home2.sort = sortTemp

                    Collections.swap(ownRVAdapter.items, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    val home1 = ownRVAdapter.getItem(i)
                    val home2 = ownRVAdapter.getItem(i - 1)
                    val sortTemp = home1.sort
                    home1.sort = home2.sort
                    home2.sort = sortTemp

                    Collections.swap(ownRVAdapter.items, i, i - 1)
                }
            }
            // A single move notification matches the net result of the chain of swaps.
            ownRVAdapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        // ItemTouchHelper also calls this with a null holder when the selection is released; that
        // call skips the highlight and the vibration.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (viewHolder != null) {
                val itemView = viewHolder.itemView
                itemView.isSelected = true
                vibrator!!.vibrate(100)
            }
        }


        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.isSelected = false
            // An equal from and to means the row was dropped where it started, so there is nothing
            // to save.
            if (from == to) {
                return
            }
            // Every home between from and to, both ends included, has received a new sort value.
            // For example, a drag from 3 to 1 collects positions 3, 2 and 1.
            val homes: MutableList<Home> = mutableListOf()
            if (from < to) {
                for (i in from..to) {
                    homes.add(ownRVAdapter.getItem(i))
                }
                safeLaunch {
                    viewModel.setListHomesSort(homes)
                }
            } else {
                for (i in from downTo to) {
                    homes.add(ownRVAdapter.getItem(i))

                }
            }
            // The collected homes and their sort values are passed to the view model inside a
            // coroutine.
            safeLaunch {
                viewModel.setListHomesSort(homes)
            }
        }


    }

}
