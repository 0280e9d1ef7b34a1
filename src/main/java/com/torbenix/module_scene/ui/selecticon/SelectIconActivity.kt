/*
 * Builds the list of icon names in initView, hands it and the caller's current name to
 * IconAdapter, and returns the tapped row's name straight away. The adapter turns each name into a
 * drawable id by name lookup at bind time. It also sets the image view's selected flag, so the
 * view's drawable state can mark the current icon.
 */
package com.torbenix.module_scene.ui.selecticon

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil

/**
 * Picks a scene icon (drawables icon_scene_01 .. icon_scene_17). Takes and returns the extra
 * "icon", the name without the "icon_" prefix; the current one is shown selected.
 */
class SelectIconActivity : BaseActivity<Any>() {

    private val adapter = IconAdapter()

    override fun getLayoutId() = R.layout.activity_select_icon

    override fun initView() {
        // Set before the list is attached, so the first bind already compares against it; without
        // the extra it stays null and no row is marked.
        adapter.selected = intent.getStringExtra("icon")
        // %02d pads to two digits, so 1 gives "scene_01" and 17 gives "scene_17", which match the
        // drawables once binding adds "icon_".
        adapter.setList((1..17).map { String.format("scene_%02d", it) })
        findViewById<RecyclerView>(R.id.rv_icon).apply {
            layoutManager = GridLayoutManager(this@SelectIconActivity, 4)
            adapter = this@SelectIconActivity.adapter
        }
    }

    override fun initData() {}

    override fun bindListener() {
        // The name goes back in the same form as the extra read in initView, without the "icon_"
        // prefix.
        adapter.setOnItemClickListener { _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("icon", adapter.getItem(position)))
            finish()
        }
    }

    class IconAdapter : BaseRVAdapter<String, RecyclerView.ViewHolder>() {
        /**
         * Compared by string equality with each row's name in onBindViewHolder.
         */
        var selected: String? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(mLayoutInflater.inflate(R.layout.item_select_icon, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val name = getItem(position)
            holder.itemView.findViewById<ImageView>(R.id.iv_icon)
                .setImageResource(ResUtil.getResourceID(context, "drawable", "icon_$name"))
            // True only for the row whose name equals selected; when selected is null, no row is
            // marked.
            holder.itemView.findViewById<View>(R.id.iv_icon).isSelected = name == selected
        }
    }
}
