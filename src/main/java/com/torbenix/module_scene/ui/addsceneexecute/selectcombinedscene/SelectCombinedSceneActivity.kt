/*
 * Lets the user pick local scenes to add as combined-scene execute entries and hands them back to
 * the caller as JSON. initView decodes the entries already chosen, passed in "selected_execute",
 * into the view model and sets up the list, and initData fills it with local scenes. Taps toggle a
 * row's check flag. Save collects the checked scenes, checks them against the limit, converts each
 * through getEmptyExecuteDevice and returns them in "add_execute" before finishing.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectcombinedscene

import android.app.Activity
import android.content.Intent

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectsceneorcombinationscene.SelectSceneOrCombinedSceneViewModel
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_select_combined_scene.*

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class SelectCombinedSceneActivity : BaseViewModelActivity<SelectSceneOrCombinedSceneViewModel>() {
    var intentScene: Scene? = null

    override fun getLayoutId() = R.layout.activity_select_combined_scene

    override fun initView() {
        val selectedExecuteJson = intent.getStringExtra("selected_execute")
        selectedExecuteJson?.let {
            // The anonymous TypeToken subclass keeps the generic list type, so Gson builds
            // SmartExecuteDevice elements.
            val excuteDeviceListType = object : TypeToken<MutableList<SmartExecuteDevice>>() {}
            viewModel.executeDevices = Gson().fromJson(it, excuteDeviceListType.type)
        }
        rv_select_scene.layoutManager = LinearLayoutManager(this)
        // With no item animator, notifyItemChanged after a toggle redraws the row without the
        // default change animation.
        rv_select_scene.itemAnimator = null
        val decoration = LinearItemDecoration(
            this,
            12f,
            ResourcesCompat.getColor(resources, android.R.color.transparent, null),
            12f
        )
        decoration.showTop = true
        rv_select_scene.addItemDecoration(decoration)
        rv_select_scene.adapter = rvAdapter
    }

    /**
     * Created with the activity, so initView, initData and the listeners all share this one
     * adapter.
     */
    val rvAdapter = SelectCombinedSceneRVAdapter()

    override fun initData() {
        safeLaunch {
            // Loaded scenes are appended, then the whole list is redrawn once.
            rvAdapter.addAll(viewModel.fetchLocalScene())
            rvAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        // Flips the wrapper's isCheck, and only that row is rebound so its check icon follows.
        rvAdapter.setOnItemClickListener { _, position ->
            rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
            rvAdapter.notifyItemChanged(position)
        }
        tv_save.setOnClickListener {
            val selectedList = mutableListOf<Scene>()
            rvAdapter.items.forEach {
                if (it.isCheck) {
                    selectedList.add(it.o)
                }
            }
            // An empty selection is rejected and no result is set.
            if (selectedList.isEmpty()) {
                ToastUtils.showToast("请先选择场景")
                return@setOnClickListener
            }
            // The limit counts entries already chosen plus new ones. With 7 existing, 3 checked
            // gives 10 and is allowed, but 4 checked gives 11 and is rejected.
            if (selectedList.size + viewModel.executeDevices!!.size > 10) {
                ToastUtils.showToast("组合场景最多只能选10个场景")
                return@setOnClickListener
            }
            val newCombinedExecute = selectedList.map {
                viewModel.getEmptyExecuteDevice(it)
            }
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("add_execute", Gson().toJson(newCombinedExecute))
            })
            finish()
        }
    }
}
