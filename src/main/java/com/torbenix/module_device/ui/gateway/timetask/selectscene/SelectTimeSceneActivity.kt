/*
 * Loads a list of scenes from the view model, shows it as a single-choice list and returns the
 * chosen scene to the caller. initView sets up the list, initData collects the view model's flow,
 * and bindListener wires the row taps and the confirm button. An empty or null emission clears the
 * adapter and shows the empty view. Otherwise each scene is wrapped and appended, and the scene
 * whose id equals sceneId is preselected. Confirming puts the selected Scene under "scene" with
 * RESULT_OK and finishes.
 */
package com.torbenix.module_device.ui.gateway.timetask.selectscene

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

class SelectTimeSceneActivity : BaseViewModelActivity<SelectTimeSceneViewModel>() {

    /**
     * Id of the scene to preselect, read from the launching intent in initView and compared
     * against each loaded scene.
     */
    var sceneId=""

    /**
     * Set only when the ViewStub is first inflated, because a ViewStub can be inflated just once;
     * later calls only toggle its visibility.
     */
    lateinit var emptyView: View

    var rvAdapter = SelectTimeSceneRVAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_select_time_scene
    }

    override fun initView() {
        sceneId = intent.getStringExtra("scened")?:""

        findViewById<RecyclerView>(R.id.rv_scenes).let {
            it.layoutManager = NewLinearLayoutManager(this)
            it.adapter = rvAdapter
            // With no item animator, the full redraw after each selection change runs without
            // animations.
            it.itemAnimator = null
            it.addItemDecoration(
                LinearItemDecoration(
                    this, 12f, ResourcesCompat.getColor(
                        resources,
                        android.R.color.transparent,
                        null
                    )
                )
            )
        }
    }

    override fun initData() {
        safeLaunch {
            // Each emission of the flow runs this block again, so the list view and empty view
            // follow the latest result.
            viewModel.getSceneList().collect { sceneList ->
                if (sceneList.isNullOrEmpty()){
                    showEmpty()
                }else{
                    showSceneList()
                    sceneList.forEachIndexed { index, it ->
                        // Preselect the scene passed in by the caller
                        if (it.id==sceneId){
                            // The index equals the adapter position this scene gets on the next
                            // line, which is why select is set before the add.
                            rvAdapter.select=index
                            findViewById<TextView>(R.id.tv_text).text="已选择"+it.name
                        }
                        rvAdapter.add(CheckWrapped(it))
                        rvAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    internal fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        // On the first empty result the stub is inflated and kept; after that the stored view is
        // reused.
        if (!this::emptyView.isInitialized) {
            emptyView = findViewById<ViewStub>(R.id.vs_scene_empty).inflate()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    internal fun showSceneList() {
        // If nothing was ever empty, the stub was never inflated and there is nothing to hide.
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
    }

    override fun bindListener() {
        // Tapping the selected row again clears the choice: with select at 2, tapping 2 gives -1
        // and tapping 3 gives 3.
        rvAdapter.setOnItemClickListener { _, pos ->
            rvAdapter.select = if (rvAdapter.select == pos) {
                -1
            } else {
                pos
            }
            findViewById<TextView>(R.id.tv_text).text="已选择"+rvAdapter.getItem(pos).o.name
            // A full redraw is used because both the previously checked row and the newly tapped
            // row change.
            rvAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // -1 means no row is selected, so a toast is shown and the activity stays open.
            if (rvAdapter.select<0){
                ToastUtils.showToast("请选择场景")
                return@setOnClickListener
            }
            val intent= Intent()
            // The unwrapped Scene from the selected row is returned to the caller.
            intent.putExtra("scene",rvAdapter.getItem(rvAdapter.select).o)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
}
