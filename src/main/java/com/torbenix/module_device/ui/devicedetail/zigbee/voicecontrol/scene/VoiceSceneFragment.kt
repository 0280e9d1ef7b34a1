/*
 * Shows the voice-scene bindings of one device as a row of selectable slots and a detail panel for
 * the selected slot. initData and any "voice" event from EventBus call getSolVoiceSceneList, which
 * reloads the slot list from the view model and redraws the detail panel through
 * setAssignmentLayout. The slot adapter's selectPosition is the shared state that links the list,
 * the panel and the edit screen. Taps on the panel, the add button or an empty slot open
 * VoiceUpdateSceneActivity, and a RESULT_OK from it triggers another reload.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.scene

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceMessage
import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.VoiceUpdateSceneActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.voice_scene_fragment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class VoiceSceneFragment(device: Device) :
    BaseDeviceDetail1Fragment<VoiceSceneViewModel>(device) {

    companion object {
        fun newInstance(device: Device): VoiceSceneFragment {
            return VoiceSceneFragment(device)
        }
    }

    /**
     * Holds the running list load so a new request can cancel the one before it.
     */
    var sceneJob: Job? = null
    /**
     * Fills the lower list with the command phrases of the selected scene.
     */
    private val voiceSceneAdapter: VoiceSceneRVAdapter = VoiceSceneRVAdapter()
    /**
     * Holds the bound scenes plus at most one empty add slot, and keeps the selected index in
     * selectPosition.
     */
    var voiceSceneAddAdapter: VoiceSceneSceneRVAdapter = VoiceSceneSceneRVAdapter()
    var sceneId = ""
    /**
     * Request code that no branch in onActivityResult checks.
     */
    var SELECT_SCENE = 1006
    var SELECT_UPDATE_SCENE = 1007

    /**
     * Holds only the real bound scenes, with no add slot, and is passed to the edit screen so it
     * can see the existing bindings.
     */
    var voiceScenes = ArrayList<VoiceScene>()

    override fun getLayoutId(): Int {
        return R.layout.voice_scene_fragment
    }

    override fun initView() {
        // Registered here and unregistered in onDestroy, so events can arrive while the fragment
        // object exists even without a view.
        EventBus.getDefault().register(this)
        rv_tips.layoutManager = NewLinearLayoutManager(context)
        rv_tips.addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                13f,
                ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
            )
        )
        rv_tips.adapter = voiceSceneAdapter

        rv_scene.layoutManager = NewLinearLayoutManager(context)
        rv_scene.addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                10f,
                ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
            )
        )
        rv_scene.adapter = voiceSceneAddAdapter
    }

    override fun initData() {
        getSolVoiceSceneList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(voiceMessage: VoiceMessage) {
        // The check is case-sensitive, so only the exact type "voice" causes a reload.
        if (voiceMessage.type.equals("voice", false)) {
            getSolVoiceSceneList()
        }
    }

    private fun getSolVoiceSceneList() {
        // Cancelling first stops an older, slower response from overwriting the newer list.
        sceneJob?.cancel()
        sceneJob = safeLaunch {
            // Errors from the flow go to an empty catch, so the old list and panel stay unchanged.
            viewModel.getSolVoiceSceneList(mDevice.id).catch { }.collect { response ->
                voiceSceneAddAdapter.clear()
                voiceScenes.clear()
                if (response.success) {
                    // With no scenes, the only entry is one empty add slot, and the panel shows
                    // the add state.
                    if (response.dataObject.isNullOrEmpty()) {
                        setAssignmentLayout(VoiceScene(endSceneId = ""))
                        voiceSceneAddAdapter.add(VoiceScene(endSceneId = ""))
                    } else {
                        voiceScenes.addAll(response.dataObject!!)
                        voiceSceneAddAdapter.addAll(response.dataObject!!)
                        val selectPosition = voiceSceneAddAdapter.selectPosition
                        // The old selection may point past a shorter list. For example, if
                        // selectPosition is 5 and 3 scenes come back, it resets to 0 and the first
                        // scene is shown.
                        if (selectPosition >= response.dataObject!!.size) {
                            voiceSceneAddAdapter.selectPosition = 0
                            setAssignmentLayout(voiceSceneAddAdapter.getItem(0))
                        } else {
                            setAssignmentLayout(voiceSceneAddAdapter.getItem(voiceSceneAddAdapter.selectPosition))
                        }

                        // an empty entry acts as the "add" slot while fewer than 8 scenes are bound
                        if (response.dataObject!!.size < 8) {
                            // For example, 7 scenes give 8 rows including the add slot, while 8
                            // scenes give no add slot.
                            voiceSceneAddAdapter.add(VoiceScene(endSceneId = ""))
                        }
                    }
                }
                // Runs on failed responses too, so the adapter cleared above is redrawn empty.
                voiceSceneAddAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * An empty id marks the add slot and shows the add button. Any other id shows the scene's
     * phrases and looks up the name of its target scene.
     */
    fun setAssignmentLayout(voiceScene: VoiceScene) {
        if (voiceScene.id!!.isEmpty()) {
            img_add.visibility = View.VISIBLE
            tv_add.visibility = View.VISIBLE
            cl_scene_name.visibility = View.GONE
            tv_tips.visibility = View.GONE
            tv_tips2.visibility = View.GONE
            rv_tips.visibility = View.GONE
            tv_scene_name.setTextColor(Color.parseColor("#ffffff"))
        }else{
            img_add.visibility = View.GONE
            tv_add.visibility = View.GONE
            cl_scene_name.visibility = View.VISIBLE
            tv_tips.visibility = View.VISIBLE
            tv_tips2.visibility = View.VISIBLE
            rv_tips.visibility = View.VISIBLE
            // Phrases are stored as one string split on "|", and each part becomes one row in
            // rv_tips.
            val voiceCommandName = voiceScene.voiceCommandName?.split("|")
            val voiceSceneNumber = voiceScene.voiceSceneNumber!!
            // A scene number containing "0A0" gets the first tip text, and any other number gets
            // the second.
            if (voiceSceneNumber.contains("0A0")){
                tv_tips2.text = "你可以这样说"
            }else{
                tv_tips2.text = "你可以这样说“小悦小悦/你好小悦”"
            }
            voiceSceneAdapter.clear()
            voiceCommandName?.let {
                voiceSceneAdapter.addAll(it)
            }
            voiceSceneAdapter.notifyDataSetChanged()
            safeLaunch {
                // A null result means the target scene was not found, so the name turns red with a
                // notice. A found scene shows its name in white.
                viewModel.getfetchScene(voiceScene.endSceneId!!).catch {  }.collect {
                    if (it == null){
                        tv_scene_name.text = "该场景已删除，请重新绑定"
                        tv_scene_name.setTextColor(Color.parseColor("#ff0000"))
                    }else{
                        tv_scene_name.text = it.name
                        tv_scene_name.setTextColor(Color.parseColor("#FFFFFF"))
                    }

                }
            }
        }

    }

    override fun bindListener() {
        cl_scene_name.setOnClickListener {
            // Members of a shared home get a toast and cannot edit.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            // The intent starts only when isFastClick returns true.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(activity, VoiceUpdateSceneActivity::class.java)
                intent.putExtra(
                    "voiceScene",
                    voiceSceneAddAdapter.getItem(voiceSceneAddAdapter.selectPosition)
                )
                intent.putParcelableArrayListExtra("voiceScenes", voiceScenes)
                intent.putExtra("device", mDevice)
                startActivityForResult(intent, SELECT_UPDATE_SCENE)
            }
        }

        img_add.setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                val intent = Intent(activity, VoiceUpdateSceneActivity::class.java)
                // Sends no single scene, only the existing list, so the screen opens to add a
                // binding.
                intent.putParcelableArrayListExtra("voiceScenes", voiceScenes)
                intent.putExtra("device", mDevice)
                startActivityForResult(intent, SELECT_UPDATE_SCENE)
            }
        }

        voiceSceneAddAdapter.setOnItemClickListener { _, i ->
            if (voiceSceneAddAdapter.getItem(i).id.isNullOrEmpty()) {
                if (IdsUtils.isFastClick()) {
                    // Unlike the other listeners, this checks isFastClick before the shared-home
                    // check.
                    if (SPUtil.getBoolean("id_shared_home",false)){
                        ToastUtils.showToast("分享家庭没有该权限")
                        return@setOnItemClickListener
                    }
                    val intent = Intent(activity, VoiceUpdateSceneActivity::class.java)
                    intent.putParcelableArrayListExtra("voiceScenes", voiceScenes)
                    intent.putExtra("device", mDevice)
                    startActivityForResult(intent, SELECT_UPDATE_SCENE)
                }
            }else{
                voiceSceneAddAdapter.selectPosition = i
                setAssignmentLayout(voiceSceneAddAdapter.getItem(i))
                // Redraws all rows so the old and new selection highlights both update.
                voiceSceneAddAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            // Only a RESULT_OK from the edit screen reloads. A cancelled edit leaves the list as
            // it was.
            if (requestCode == SELECT_UPDATE_SCENE) {
                getSolVoiceSceneList()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
    }

}
