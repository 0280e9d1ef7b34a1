/*
 * Edits either a scene or an automation, chosen by the scene_type extra. initView puts the type
 * and the object being edited into SceneViewModel. It adds the head fragment for scenes or fills
 * the automation rows for automations, and always adds the action fragment. The automation rows
 * open dialogs or other screens, and their results are written into the view model's AutoScene and
 * redrawn by showAuto. Saving takes the action rows from the fragment: a scene is sent and the
 * page finishes here on success. An automation is handed to the repository, which closes the page
 * through the static sceneActivity reference.
 */
package com.torbenix.module_scene.ui.scene

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.AutoSceneTriggerDevice
import com.torbenix.module_scene.ui.address.selectdate.SelectDateActivity
import com.torbenix.module_scene.ui.scene.executedevice.ExecuteDeviceFragment
import com.torbenix.module_scene.ui.scene.scenehead.SceneHeadFragment
import com.torbenix.module_scene.ui.selectautotrigger.SelectAutoTriggerActivity
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.SelectTimeDialog
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * The scene and automation editor. Extra scene_type: 0 scene, 1 combined scene, 2 automation,
 * 3 remote automation; extra scene or auto holds the one being edited (none for a new one).
 * Scenes get the head (name, icon, time, priority); automations get name, trigger, time and days.
 */
class SceneActivity : BaseViewModelActivity<SceneViewModel>() {

    /** The open editor, which AutoSceneRepo closes once the gateway has the automation. */
    object activityClass {
        /**
         * Set in initView and cleared in onDestroy only if it still points at that same instance,
         * so a newer editor stays registered.
         */
        var sceneActivity: SceneActivity? = null
    }

    /**
     * Created with the activity so save can read its rows at any time.
     */
    private val executeFragment = ExecuteDeviceFragment.newInstance()

    override fun getLayoutId() = R.layout.activity_scene

    override fun initView() {
        activityClass.sceneActivity = this
        viewModel.sceneType = intent.getIntExtra("scene_type", 0)
        val transaction = supportFragmentManager.beginTransaction()
        // Types 0 and 1 are scenes; 2 and 3 are automations.
        if (viewModel.sceneType < 2) {
            // A new scene has an empty id, which later makes save call addScene instead of
            // modifyScene.
            viewModel.scene = intent.getParcelableExtra("scene") ?: Scene("", sceneType = viewModel.sceneType)
            transaction.add(R.id.fl_scene_head, SceneHeadFragment.newInstance())
            findViewById<View>(R.id.ll_auto).visibility = View.GONE
        } else {
            // automateType is the scene type minus 2, so a remote automation (type 3) gets
            // automateType 1.
            viewModel.autoScene = intent.getParcelableExtra("auto") ?: AutoScene(automateType = viewModel.sceneType - 2)
            showAuto()
        }
        // commitNow attaches both fragments before this method returns instead of on a later
        // frame.
        transaction.add(R.id.fl_execute, executeFragment).commitNow()
    }

    override fun initData() {}

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_save).setOnClickListener { save() }
        findViewById<View>(R.id.item_auto_name).setOnClickListener {
            val dialog = SimpleEditDialog(getString(R.string.scene_auto_name), viewModel.autoScene?.name ?: "")
            dialog.setNegativeListener { dialog.dismiss() }
            dialog.setPositiveListener {
                // An empty name is ignored and the dialog stays open.
                if (it.isEmpty()) return@setPositiveListener
                viewModel.autoScene?.name = it
                showAuto()
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, "auto_name")
        }
        findViewById<View>(R.id.item_auto_trigger).setOnClickListener {
            // Passes the automation kind, 0 or 1, so the picker offers the matching triggers.
            startActivityForResult(Intent(this, SelectAutoTriggerActivity::class.java)
                .putExtra("auto_type", viewModel.sceneType - 2), REQUEST_TRIGGER)
        }
        findViewById<View>(R.id.item_auto_time).setOnClickListener {
            // fixedTime is kept as "hour:minute"; any value that does not split into two parts
            // opens the dialog with empty fields.
            val time = viewModel.autoScene?.fixedTime?.split(":")?.takeIf { it.size == 2 }
            val dialog = SelectTimeDialog(time?.get(0) ?: "", time?.get(1) ?: "")
            dialog.setNegativeListener { dialog.dismiss() }
            dialog.setPositiveListener { hour, minute ->
                viewModel.autoScene?.fixedTime = "$hour:$minute"
                showAuto()
                dialog.dismiss()
            }
            dialog.setCancelListener {
                // Cancelling the time dialog clears the fixed time, so the row shows "无定时".
                viewModel.autoScene?.fixedTime = ""
                showAuto()
            }
            dialog.show(supportFragmentManager, "auto_time")
        }
        findViewById<View>(R.id.item_auto_week).setOnClickListener {
            // The current days string goes in and comes back under the same "SELECT" key.
            startActivityForResult(Intent(this, SelectDateActivity::class.java)
                .putExtra("SELECT", viewModel.autoScene?.triggerTime ?: ""), REQUEST_WEEK)
        }
    }

    private fun showAuto() {
        // Scenes have no AutoScene, so nothing is drawn for them.
        val auto = viewModel.autoScene ?: return
        findViewById<SimpleItemView>(R.id.item_auto_name).setContent(auto.name ?: getString(R.string.scene_auto_name))
        // Only a JSON object is decoded into a trigger description; any other text leaves the row
        // empty.
        val trigger = auto.triggerDeviceState?.takeIf { it.startsWith("{") }
            ?.let { Gson().fromJson(it, AutoSceneTriggerDevice::class.java) }
        findViewById<SimpleItemView>(R.id.item_auto_trigger).setContent(trigger?.stateDes ?: "")
        // An empty hour counts as no time; "7:5" is shown as "07:05".
        val time = auto.fixedTime?.split(":")?.takeIf { it.size == 2 && it[0].isNotEmpty() }
        findViewById<SimpleItemView>(R.id.item_auto_time).setContent(
            time?.let { String.format("%02d:%02d", it[0].toInt(), it[1].toInt()) } ?: "无定时")
        findViewById<SimpleItemView>(R.id.item_auto_week).setContent(auto.triggerTime)
    }

    private fun save() {
        // The action rows are read before the coroutine starts.
        val executes = executeFragment.getExecuteDevices()
        safeLaunch {
            // Null here means the page is editing an automation, which takes the else branch.
            val scene = viewModel.getScene()
            if (scene != null) {
                if (scene.name.isNullOrEmpty()) {
                    ToastUtils.showToast("请输入场景名称")
                    return@safeLaunch
                }
                scene.executeDeviceState = executes
                CommonLoadingDialog.show(this@SceneActivity)
                // An empty id means the scene has not been saved yet.
                val response = if (scene.id.isEmpty()) viewModel.addScene(scene) else viewModel.modifyScene(scene)
                CommonLoadingDialog.dismiss()
                // The page stays open on failure so the user can try again after reading the
                // message.
                if (response.success) {
                    if (scene.id.isEmpty()) toastAdd() else toastModify()
                    finish()
                } else ToastUtils.showToast(response.msg)
            } else {
                // Neither a scene nor an automation means there is nothing to save.
                val auto = viewModel.autoScene ?: return@safeLaunch
                if (auto.name.isNullOrEmpty()) {
                    ToastUtils.showToast("请输入自动化名称")
                    return@safeLaunch
                }
                // The loading dialog is not dismissed here; the page waits for the repository to
                // close it.
                auto.executeDeviceState = executes
                CommonLoadingDialog.show(this@SceneActivity)
                // The repository closes this screen once the server and gateway have the automation.
                if (auto.uuid.isEmpty()) viewModel.addAuto(auto) else viewModel.modifyAuto(auto)
            }
        }
    }

    // AutoSceneRepo calls these from its IO dispatcher.
    fun toastAdd() = runOnUiThread { ToastUtils.showToast("添加成功") }

    /**
     * Uses runOnUiThread because the caller is not on the main thread.
     */
    fun toastModify() = runOnUiThread { ToastUtils.showToast("修改成功") }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen, or one with no data, leaves the automation unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // Only automations use these results; a scene page returns here.
        val auto = viewModel.autoScene ?: return
        when (requestCode) {
            REQUEST_TRIGGER -> {
                // A normal automation returns one trigger device, a remote one a JSON list and its condition.
                auto.triggerDeviceState = data.getParcelableExtra<AutoSceneTriggerDevice>("select_trigger")
                    ?.let { Gson().toJson(it) } ?: data.getStringExtra("select_trigger")
                // defendStatus is changed only when the picker sends a trigger_type.
                if (data.hasExtra("trigger_type")) auto.defendStatus = data.getIntExtra("trigger_type", 1).toString()
            }
            // No days string clears the days to an empty string.
            REQUEST_WEEK -> auto.triggerTime = data.getStringExtra("SELECT") ?: ""
        }
        showAuto()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Compares against this instance so that a second editor, opened before this one is
        // destroyed, keeps its registration.
        if (activityClass.sceneActivity == this) activityClass.sceneActivity = null
    }

    companion object {
        /**
         * The two codes tell onActivityResult whether a trigger or a set of days came back.
         */
        private const val REQUEST_TRIGGER = 2001
        private const val REQUEST_WEEK = 2002
    }
}
