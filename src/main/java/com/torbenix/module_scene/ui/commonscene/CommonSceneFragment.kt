/*
 * Shows the user's common scenes in a two-column grid, runs a scene when its tile is tapped, and
 * lets the user reorder tiles by long-press dragging. A sticky HomeEvent received while the
 * fragment is started triggers fetchCommonScene. That loads scenes through the view model and
 * either inflates the empty view or fills CommonSceneRVAdapter with the scenes sorted by sort,
 * plus one trailing placeholder that the adapter renders as the add tile. Dragging is driven by
 * itemTouchCallback: the long-click listener records the start position in from, onMove records
 * the latest target in to and swaps items, and clearView renumbers sort over that range and saves
 * the whole list.
 */
package com.torbenix.module_scene.ui.commonscene

import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.selectcommon.SelectCommonActivity
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.event.HomeEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * 常用场景
 */
class CommonSceneFragment : BaseViewModelFragment<CommonSceneViewModel>(){
    /**
     * Inflated lazily from the ViewStub on the first empty result, and checked with isInitialized
     * before use because it stays unset while scenes exist.
     */
    lateinit var emptyView: View
    val rvAdapter: CommonSceneRVAdapter = CommonSceneRVAdapter()
    /**
     * Used for a short buzz whenever the drag selection changes.
     */
    var vibrator: Vibrator? = null
    /**
     * Adapter positions where the current drag started and where it last landed. clearView resets
     * both to -1 once it has saved the new order, and skips renumbering while either one is -1.
     */
    private var from = 0
    private var to = 0
    /**
     * Holds the latest scene load so that a newer HomeEvent cancels an unfinished fetch instead of
     * letting two results race to fill the list.
     */
    var job: Job? = null
    companion object {
        fun newInstance(): CommonSceneFragment{
            return CommonSceneFragment()
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_common_scene
    }

    override fun initData() {
    }

    override fun initView() {
        vibrator = ContextCompat.getSystemService(context!!, Vibrator::class.java)!!
        // Two columns, matching setColumn(2) on the decoration below.
        requireView().findViewById<RecyclerView>(R.id.rv_common_scene).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_common_scene).adapter = rvAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_common_scene).addItemDecoration(
            GridItemDecoration(context!!,
                horizontalSize = 12f, verticalSize = 16f, color = ResourcesCompat.getColor(
                    resources, android.R.color.transparent,null)).also {
                it.setShowTop(true)
                it.setColumn(2)
            })
        // Long-press dragging is disabled in the callback, so a drag only starts here: the
        // adapter's long-click hands the holder to startDrag and remembers its position as the
        // drag origin.
        ItemTouchHelper(itemTouchCallback).let { helper ->
            helper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_common_scene))
            rvAdapter.setOnItemLongClickListener { holder, pos ->
                helper.startDrag(holder)
                from = pos
            }
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { holder, position ->
            // the last item is the "add" entry
            if (position == rvAdapter.itemCount - 1) {
                startActivity(Intent(context, SelectCommonActivity::class.java))
            } else {
                // The spinner runs on the tapped tile while the scene executes in a coroutine; its
                // length is set by the adapter from the scene's data, not by when executeScene
                // returns.
                rvAdapter.showLoadingAnimation(holder)
                safeLaunch { viewModel.executeScene(rvAdapter.getItem(position)) }
            }
        }
    }

    private fun fetchCommonScene(){
        job?.cancel()
        job = safeLaunch {
            val scenes = viewModel.getCommonScenes()
            if (scenes.isEmpty()) showEmpty() else showCommonScene(scenes)
        }
    }

    fun showEmpty(){
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        // A ViewStub can be inflated only once, so the inflated view is kept and later calls just
        // make it visible again.
        if(!::emptyView.isInitialized){
            emptyView = requireView().findViewById<ViewStub>(R.id.vs_common_scene_empty).inflate()
            initEmpty()
        }
        if(emptyView.visibility == View.GONE){
            emptyView.visibility = View.VISIBLE
        }
    }

    private fun initEmpty() {
        emptyView.findViewById<TextView>(R.id.tv_add).text = getString(R.string.common_scene_add)
        emptyView.findViewById<TextView>(R.id.tv_add).setOnClickListener {
            // Users flagged by the shared-home preference get a toast instead of the selection
            // screen.
            if(SPUtil.getBoolean("id_shared_home", false)){
                ToastUtils.showToast("分享家庭没有该权限")
            }else{
                startActivity(Intent(context, SelectCommonActivity::class.java))
            }
        }
    }


    fun showCommonScene(scenes: List<Scene>) {
        if(this::emptyView.isInitialized){
            emptyView.visibility = View.GONE
        }
        // Ascending sort puts tiles in the order saved by the last drag; for example, scenes A, B,
        // C with sort 2, 0, 1 display as B, C, A.
        val result:List<Scene> = scenes.sortedBy { scene -> scene.sort }
        rvAdapter.clear()
        rvAdapter.addAll(result)
        // Blank placeholder appended last. The adapter gives the last position the add view type,
        // so this item is what the add tile binds to, and it must stay at the end.
        rvAdapter.add(Scene("", "", "", "", "", 0, "", "", "", 0, 0, 0L, 0))
        rvAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart also delivers a sticky HomeEvent posted earlier, so a load is
        // triggered as soon as the fragment starts.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: HomeEvent) {
        fetchCommonScene()
    }


    var itemTouchCallback:ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val dragFlags: Int
            val swipeFlags = 0
            // Only real scene tiles can be dragged. The add tile gets no movement flags, and
            // onMove also refuses moves across view types, so the add tile stays last.
            if (viewHolder is CommonSceneRVAdapter.CommonSceneViewHolder) {
                dragFlags =  ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
            } else {
                dragFlags = 0
            }
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun isLongPressDragEnabled(): Boolean {
            // dragging is started from the long-click listener
           return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        // Each call swaps source and target in the adapter's backing list and notifies the move;
        // only the latest target position is kept in to.
        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (source.itemViewType != target.itemViewType) {
                return false
            }
            // Read before the move is notified, which shifts the target's position.
            to = target.absoluteAdapterPosition
            java.util.Collections.swap(rvAdapter.items, source.absoluteAdapterPosition, target.absoluteAdapterPosition)
            rvAdapter.notifyItemMoved(source.absoluteAdapterPosition, target.absoluteAdapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }
        // Called both when a drag starts and when it is released, so the device buzzes for 50 ms
        // at each point.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            vibrator?.vibrate(50)

        }

        // Runs when the dragged tile is released. Every item between from and to, inclusive, gets
        // its position as sort; for example, a drag from 3 to 1 renumbers positions 1, 2 and 3.
        // The whole item list, placeholder included, then goes to updateSceneList.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            if(from == -1 || to == -1) return
            if(from > to){
                for (i in to ..from){
                    rvAdapter.getItem(i).sort = i
                }
            }else{
                for (i in from ..to){
                    rvAdapter.getItem(i).sort = i
                }
            }
            safeLaunch {
                viewModel.updateSceneList(rvAdapter.items)
            }
            // Resetting means a release without a new long-click (from still -1) skips both
            // renumbering and saving.
            from = -1
            to = -1
        }

    }
}
