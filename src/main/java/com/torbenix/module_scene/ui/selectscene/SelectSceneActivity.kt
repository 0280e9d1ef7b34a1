/*
 * Shows the locally stored scenes, ticks the one whose id came in with the extra, and returns the
 * tapped Scene to the caller. initView records the id and attaches the adapter, and initData fills
 * the list once from the store. A tap sets RESULT_OK and closes the screen.
 */
package com.torbenix.module_scene.ui.selectscene

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torbenix.module_scene.R
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.flow.first
import pers.dpal.common.arouter.SCENE_SELECT
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * Picks one of the home's scenes (for a scene panel's button). The extra [SCENE_SELECT] brings the id of the scene
 * bound now, which is shown ticked; the picked Scene goes back under the same key.
 */
@Route(path = SCENE_SELECT)
class SelectSceneActivity : BaseActivity<Any>() {

    private val adapter = SceneAdapter()

    override fun getLayoutId() = R.layout.activity_select_scene

    override fun initView() {
        // Set before the list arrives, so the first bind already compares each scene id against
        // it.
        adapter.selectedId = intent.getStringExtra(SCENE_SELECT)
        findViewById<RecyclerView>(R.id.rv_scene).apply {
            layoutManager = LinearLayoutManager(this@SelectSceneActivity)
            adapter = this@SelectSceneActivity.adapter
        }
    }

    override fun initData() {
        safeLaunch {
            // first() takes only the store's current snapshot and stops collecting, so scenes that
            // change while this screen is open are not shown.
            adapter.setList(SceneRepo.INSTANCE.fetchLocalScenes().first())
            // Redraws every row after the whole list is replaced.
            adapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        adapter.setOnItemClickListener { _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra(SCENE_SELECT, adapter.getItem(position)))
            finish()
        }
    }

    class SceneAdapter : BaseRVAdapter<Scene, RecyclerView.ViewHolder>() {
        var selectedId: String? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(mLayoutInflater.inflate(R.layout.item_select_common_scene, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val scene = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.tv_scene_name).text = scene.name
            // The icon is looked up by name as "icon_" plus the scene's imgUrl, the same
            // convention that SelectIconActivity's names follow.
            ImageLoader.loadImage(ResUtil.getResourceID(context, "drawable", "icon_${scene.imgUrl}"),
                holder.itemView.findViewById(R.id.iv_scene))
            // INVISIBLE rather than GONE keeps the tick's space in every row, so rows line up
            // whether or not they are ticked.
            holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
                if (scene.id == selectedId) View.VISIBLE else View.INVISIBLE
        }
    }
}
