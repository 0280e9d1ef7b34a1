/*
 * Shows a detail fragment for one device picked for a scene action, then returns that fragment's
 * configured actions to the calling screen. preInitView reads the device from the launching intent
 * into the view model. initView uses that device to choose a fragment and adds it to the
 * container. The title bar's right-text click then gathers the fragment's execute entries, turns
 * them into JSON with Gson and finishes with RESULT_OK. The device must be set before initView
 * runs, because both the fragment choice and the click handler read it.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail

import android.app.Activity
import android.content.Intent

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.acfunctiondetail.NewACFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.airconditioningscene.AirConditioningSceneFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.centerchildac.SceneCenterChildAcFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.floorheatingscene.FloorHeatingSceneFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.freshairscene.FreshAirSceneFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.lampfunctiondetail.LampFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.musicbgfunctiondetail.MusicBgFunctionDetailFragment
import com.torbenix.service_device.db.entity.Device

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.titlebar.TitleBar

class SelectFunctionDetailActivity :
    BaseViewModelActivity<SelectFunctionDetailViewModel>() {

    /**
     * Stays null when no branch in initView matches, and the click handler then returns without
     * setting a result.
     */
    var childFragment: BaseFunctionDetailFragment<*>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_function_detail
    }

    override fun preInitView() {
        // The launching intent must carry a Parcelable Device under "device_function", or the !!
        // throws.
        viewModel?.device = intent.getParcelableExtra("device_function")!!
    }

    override fun initData() {

    }

    override fun initView() {
        // The exact od codes are tested first, so a device with one of them never reaches the
        // odIndex or type checks. For example, od "0FE60203" always selects
        // MusicBgFunctionDetailFragment, whatever its type.
        childFragment = if (viewModel?.device?.od == "0FE60207"){
            SceneCenterChildAcFragment.newInstance(viewModel?.device!!)
        } else if (viewModel?.device?.od == "0FE60203"){
            MusicBgFunctionDetailFragment.newInstance(viewModel?.device!!)
        }else if(viewModel?.device?.od == "0FAA0B02"){
            LampFunctionDetailFragment.newInstance(viewModel?.device!!)
        }else if ((viewModel?.device?.odIndex?:"") == "0FAC") {//新中央空调&&地暖
            if (viewModel?.device?.deviceType == "02") {
                AirConditioningSceneFragment.newInstance(viewModel?.device!!)
            } else if (viewModel?.device?.deviceType == "05") {
                // productType is searched for "_1", then "_2", then "_3", so a value containing
                // both "_1" and "_2" gets the air-conditioning fragment. productType must be
                // non-null here, or !! throws.
                when {
                    viewModel?.device?.productType!!.contains("_1") -> AirConditioningSceneFragment.newInstance(viewModel?.device!!)
                    viewModel?.device?.productType!!.contains("_2") -> FloorHeatingSceneFragment.newInstance(viewModel?.device!!)
                    viewModel?.device?.productType!!.contains("_3") -> FreshAirSceneFragment.newInstance(viewModel?.device!!)
                    else -> FloorHeatingSceneFragment.newInstance(viewModel?.device!!)
                }
            } else {
                FloorHeatingSceneFragment.newInstance(viewModel?.device!!)
            }
        }else{
            // This is the fallback by numeric type. Any other type leaves childFragment null, so
            // no fragment is added.
            if (viewModel?.device?.type == 4) {
                NewACFunctionDetailFragment.newInstance(viewModel?.device!!)
            } else if (viewModel?.device?.type == 7) {
                SceneCenterChildAcFragment.newInstance(viewModel?.device!!)
            } else {
                null
            }
        }
        childFragment?.let {
            supportFragmentManager.beginTransaction().add(R.id.fl_container,it).commit()
        }
    }

    override fun bindListener() {
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            if (IdsUtils.isFastClick()) {
                if (childFragment == null) return@setOnRightTextClickListener
                safeLaunch(CoroutineScope(Dispatchers.IO)) {
                    val array = arrayListOf<SmartExecuteDevice>()
                    // Type 7 devices contribute a list of entries, and all other types contribute
                    // at most one. If the fragment returns null, the array stays empty and an
                    // empty JSON array is still returned.
                    if (viewModel?.device?.type == 7) {
                        childFragment!!.getExecutesList()?.let { lit ->
                            lit.forEach {
                                array.add(it)
                            }
                        }
                    } else {
                        childFragment!!.getExecutes()?.let {
                            array.add(it)
                        }
                    }
                    val intent = Intent()
                    // The caller gets the entries as one JSON array string under "add_execute",
                    // not as Parcelable objects.
                    intent.putExtra("add_execute", Gson().toJson(array))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

}
