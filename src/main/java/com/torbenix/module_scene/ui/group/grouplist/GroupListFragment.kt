/*
 * Shows the home's groups in a swipeable list: tapping a row opens a screen chosen by the group's
 * type, and swiping it right offers edit or delete. The list is loaded in fetchGroupScenes, which
 * asks the view model for the groups and then calls either showEmpty or showGroupList. It runs
 * from initData and from every HomeEvent. The gateway is loaded on its own, in initData and in
 * each onResume, and only the add button of the empty view reads it. The EventBus subscription
 * lasts from onStart to onStop, so list refreshes arrive only while the fragment is started.
 */
package com.torbenix.module_scene.ui.group.grouplist

import android.content.Intent
import android.graphics.Color
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.groupcurtains.CurtainsGroupActivity
import com.torbenix.module_scene.ui.group.groupdetail.GroupAddActivity
import com.torbenix.module_scene.ui.group.groupedit.GroupEditActivity
import com.torbenix.module_scene.ui.group.grouplights.GroupdetailsActivity
import com.torbenix.module_scene.ui.group.grouprgbw.RgbwGroupActivity
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Group
import com.yanzhenjie.recyclerview.OnItemClickListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.GatewayDialog
import pers.dpal.common.event.HomeEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class GroupListFragment : BaseViewModelFragment<GroupListViewModel>() {

    companion object {
        fun newInstance() = GroupListFragment()
    }

    /**
     * Holds the latest list load, which fetchGroupScenes cancels before starting a new one.
     */
    var job: Job? = null
    /**
     * Stays null until getFetchGateway's coroutine finishes, and also when the view model returns
     * none. While it is null, the empty view's add button shows the gateway dialog instead of
     * opening GroupAddActivity.
     */
    var gateway: Gateway? = null
    /**
     * Inflated from the ViewStub on the first empty result, so showEmpty and showGroupList check
     * isInitialized before they use it.
     */
    lateinit var emptyView: View
    var vibrator: Vibrator? = null
    /**
     * The one adapter instance, read by position in the row-click and swipe-menu handlers to find
     * the tapped Group.
     */
    val rvAdapter = GroupListRVAdapter()
    override fun getLayoutId(): Int {
        return R.layout.fragment_scene_grouplist
    }

    override fun initView() {
        // The swipe menu creator and its click listener are attached here, before the adapter is
        // set at the end of initView.
        initSwipeMenu()
        vibrator = ContextCompat.getSystemService(requireContext(), Vibrator::class.java)!!
        requireView().findViewById<SwipeRecyclerView>(R.id.gr_scene).layoutManager = NewLinearLayoutManager(context)
        requireView().findViewById<SwipeRecyclerView>(R.id.gr_scene)
            .addItemDecoration(LinearItemDecoration(
                requireContext(),
                12f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                12f
            ).apply {
                setShowTop(true)
            })
        requireView().findViewById<SwipeRecyclerView>(R.id.gr_scene).setOnItemClickListener(object :OnItemClickListener{
            override fun onItemClick(itemView: View?, position: Int) {
               // Navigation happens only when IdsUtils.isFastClick() returns true. The Group is
               // passed as the "groupScene" extra, and a type other than "light", "curtain" or
               // "rgbw" opens nothing.
               if (IdsUtils.isFastClick()){
                   if (rvAdapter.getItem(position).type=="light"){
                       val intent = Intent(requireContext(), GroupdetailsActivity::class.java)
                       intent.putExtra("groupScene", rvAdapter.getItem(position))
                       startActivity(intent)
                   }else if (rvAdapter.getItem(position).type=="curtain"){
                       val intent = Intent(requireContext(), CurtainsGroupActivity::class.java)
                       intent.putExtra("groupScene", rvAdapter.getItem(position))
                       startActivity(intent)
                   }else if (rvAdapter.getItem(position).type=="rgbw"){
                       val intent = Intent(requireContext(), RgbwGroupActivity::class.java)
                       intent.putExtra("groupScene", rvAdapter.getItem(position))
                       startActivity(intent)
                   }
               }
            }
        })
        requireView().findViewById<SwipeRecyclerView>(R.id.gr_scene).apply {
            adapter = rvAdapter
        }
    }

    override fun initData() {
        fetchGroupScenes()
        getFetchGateway()
    }

    private fun getFetchGateway() {
        safeLaunch {
            gateway = viewModel.getGateway()
        }
    }

    /**
     * Builds each row's right-side menu with edit added first and delete second, both 54.5dp wide.
     * These indices 0 and 1 are what mMenuItemClickListener's when branches test, so reordering
     * the items here would swap the two actions.
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { _, swipeRightMenu, _ ->
        SwipeMenuItem(context).apply {
            setText(R.string.common_editor)
            textSize = 14
            setTextColor(Color.WHITE)
            width = DensityUtil.dp2px(54.5f)
            height = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.orange3, null))
            swipeRightMenu?.addMenuItem(this)
        }

        SwipeMenuItem(context).apply {
            setText(R.string.common_delete)
            textSize = 14
            setTextColor(Color.WHITE)
            width = DensityUtil.dp2px(54.5f)

            height = ViewGroup.LayoutParams.MATCH_PARENT
            setBackground(R.drawable.group_shape_half_angle)
            swipeRightMenu?.addMenuItem(this)
        }
    }


    private fun initSwipeMenu() {
        requireView().findViewById<SwipeRecyclerView>(R.id.gr_scene).setSwipeMenuCreator(mSwipeMenuCreator)
        requireView().findViewById<SwipeRecyclerView>(R.id.gr_scene).setOnItemMenuClickListener(mMenuItemClickListener)
    }

    // Right-side menu: first item edits the group, any other deletes it
    private val mMenuItemClickListener = OnItemMenuClickListener { menuBridge, adapterPosition ->
        menuBridge.closeMenu()
        val direction = menuBridge.direction
        val menuPosition = menuBridge.position
        // The left menu is never filled, so left-direction clicks are ignored.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            when (menuPosition) {
                0 -> {
                    editorCombinedControl(adapterPosition)
                }
                else -> {
                    deleteCombinedControl(adapterPosition)
                }
            }
        }

    }

    private fun editorCombinedControl(position: Int) {
        safeLaunch {
            val intent = Intent(requireContext(), GroupEditActivity::class.java)
            // The edit screen receives the group under "groupAction", a different key from the
            // "groupScene" extra the detail screens read.
            intent.putExtra("groupAction", rvAdapter.getItem(position))
            startActivity(intent)
        }
    }

    private fun deleteCombinedControl(position: Int) {
        deleteScene(rvAdapter.getItem(position))
    }

    override fun onStart() {
        super.onStart()
        // The subscriber is sticky, so registering here delivers the last posted HomeEvent at once
        // and reloads the list each time the fragment starts again. Unregistering in onStop keeps
        // events away from a stopped fragment.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    private fun fetchGroupScenes() {
        // Cancelling the previous load keeps an older, slower result from overwriting a newer
        // list, for example when initData's fetch is quickly followed by a sticky HomeEvent.
        job?.cancel()
        job = safeLaunch {
            val groups = viewModel.getGroupScenes()
            if (groups.isEmpty()) {
                showEmpty()
            } else {
                showGroupList(groups)
            }
        }
    }

    internal fun showEmpty() {
        rvAdapter.apply{
            // Clearing the adapter removes rows left over from an earlier non-empty load.
            clear()
            notifyDataSetChanged()
        }
        // A ViewStub can be inflated only once because it removes itself from the hierarchy. This
        // guard makes inflation and the button setup in initEmpty happen only on the first empty
        // result.
        if (!this::emptyView.isInitialized) {
            emptyView =
                requireView().findViewById<ViewStub>(R.id.gr_scene_empty).inflate()
            initEmpty(
            )
        }
        // Later empty results only need to re-show a view that showGroupList hid.
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    private fun initEmpty() {
        emptyView.findViewById<TextView>(R.id.tv_add).text = "添加群组"
        // The checks run in this order: the shared-home flag in SPUtil blocks with a toast, then a
        // null gateway opens GatewayDialog, then 32 or more adapter items blocks with the limit
        // toast. Only when all three pass does GroupAddActivity open.
        emptyView.findViewById<TextView>(R.id.tv_add).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (gateway==null){
                notGatewayDialog()
                return@setOnClickListener
            }
            if (rvAdapter.itemCount >= 32) {
                ToastUtils.showToast(com.torbenix.module_scene.R.string.group_add_max_32)
                return@setOnClickListener
            }
            val intent = Intent(requireContext(), GroupAddActivity::class.java)
            startActivity(intent)
        }
    }

    internal fun showGroupList(group: List<Group>) {
        // The empty view may never have been inflated if the first load already returned groups.
        if (this::emptyView.isInitialized){
            emptyView.visibility = View.GONE
        }
       rvAdapter.apply {
           clear()
           addAll(group)
           notifyDataSetChanged()
       }
    }

    private fun deleteScene(group: Group) {
        // The confirmation text embeds a label chosen by group.type, and an unknown type inserts
        // an empty label.
        CommonDialog(
            title = "删除群组",
            content = "确定要删除" + (when (group.type) {
                "light" -> {
                    "灯光类"
                }
                "curtain" -> {
                    "窗帘类"
                }
                "rgbw" -> {
                    "RGBW类"
                }
                else -> {
                    ""
                }
            }) + "群组吗?",
            negative = getString(R.string.common_cancel),
            positive = getString(R.string.common_sure2)
        ).apply {
            setNegativeListener {
                dismiss()
            }
            setPositiveListener {
                // The label is needed because inside apply the receiver is the dialog. This
                // launches the deletion in the fragment's own scope through the
                // LightControlManager call that matches the type, and an unknown type deletes
                // nothing.
                this@GroupListFragment.safeLaunch {
                    when (group.type){
                        "light"->{
                            LightControlManager.deleteLightGroup(group)
                        }
                        "curtain"->{
                            LightControlManager.deleteCurtainGroup(group)
                        }
                        "rgbw"->{
                            LightControlManager.deleteRgbwGroup(group)
                        }
                    }
                }
                dismiss()
                // The list is reloaded after the dialog is dismissed, so the deleted row or the
                // empty view replaces the current list.
                fetchGroupScenes()
            }
            show(childFragmentManager, "delete")
        }


    }


    private fun notGatewayDialog() {
        GatewayDialog().apply {
            setNegativeListener {
                dismiss()
            }
           setPositiveListener {
                // The device-selection screen opens only when IdsUtils.isFastClick() returns true.
                if(IdsUtils.isFastClick()){
                    startActivity(Intent(context, SelectDeviceActivity::class.java))
                }
            }
            show(childFragmentManager, "gateway")
        }
    }

    override fun onResume() {
        super.onResume()
        // The gateway is fetched again on each resume, so a gateway added in SelectDeviceActivity
        // is seen by the empty view's add check after returning.
        getFetchGateway()
    }

    override fun bindListener() {}

    /**
     * Events are delivered on the main thread because fetchGroupScenes ends in adapter and view
     * updates. The event's contents are ignored, and any HomeEvent just triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(homeEvent: HomeEvent) {
        fetchGroupScenes()
    }
}
