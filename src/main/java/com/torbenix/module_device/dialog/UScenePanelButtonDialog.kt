/*
 * Shows a dialog for editing one scene panel button by pairing the button's icon key,
 * sceneSetName, with a scene. initView fills the button name, icon and scene label from
 * scenePanelButton, and loads the bound scene through SceneService when localSceneId is not empty.
 * Tapping the scene label or the button name opens a picker, and onActivityResult stores the
 * choice in scene or newsceneSetName and refreshes the matching view. The confirm button hands
 * both values to positiveListener, so it only completes once a scene has been loaded or picked.
 */
package com.torbenix.module_device.dialog

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.upanelicon.UPanelIconActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.upanelicon.U_ICON
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.service_scene.service.SceneService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import pers.dpal.common.dialog.BaseDialogFragment
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.imageloader.ImageLoader

class UScenePanelButtonDialog(
    val scenePanelButton: ScenePanelButton,
) : BaseDialogFragment<Any>() {

    /**
     * Holds the scene that confirm passes on; it stays null for an unbound button until a scene
     * result arrives.
     */
    private var scene: Scene? = null

    /**
     * Request codes that let onActivityResult tell the scene picker's result from the icon
     * picker's.
     */
    val REQUEST_SCENE = 1000
    val REQUEST_PANEL_BUTTON = 1001
    /**
     * Working copy of the icon key: initView sets it to scenePanelButton.sceneSetName and the icon
     * picker replaces it, while scenePanelButton itself is never changed here.
     */
    var newsceneSetName: String? = ""

    override fun getLayoutId(): Int = R.layout.layout_scene_panel_button_dialog

    var job: Job? = null

    /**
     * The setter is renamed on the JVM so it does not clash with the explicit setPositiveListener
     * function of the same signature below.
     */
    var positiveListener: ((sceneSetName: String, selectedScene: Scene) -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: (sceneSetName: String, selectedScene: Scene) -> Unit) { positiveListener = listener }
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(280f))
        // Cancels any earlier load so that only one coroutine writes to the views at a time.
        job?.cancel()
        job = safeLaunch(CoroutineScope(Dispatchers.Main)) {
            if (scenePanelButton.localSceneId.isEmpty()) {
                //无场景
                requireView().findViewById<TextView>(R.id.tv_scene)
                    .setText(R.string.scene_panel_edit_binding_scene)
            } else {
                //有场景
                val sceneService = ARouter.getInstance().navigation(SceneService::class.java)
                // This fetched scene is what later lets the confirm button complete without a
                // fresh pick.
                scene = sceneService.fetchLocalScene(scenePanelButton.localSceneId)
            }
            Log.d("showUPanelDialog: ", scenePanelButton.sceneSetName.toString())

            newsceneSetName = scenePanelButton.sceneSetName
            requireView().findViewById<TextView>(R.id.tv_button_name).apply {
                text = DeviceUtil.getScenePanelButtonName(scenePanelButton.sceneSetName)
            }

            // The drawable name is built from the icon key; for example, sceneSetName "a" gives
            // "icon_panel_button_a".
            val resID = ResUtil.getResourceID(
                context,
                "drawable", "icon_panel_button_${scenePanelButton.sceneSetName}"
            )
            ImageLoader.loadImage(
                resId = resID,
                iv = requireView().findViewById(R.id.iv_button)
            )

            // Only a button with a bound scene shows its sceneName; otherwise the hint set above stays.
            if (scenePanelButton.localSceneId.isNotEmpty()) requireView().findViewById<TextView>(R.id.tv_scene).apply {
                text = scenePanelButton.sceneName
            }

        }
    }

    override fun bindListener() {

        //取消
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            negativeListener?.invoke()
            dismiss()
        }

        //确定
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            // An unbound button with nothing picked still has scene null, so the dialog stays open
            // and only shows a toast.
            if (scene == null) {
                ToastUtils.showToast("请先绑定场景")
                return@setOnClickListener
            }
            // newsceneSetName is a nullable String, and toString turns it into the non-null
            // argument the listener needs.
            positiveListener?.invoke(newsceneSetName.toString(), scene!!)
            dismiss()
        }

        //场景选择
        requireView().findViewById<TextView>(R.id.tv_scene).setOnClickListener {
            // Opens the scene selection route for a result under REQUEST_SCENE.
            ARouter.getInstance().build("/scene/select")
                .navigation(activity as Activity?, REQUEST_SCENE)
        }

        //按键选择
        requireView().findViewById<TextView>(R.id.tv_button_name).setOnClickListener {
            val intent = Intent(context, UPanelIconActivity::class.java)
            // Passes the button's stored key, not newsceneSetName, as the picker's starting value.
            intent.putExtra(U_ICON, scenePanelButton.sceneSetName)
            startActivityForResult(intent, REQUEST_PANEL_BUTTON)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled picker leaves scene, newsceneSetName and the views as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SCENE -> {
                    // The picked scene is read under the extra key "/scene/select"; if it is
                    // absent, scene becomes null and the label is cleared, so confirm is blocked
                    // again.
                    scene = intent?.getParcelableExtra<Scene>("/scene/select")
                    scene?.apply {
                        requireView().findViewById<TextView>(R.id.tv_scene).text =
                            this.name
                    } ?: let {
                        requireView().findViewById<TextView>(R.id.tv_scene).text =
                            ""
                    }
                }
                REQUEST_PANEL_BUTTON -> {
                    newsceneSetName = intent?.getStringExtra(U_ICON)

                    // Uses the same drawable naming as initView, but with the newly picked key.
                    val resID = ResUtil.getResourceID(
                        context,
                        "drawable", "icon_panel_button_${newsceneSetName}"
                    )
                    ImageLoader.loadImage(
                        resId = resID,
                        iv = requireView().findViewById(R.id.iv_button)
                    )

                    requireView().findViewById<TextView>(R.id.tv_button_name).apply {
                        text = DeviceUtil.getScenePanelButtonName(newsceneSetName)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also dismisses the dialog when the fragment is destroyed, allowing state loss.
        dismissAllowingStateLoss()
    }
}
