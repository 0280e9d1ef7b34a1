/*
 * Lists a home's shared users in pages, lets the user multi-select rows, and sends enable, disable
 * or delete requests for the selection. getData shows the loading dialog and launches
 * GetDataBlock. GetDataCollector, which holds this fragment, appends each page to rvAdapter;
 * refresh clears the adapter and resets the page first. editState and cancelEditState slide one of
 * two bottom bars, chosen by number, in or out and switch the adapter's edit flag. Selected ids
 * live in viewModel.wxsharedList, which the item click handler and allSelect keep in step with
 * each row's check flag.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.ShareHomeBean
import com.torbenix.module_home.ui.shareduserlist.SharedUserListViewModel
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

/**
 * homeId and status go straight to BaseShardUserFragment; status decides which bottom buttons
 * react, while number decides which bar and label are used.
 */
class SharedUserListFragment(homeId: String, status: Int) : BaseShardUserFragment<SharedUserListViewModel>(homeId, status) {


    /**
     * Compared against each response's size: a page at least this long keeps load-more enabled.
     */
    internal val pageSize = 30

    /**
     * Set in onAttach from the host Context; collectors call it after a home edit or a status
     * change.
     */
    internal var listener: EditStateListener? = null

    /**
     * Zero-based page counter: load-more increments it, refresh resets it to 0.
     */
    private var pageIndex = 0

    internal fun pageNo() = pageIndex.toLong()

    /**
     * Holds CheckWrapped<ShareHomeBean> rows; their check flags are meant to mirror
     * viewModel.wxsharedList.
     */
    val rvAdapter = SharedUsersRVAdapter()

    companion object {
        fun newInstance(homeId: String, status: Int) =
            SharedUserListFragment(homeId, status)
    }

    override fun getLayoutId() = R.layout.shared_user_list_fragment

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unchecked cast: a host that does not implement EditStateListener makes attaching throw
        // ClassCastException.
        listener = context as EditStateListener

    }


    override fun initView() {
        // Both bottom bars start hidden; editState reveals one of them.
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy).visibility = View.GONE
        // When number is 0, the default background and one label are kept; any other value swaps
        // the background and uses the other label.
        if(number == 0 ){
            requireView().findViewById<TextView>(R.id.tv_btn).text = "禁用"
        }else{

            requireView().findViewById<TextView>(R.id.tv_btn).setBackgroundResource(R.drawable.bg_btn_radius44)
            requireView().findViewById<TextView>(R.id.tv_btn).text = "解除禁用"
        }
        // The header and footer supply the refresh and load-more indicators that GetDataCollector
        // later finishes.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_shared_users)
            .setRefreshHeader(
                ClassicsHeader(requireContext())
            )


        requireView().findViewById<SmartRefreshLayout>(R.id.srl_shared_users)
            .setRefreshFooter(ClassicsFooter(requireContext()))


        requireView().findViewById<RecyclerView>(R.id.rv_shared_users).apply {
            layoutManager = NewLinearLayoutManager(requireContext())
            addItemDecoration(
                LinearItemDecoration(
                    requireContext(),
                    12f,
                    ResourcesCompat.getColor(
                        this@SharedUserListFragment.resources,
                        android.R.color.transparent,
                        null
                    ),
                    0f
                ).apply {
                    showTop = true
                }
            )
            adapter = rvAdapter
        }
    }

    /**
     * The first page loads as soon as the view is ready, with pageIndex still 0.
     */
    override fun initData() {
        getData()
    }

    override fun bindListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_shared_users)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The increment comes before getData so the request reads the next page; after
                    // the first page, pageIndex goes from 0 to 1.
                    pageIndex += 1
                    getData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Pull-down drops all rows and starts over from page 0.
                    refresh()
                }

            })
        requireView().findViewById<TextView>(R.id.tv_btn).setOnClickListener {

            // This button acts only when status is 0 and requests status 1.
            if(status == 0){
                modifySharedUsersStatus(1)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_btn_qy).setOnClickListener {

            // The counterpart button acts only when status is non-zero and requests status 0.
            if(status != 0){
                modifySharedUsersStatus(0)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_btn_delete).setOnClickListener {
            // Deletion uses the same status != 0 condition as the second button.
            if(status != 0){
                deleteSharedUsers()
            }
        }
        // Clicks only matter in edit mode. The row's check flag flips, and its id is toggled in
        // wxsharedList: removed if present, otherwise added. Both branches below do this same
        // toggle.
        rvAdapter.setOnItemClickListener { position ->

            if (rvAdapter.isEdit) {
                // Unchecked cast; the rows added by GetDataCollector are CheckWrapped.
                val item = rvAdapter.getItem(position) as CheckWrapped<ShareHomeBean>
                item.isCheck = !item.isCheck
                rvAdapter.notifyItemChanged(position)

                if (!item.isCheck) {
                    if (viewModel.wxsharedList.contains(item.o.id)){
                        viewModel.wxsharedList.remove(item.o.id)
                    }else{
                        viewModel.wxsharedList.add(item.o.id)
                    }

                } else {
                    if (viewModel.wxsharedList.contains(item.o.id)){
                        viewModel.wxsharedList.remove(item.o.id)
                    }else{
                        viewModel.wxsharedList.add(item.o.id)
                    }
                }
            }
        }
        // Text taps inside a row go to SharedUserItemTextClickListener, which receives this
        // fragment.
        rvAdapter.setOnItemTextClickListener(SharedUserItemTextClickListener(this))
    }

    internal fun modifyHome(homeId: String, homeName: String) {
        // No loading dialog is shown here, and ModifyHomeCollector dismisses none.
        safeLaunch(
            this,
            ModifyHomeBlock(
                this@SharedUserListFragment,
                homeId,
                homeName
            )
        )
    }

    /*
    *刷新数据
    */
    fun refresh() {
        // Clearing first matters because GetDataCollector only appends; without this step a
        // refresh would duplicate rows.
        rvAdapter.clear()
        pageIndex = 0
        getData()
    }

    //开启
    fun editState() {

        // Slides ll_bottom_btn up over 500 ms, from one bar height below into its place. The same
        // animation is started at once and again 100 ms later through postDelayed.
        if (number == 0) {
            //开启编辑  通过动画显示删除对象删除
            val animation =
                TranslateAnimation(
                    0f,
                    0f,
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).height * 1f,
                    0f
                );
            animation.duration = 500;

            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn)
                .postDelayed({
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn)
                        .startAnimation(animation)

                }, 100)
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn)
                .startAnimation(animation)
        } else {
            //开启编辑  通过动画显示删除对象删除
            val animation =
                TranslateAnimation(
                    0f,
                    0f,
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy).height * 1f,
                    0f
                );
            animation.duration = 500;

            // Same slide-in for ll_bottom_btn_qy when number is non-zero.
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy)
                .postDelayed({
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy)
                        .startAnimation(animation)

                }, 100)
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy)
                .startAnimation(animation)
        }

        // Every row is rebound after the edit flag changes.
        rvAdapter.isEdit = true
        rvAdapter.notifyDataSetChanged()
    }

    /**
     * Switches between none and all by comparing counts. With 30 rows and 30 selected ids, every
     * row is unchecked and its id removed. With 29 selected, every row is checked and only the
     * missing id is added, so no duplicates appear.
     */
    fun allSelect() {
        if (viewModel.wxsharedList?.size == rvAdapter.items.size) {
            for (item in rvAdapter.items) {
                item.isCheck = false
                viewModel.wxsharedList?.remove(item.o.id)
            }
            rvAdapter.notifyDataSetChanged()
        } else {
            for (item in rvAdapter.items) {
                item.isCheck = true
                if (!viewModel.wxsharedList.contains(item.o.id)) viewModel.wxsharedList.add(item.o.id)
            }
            rvAdapter.notifyDataSetChanged()
        }
    }

    fun cancelEditState() {
        // Reverse slide: the bar moves from its place down by one bar height over 500 ms.
        if (number == 0) {
            val animation = TranslateAnimation(
                0f,
                0f,
                0f,
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).height * 1f
            );
            animation.duration = 500;
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).startAnimation(animation)
            animation.start()
            // The listener is attached within the same call that starts the animation, so
            // onAnimationEnd still fires after 500 ms and hides the bar.
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {

                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).visibility =
                        View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

            })
        } else {
            // Same slide-out and hide for ll_bottom_btn_qy when number is non-zero.
            val animation = TranslateAnimation(
                0f,
                0f,
                0f,
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy).height * 1f
            );

            animation.duration = 500;
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy)
                .startAnimation(animation)
            animation.start()
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {

                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn_qy).visibility =
                        View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

            })
        }


        // wxsharedList is not cleared here; ModifySharedUsersStatusCollector clears it before
        // calling this.
        rvAdapter.isEdit = false
        rvAdapter.notifyDataSetChanged()
    }

    /**
     * The host implements these: ModifyHomeCollector calls neweditComplete, and
     * ModifySharedUsersStatusCollector calls editComplete after success.
     */
    interface EditStateListener {
        fun neweditComplete()
        fun editComplete()
    }

    fun getData() {
        // Shown for every page; GetDataCollector dismisses it on both success and failure.
        CommonLoadingDialog.show(this)
        safeLaunch(this, GetDataBlock(this@SharedUserListFragment))
    }

    /*
    设置启用禁用
     */
    private fun modifySharedUsersStatus(status: Int) {
        // An empty selection stops here with a toast worded by the requested status, so neither a
        // request nor a dialog follows.
        if (viewModel.wxsharedList.isNullOrEmpty()) {
            if (status == 0) {
                ToastUtils.showToast("请选择您要启用的用户")
            } else {
                ToastUtils.showToast("请选择您要禁用的用户")
            }
            return
        }
        // ModifySharedUsersStatusCollector dismisses this on either outcome.
        CommonLoadingDialog.show(this)
        safeLaunch(
            this,
            ModifySharedUsersStatusBlock(this@SharedUserListFragment, status)
        )
    }

    /*
    删除共享用户
     */
    private fun deleteSharedUsers() {
        // Same empty-selection guard as modifySharedUsersStatus, with a delete-specific toast.
        if (viewModel.wxsharedList.isNullOrEmpty()) {
            ToastUtils.showToast("请选择您要删除的用户")
            return
        }
        // Unlike the other requests, this shows its own dialog instance in childFragmentManager
        // under the tag shareUser instead of calling CommonLoadingDialog.show.
        val dialog = CommonLoadingDialog("")
        dialog.show(childFragmentManager,"shareUser")
        safeLaunch(
            this,
            DeleteSharedUsersBlock(this@SharedUserListFragment)
        )
    }



}
