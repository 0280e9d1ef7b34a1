package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene

import android.content.Intent
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceMessage
import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.configure.ConfigureVoiceActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.selectscene.SelectVoiceSceneActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.CommonVoiceDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView
import pers.dpal.common.widget.titlebar.TitleBar4

/**
 * Screen for adding or editing one voice-to-scene binding for a device. It reads a VoiceScene, a
 * Device and a list of VoiceScenes from the intent, lets the user pick a scene and a voice command
 * in two picker screens, and then saves through the view model. Whether the incoming VoiceScene
 * has a non-empty id decides between edit mode and add mode, both when the screen is set up and
 * when it is saved.
 */
class VoiceUpdateSceneActivity : BaseViewModelActivity<VoiceUpdateSceneViewModel>() {

    /**
     * The binding being edited. When it is null or its id is empty, a new binding is created
     * instead.
     */
    var voiceScene: VoiceScene? = null
    var device: Device? = null
    /**
     * Request code for the scene picker, matched again in onActivityResult.
     */
    var SELECT_SCENE = 1000
    /**
     * Request code for the voice picker, matched in onActivityResult.
     */
    var SELECT_VOICE = 1001
    /**
     * Id of the chosen target scene. It starts empty, so saving is refused until a scene is picked
     * or loaded from an existing binding.
     */
    var sceneId: String? = ""
    /**
     * Code of the voice command to bind. As with sceneId, an empty value blocks saving.
     */
    var code: String? = ""

    /**
     * Passed unchanged to both pickers.
     */
    var voiceScenes = ArrayList<VoiceScene>()

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_update_scene
    }

    override fun initView() {
        voiceScene = intent.getParcelableExtra("voiceScene")
        device = intent.getParcelableExtra("device")
        // A missing extra becomes an empty list, so the pickers always receive a non-null list.
        voiceScenes = intent.getParcelableArrayListExtra("voiceScenes") ?: arrayListOf()

        // Edit mode only. For example, a VoiceScene with id "" falls through, so no delete text is
        // shown and both items stay blank.
        if (!voiceScene?.id.isNullOrEmpty()) {
            // Shows the delete action whose click handler is set in bindListener.
            findViewById<TitleBar4>(R.id.tb_title).setRightText("删除")
            // Preloads the stored scene id and voice code, so saving without any change still
            // passes the checks in the save handler.
            sceneId = voiceScene?.endSceneId
            code = voiceScene?.voiceSceneNumber

            voiceScene?.voiceCommandName?.let {
                findViewById<SimpleItemView>(R.id.item_voice_configure_voice).setContent(it)
            }

            // The scene name is looked up by endSceneId through the view model. The empty catch
            // swallows errors, so on failure the item simply stays blank.
            safeLaunch(this) {
                voiceScene?.endSceneId?.let {
                    viewModel.getfetchScene(it).catch { }.collect { scene ->
                        scene?.name?.let {
                            findViewById<SimpleItemView>(R.id.item_voice_select_scene).setContent(it)
                        }
                    }
                }
            }
        }

    }

    override fun initData() {

    }

    override fun bindListener() {
        findViewById<TitleBar4>(R.id.tb_title).setOnRightTextClickListener {
            // Asks for confirmation before deleting. The negative button only closes the dialog.
            val dialog = CommonVoiceDialog("您确定删除当前配置的场景吗？")
            dialog.setNegativeListener {
                dialog.dismiss()
            }

            dialog.setPositiveListener {
                dialog.dismiss()
                CommonLoadingDialog.show(this)
                safeLaunch(dialog) {
                    // Deletes by the binding's id. If the flow throws, the loading dialog is
                    // closed and a failure toast is shown.
                    viewModel.deleteSolVoiceDelScene(this@VoiceUpdateSceneActivity.voiceScene?.id!!).catch { CommonLoadingDialog.dismiss(); ToastUtils.showToast("操作失败") }.collect {
                        ToastUtils.showToast(it.msg)
                        // The server message is shown in both cases. On success, a background
                        // thread waits one second before it closes the loading dialog and finishes
                        // with RESULT_OK, which tells the caller the binding changed.
                        when (it.success) {
                            true -> {
                                object : Thread() {
                                    override fun run() {
                                        super.run()
                                        sleep(1000)
                                        CommonLoadingDialog.dismiss()
                                        setResult(RESULT_OK)
                                        finish()
                                    }
                                }.start()
                            }
                            false -> {
                                CommonLoadingDialog.dismiss()
                            }
                        }
                    }
                }
            }
            dialog.show(
                supportFragmentManager,
                "delete"
            )
        }

        // 选择场景
        findViewById<SimpleItemView>(R.id.item_voice_select_scene).setOnClickListener {
            // The picker opens only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                // The existing bindings go to the scene picker, and its result comes back under
                // SELECT_SCENE.
                startActivityForResult(Intent(this, SelectVoiceSceneActivity::class.java).apply {
                    putParcelableArrayListExtra("voiceScenes", voiceScenes)
                }, SELECT_SCENE)
            }
        }

        // 配置语音
        findViewById<SimpleItemView>(R.id.item_voice_configure_voice).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                // The voice picker also receives the existing bindings, and its result comes back
                // under SELECT_VOICE.
                startActivityForResult(Intent(this, ConfigureVoiceActivity::class.java).apply {
                    putParcelableArrayListExtra("voiceScenes", voiceScenes)
                }, SELECT_VOICE)
            }
        }

        // 保存
        findViewById<TextView>(R.id.tv_preservation).setOnClickListener {
            // The scene is checked first, so when both values are missing only the scene prompt
            // appears and no request is sent.
            if (sceneId.isNullOrEmpty()) {
                ToastUtils.showToast("请选择场景")
                return@setOnClickListener
            }
            if (code.isNullOrEmpty()) {
                ToastUtils.showToast("请配置语音")
                return@setOnClickListener
            }
            // The same id rule as in initView picks whether to create or update the binding.
            if (voiceScene?.id.isNullOrEmpty()) {
                addSolVoiceAddScene()
            } else {
                updSolVoiceUpdScene()
            }
        }
    }

    /**
     * Update path. It sends the existing binding with the device and the current sceneId and code;
     * the save handler has already checked that those two are non-empty.
     */
    private fun updSolVoiceUpdScene() {
        CommonLoadingDialog.show(this)
        safeLaunch(this) {
            // On success or failure the result is handled exactly as in the delete flow.
            viewModel.updSolVoicePutScene(voiceScene!!, device!!, sceneId!!, code!!).catch { CommonLoadingDialog.dismiss(); ToastUtils.showToast("操作失败") }.collect {
                ToastUtils.showToast(it.msg)
                when (it.success) {
                    true -> {
                        object : Thread() {
                            override fun run() {
                                super.run()
                                sleep(1000)
                                CommonLoadingDialog.dismiss()
                                setResult(RESULT_OK)
                                finish()
                            }
                        }.start()
                    }
                    false -> {
                        CommonLoadingDialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Add path. No existing binding is passed, only the device, scene id and voice code.
     */
    private fun addSolVoiceAddScene() {
        CommonLoadingDialog.show(this)
        safeLaunch(this) {
            viewModel.solVoiceAddScene(device!!, sceneId!!, code!!).catch { CommonLoadingDialog.dismiss(); ToastUtils.showToast("操作失败") }.collect {
                ToastUtils.showToast(it.msg)
                when (it.success) {
                    true -> {
                        object : Thread() {
                            override fun run() {
                                super.run()
                                sleep(1000)
                                CommonLoadingDialog.dismiss()
                                setResult(RESULT_OK)
                                finish()
                            }
                        }.start()
                    }
                    false -> {
                        CommonLoadingDialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker keeps the previous choice and label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_SCENE) {
                // If the scene extra is missing, sceneId and the label are left as they were.
                val scene = data!!.getParcelableExtra<Scene>("scene")
                scene?.let {
                    sceneId = it.id
                    it.name?.let { it1 -> findViewById<SimpleItemView>(R.id.item_voice_select_scene).setContent(it1) }
                }
            } else if (requestCode == SELECT_VOICE) {
                // The voice code is taken from VoiceMessage.code, and the label from its name when
                // that is present.
                val voice = data!!.getParcelableExtra<VoiceMessage>("voice")
                voice?.let {
                    code = it.code
                    it.name?.let { it1 -> findViewById<SimpleItemView>(R.id.item_voice_configure_voice).setContent(it1) }
                }
            }
        }
    }

}
