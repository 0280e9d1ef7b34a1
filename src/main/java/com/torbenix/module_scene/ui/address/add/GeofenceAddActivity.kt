/*
 * Edits the arriving and leaving scenes, the radius and the days of a home's geofence pair, then
 * saves them through the view model. initView reads the geofences passed in, initData loads the
 * local scenes and paints the rows, and each picker writes one field and calls show() again to
 * repaint. save() creates the pair when no geofence has an id yet and modifies it otherwise,
 * closing with RESULT_OK on success.
 */
package com.torbenix.module_scene.ui.address.add

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.SelectOptionsDialog
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.module_scene.ui.address.selectdate.SelectDateActivity
import com.torbenix.service_scene.db.entity.Geofencing
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * Sets up the home's address card: the scene run on arriving (type "0") and on leaving, the
 * distance from home and the days it applies. Extra GEOFENCING: the two geofences of the card
 * (placeholders without id when none is set yet).
 */
class GeofenceAddActivity : BaseViewModelActivity<GeofenceAddViewModel>() {

    /**
     * The geofences from the extra; their ids decide between creating and modifying on save.
     */
    private var geofencing = arrayListOf<Geofencing>()
    private var scenes = listOf<Scene>()
    private var startSceneId = ""
    private var endSceneId = ""
    /**
     * Kept in kilometres while the picker offers metres: choosing "200" stores 200 / 1000 = 0.2,
     * and show() prints (0.2 * 1000).toInt() = 200米.
     */
    private var distance = 0.2  // km, as the address card reads it
    /**
     * "0" is shown as every day; any other value comes back from SelectDateActivity and is shown
     * as it is.
     */
    private var days = "0"
    private val distances = arrayListOf("100", "200", "500", "1000")

    override fun getLayoutId() = R.layout.activity_geofence_add

    @Suppress("UNCHECKED_CAST")
    override fun initView() {
        geofencing = (intent.getSerializableExtra("GEOFENCING") as? ArrayList<Geofencing>) ?: arrayListOf()
        // The start scene comes from the first geofence of type "0" and the end scene from the
        // first of any other type; a missing sceneId leaves that side empty.
        geofencing.firstOrNull { it.type == "0" }?.let { startSceneId = it.sceneId ?: "" }
        geofencing.firstOrNull { it.type != "0" }?.let { endSceneId = it.sceneId ?: "" }
        // Radius and days are read from the first geofence only, keeping the defaults when it has
        // none.
        geofencing.firstOrNull()?.let {
            distance = it.distance ?: distance
            days = it.time ?: days
        }
    }

    override fun initData() {
        safeLaunch {
            // Only the first emission of the local scenes is taken; the rows are painted after it
            // so scene names can be resolved from the ids.
            scenes = SceneRepo.INSTANCE.fetchLocalScenes().first()
            show()
        }
    }

    override fun bindListener() {
        findViewById<SimpleItemView>(R.id.item_start_scene).setOnClickListener { pickScene { startSceneId = it } }
        findViewById<SimpleItemView>(R.id.item_end_scene).setOnClickListener { pickScene { endSceneId = it } }
        findViewById<SimpleItemView>(R.id.item_distance).setOnClickListener {
            SelectOptionsDialog(getString(R.string.geofence_distance), distances.map { "${it}米" }).apply {
                positiveListener = { _, index ->
                    distance = distances[index].toDouble() / 1000
                    show()
                }
            }.show(supportFragmentManager, "distance")
        }
        findViewById<SimpleItemView>(R.id.item_days).setOnClickListener {
            startActivityForResult(Intent(this, SelectDateActivity::class.java).putExtra("SELECT", days), REQUEST_DAYS)
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener { save() }
    }

    private fun pickScene(picked: (String) -> Unit) {
        // Scenes without a name still get an empty entry, keeping dialog indexes aligned with the
        // scenes list.
        SelectOptionsDialog(getString(R.string.geofence_scene), scenes.map { it.name ?: "" }).apply {
            positiveListener = { _, index ->
                picked(scenes[index].id)
                show()
            }
        }.show(supportFragmentManager, "scene")
    }

    private fun show() {
        // An empty id, or one that matches no loaded scene, shows a blank row.
        findViewById<SimpleItemView>(R.id.item_start_scene).setContent(scenes.firstOrNull { it.id == startSceneId }?.name ?: "")
        findViewById<SimpleItemView>(R.id.item_end_scene).setContent(scenes.firstOrNull { it.id == endSceneId }?.name ?: "")
        findViewById<SimpleItemView>(R.id.item_distance).setContent("${(distance * 1000).toInt()}米")
        findViewById<SimpleItemView>(R.id.item_days).setContent(if (days == "0") "每天" else days)
    }

    private fun save() {
        // At least one of the two scenes is required; a card with only an arriving or only a
        // leaving scene can be saved.
        if (startSceneId.isEmpty() && endSceneId.isEmpty()) {
            ToastUtils.showToast("请选择场景")
            return
        }
        safeLaunch {
            // True also for an empty list, so a card passed without geofences is created anew.
            val isNew = geofencing.all { it.id.isEmpty() }
            val flow = if (isNew) viewModel.newGeoFence(startSceneId, endSceneId, geofencing, distance, days)
            else viewModel.modifyGeofencing(startSceneId, endSceneId, geofencing, distance, days)
            // A thrown error shows a generic failure toast; a response without success shows its
            // message and keeps the page open.
            flow.catch { ToastUtils.showToast("保存失败") }.collect {
                if (it.success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else ToastUtils.showToast(it.msg)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled date page, or a result without the SELECT extra, keeps the current days.
        if (requestCode == REQUEST_DAYS && resultCode == Activity.RESULT_OK) {
            days = data?.getStringExtra("SELECT") ?: days
            show()
        }
    }

    companion object {
        private const val REQUEST_DAYS = 3001
    }
}
