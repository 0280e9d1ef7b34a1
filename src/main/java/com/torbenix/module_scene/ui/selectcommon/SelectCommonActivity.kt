/*
 * Shows the scenes in a list and lets the user mark or unmark each one as common by tapping it.
 * Each tap flips the row's isShow flag and then asks the view model to add or remove that scene.
 * initData starts two coroutines that pass this activity to the view model's loadScenes and
 * observeScenes. showEmpty and showScene swap between an empty view and the sorted list in the one
 * shared adapter.
 */
package com.torbenix.module_scene.ui.selectcommon

import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.android.synthetic.main.activity_select_common.*
import kotlinx.coroutines.Job
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch

class SelectCommonActivity :
    BaseViewModelActivity<SelectCommonViewModel>() {

    /**
     * The single adapter whose list is cleared and refilled by showEmpty and showScene, and
     * mutated by the click listener.
     */
    val rvAdapter = SelectCommonRVAdapter()
    /**
     * Inflated only on the first showEmpty, because a ViewStub can be inflated just once;
     * showScene checks isInitialized before hiding it.
     */
    lateinit var emptyView: View
    var job: Job? = null

    override fun getLayoutId() = R.layout.activity_select_common

    override fun initView() {
        rv_scene.layoutManager = LinearLayoutManager(this@SelectCommonActivity)
        rv_scene.adapter = rvAdapter
        // With no animator, notifyItemChanged after a tap redraws the row in place without a
        // change animation.
        rv_scene.itemAnimator = null
        rv_scene.addItemDecoration(
            LinearItemDecoration(
                this@SelectCommonActivity,
                12f,
                ResourcesCompat.getColor(
                    resources,
                    android.R.color.transparent,
                    null
                ),
                12f
            ).apply {
                setShowTop(true)
            }
        )
    }

    override fun initData() {
        // Cancels a load still running from an earlier initData call, so two loads never overlap
        // through this field.
        job?.cancel()
        job = safeLaunch {
            viewModel.loadScenes(this@SelectCommonActivity)
        }
        safeLaunch {
            viewModel.observeScenes(this@SelectCommonActivity)
        }
    }

    internal fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        if (!::emptyView.isInitialized) {
            emptyView = vs_select_common_empty.inflate()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    internal fun showScene(scenes: List<Scene>) {
        if (::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
        // sortedBy is stable and returns a new list, so scene types [2, 1, 1] come out as the two
        // type 1 scenes first, in their old order.
        val scenesNew = scenes.sortedBy { it.sceneType }

        rvAdapter.clear()
        rvAdapter.addAll(scenesNew)
        rvAdapter.notifyDataSetChanged()
    }

    override fun bindListener() {
        // The flag is mutated on the adapter's own item before the view model call, and then only
        // that row is rebound; any isShow other than 1 counts as off and becomes 1.
        rvAdapter.setOnItemClickListener { _, position ->
            rvAdapter.getItem(position).apply {
                if (this.isShow == 1) {
                    this.isShow = 0
                    viewModel.removeCommonScene(this)
                } else {
                    this.isShow = 1
                    viewModel.addCommonScene(this)
                }
            }
            rvAdapter.notifyItemChanged(position)
        }
        tv_complete.setOnClickListener {
            finish()
        }
    }
}
