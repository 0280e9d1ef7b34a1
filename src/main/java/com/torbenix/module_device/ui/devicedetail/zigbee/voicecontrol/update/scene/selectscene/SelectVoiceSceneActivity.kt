/*
 * Shows scenes loaded through SelectVoiceSceneViewModel, minus any whose id equals an endSceneId
 * in the "voiceScenes" intent extra, and returns the chosen one as extra "scene" with RESULT_OK.
 * The adapter's select index carries the choice. Item clicks toggle it, and the confirm button
 * reads it. An empty view is inflated lazily from a ViewStub when no scene is left, and it is
 * hidden again whenever a list arrives.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.selectscene

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.module_device.ui.gateway.timetask.selectscene.SelectTimeSceneRVAdapter

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

class SelectVoiceSceneActivity : BaseViewModelActivity<SelectVoiceSceneViewModel>() {

    /**
     * Scenes already in use, read from the intent. When this is null, the any-check falls back to
     * false and no scene is excluded.
     */
    var voiceScenes: List<VoiceScene>? = null

    /**
     * Holds CheckWrapped scene items and the selected position in select, where a negative value
     * means nothing is chosen.
     */
    var rvAdapter = SelectTimeSceneRVAdapter()
    /**
     * Only set on the first showEmpty call, so both uses check isInitialized first.
     */
    lateinit var emptyView: View
    override fun getLayoutId() = R.layout.activity_select_voice_scene

    override fun initView() {
        voiceScenes = intent.getParcelableArrayListExtra("voiceScenes")

        findViewById<RecyclerView>(R.id.rv_scenes).apply {
            layoutManager = NewLinearLayoutManager(this@SelectVoiceSceneActivity)
            adapter = rvAdapter
            itemAnimator = null
        }

        findViewById<RecyclerView>(R.id.rv_scenes).addItemDecoration(
            LinearItemDecoration(
                context = this,
                size = 12f,
                color = ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
    }

    override fun initData() {
        //加载场景列表
        safeLaunch {
            // Each emitted list is appended to the adapter without clearing it first, so a second
            // emission adds its scenes after the first ones.
            viewModel.fetchLocalOrdinaryScenes()
                .catch {
                }.collect {
                    showSceneList()
                    it.forEach { scene ->
                        val isExist = voiceScenes?.any {
                            scene.id == it.endSceneId
                        } ?: false

                        //排除已经存在的场景
                        if (!isExist) {
                            rvAdapter.add(CheckWrapped(o = scene))
                            rvAdapter.notifyDataSetChanged()
                        }
                    }

                    // This happens when the list was empty or every scene was excluded.
                    if (rvAdapter.items.size <= 0) {
                        showEmpty()
                    }
                }
        }
    }

    fun showEmpty() {
        // Clearing keeps the list and the empty view from showing together.
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (!this::emptyView.isInitialized) {
            val viewStub = findViewById<ViewStub>(R.id.vs_scene_empty)
            emptyView = viewStub.inflate()
        }

        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    fun showSceneList() {
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, i ->

            if (rvAdapter.select == i) {
                rvAdapter.select = -1
            } else {
                rvAdapter.select = i
            }

            val tvText = findViewById<TextView>(R.id.tv_text)
            tvText.text = "已选择" + rvAdapter.getItem(i).o.name

            // A full refresh redraws both the previously checked row and the new one.
            rvAdapter.notifyDataSetChanged()
        }

        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // A negative index means no scene is chosen, so the screen stays open.
            if (rvAdapter.select < 0) {
                ToastUtils.showToast("请选择场景")
                return@setOnClickListener
            }
            val intent = Intent()
            // The caller reads the wrapped scene under the "scene" key.
            intent.putExtra("scene", rvAdapter.getItem(rvAdapter.select).o)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


}
