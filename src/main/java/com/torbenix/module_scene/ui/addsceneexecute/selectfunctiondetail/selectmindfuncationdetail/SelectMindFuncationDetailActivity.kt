/*
 * Reads a device from the launching intent, picks a detail fragment for it from odIndex,
 * deviceType, productType or type, and hosts that fragment in the container. When the complete
 * button is tapped, it collects execute entries from the fragment, turns them into JSON and
 * returns them as the activity result. initData and bindListener both read viewModel.device, so
 * initView must set it first.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.selectmindfuncationdetail

import android.content.Intent
import android.graphics.Color
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.acfunctiondetail.NewACFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.acfunctiondetail.NewCenterACFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.airconditioningpartner.AirConditioningPartnerSceneFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.airconditioningscene.AirConditioningSceneFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.floorheatingscene.FloorHeatingSceneFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.freshairscene.FreshAirSceneFragment
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.titlebar.TitleBar

class SelectMindFuncationDetailActivity : BaseViewModelActivity<SelectFunctionDetailViewModel>() {
    override fun getLayoutId() = R.layout.activity_select_mind_funcation_detail

    /**
     * Stays null when no branch in initData matches. In that case no fragment is added and the
     * complete button returns early.
     */
    var childFragment: BaseFunctionDetailFragment<*>? = null

    override fun initView() {
        viewModel.device = intent.getParcelableExtra("device_function")
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor("#F8F9FD").init()
        findViewById<TitleBar>(R.id.tb_title).setBackgroundColor(Color.parseColor("#F8F9FD"))
    }

    override fun initData() {
        // The elvis binds tighter than ==, so a null device or odIndex does not match "0FAC" and
        // falls through to the type-based branch.
        if(viewModel.device?.odIndex?:"" == "0FAC"){
            childFragment = if(viewModel.device?.deviceType == "02") {
                AirConditioningSceneFragment.newInstance(viewModel.device!!)
            }else if (viewModel.device?.deviceType == "05"){
                // The product type decides which sub-device scene page is shown
                when{
                    // The branches are checked in order. A productType containing both "_1" and
                    // "03" gets the air conditioning page, not the partner page. The !! throws if
                    // productType is null.
                    viewModel.device?.productType!!.contains("_1") -> {
                        AirConditioningSceneFragment.newInstance(viewModel.device!!)
                    }
                    viewModel.device?.productType!!.contains("_2") -> {
                        FloorHeatingSceneFragment.newInstance(viewModel.device!!)
                    }
                    viewModel.device?.productType!!.contains("_3") -> {
                        FreshAirSceneFragment.newInstance(viewModel.device!!)
                    }
                    viewModel.device?.productType!!.contains("03") -> {
                        AirConditioningPartnerSceneFragment.newInstance(viewModel.device!!)
                    }
                    else -> FloorHeatingSceneFragment.newInstance(viewModel.device!!)
                }
            } else {
                FloorHeatingSceneFragment.newInstance(viewModel.device!!)
            }
        } else {
            // Only types 4 and 71 get a fragment here. Every other type leaves childFragment null.
            childFragment = when (viewModel.device?.type) {
                 4->{
                    NewACFunctionDetailFragment.newInstance(viewModel.device!!)
                }
                71->{
                    NewCenterACFunctionDetailFragment.newInstance(viewModel.device!!)
                }
                else -> {
                    null
                }
            }
        }

        childFragment?.let {
            // The fragment is attached after the transaction runs, not during initData itself.
            supportFragmentManager.beginTransaction().add(R.id.fl_container, it).commit()
        }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            // The click proceeds only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                if (childFragment == null) return@setOnClickListener
                // Collecting the entries, setResult and finish all run inside this IO-dispatcher
                // coroutine.
                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                    val executes = arrayListOf<SmartExecuteDevice>()

                    // Types 7 and 71 supply several entries through getExecutesList. Every other
                    // type supplies at most one through getExecutes.
                    if (viewModel.device?.type == 7 || viewModel.device?.type == 71) {
                        childFragment!!.getExecutesList()?.let{
                            for (execute in it){
                                executes.add(execute)
                            }
                        }
                    }else{
                        childFragment!!.getExecutes()?.let{
                            executes.add(it)
                        }
                    }

                    val intent = Intent()
                    // A null return from the fragment still yields RESULT_OK, with an empty JSON
                    // array.
                    intent.putExtra("add_execute", Gson().toJson(executes))
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}
